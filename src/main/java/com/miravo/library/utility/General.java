/*
 * Collects static helpers used across the app: a verbose logger that can name its caller,
 * null-tolerant text reads from JSON, HTML-to-text cleaning, and a one-shot fade-out that reports
 * back through IFadeViewCallback.
 */
package com.miravo.library.utility;

import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.json.JSONObject;

/**
 * Shared helpers: logging, JSON text, HTML cleaning and fading.
 */
public class General {

	public interface IFadeViewCallback { public void onFadeViewOutComplete(View view); }

	public static class Log {

		private static final String TAG = "General";

		public static void v() {
			// [0] is this method and [1] the method that called it.
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			// Logs a line such as com.miravo.library.LocalModel.getContext under the tag General.
			android.util.Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
		}

		public static void v(String text) {
			android.util.Log.v(TAG, text);
		}
	}

	public static String getText(JSONObject json, String key) {
		try {General.Log.v();}catch(Exception e){}
		return getText(json, key, null);
	}

	public static String getText(JSONObject json, String key, String defaultValue) {
		try {General.Log.v();}catch(Exception e){}
		// A key that is absent or holds JSON null gives defaultValue.
		if (json == null || json.isNull(key)) {
			return defaultValue;
		}
		// optString turns other types into text, so the number 100 reads as 100.
		return json.optString(key);
	}

	public static String cleanText(String text) {
		try {General.Log.v();}catch(Exception e){}
		if (text == null) {
			return null;
		}
		// Tags are dropped and entities decoded, so <p>Jokes &amp; dogs.</p> becomes Jokes &
		// dogs.; trim removes the line breaks that block tags leave.
		return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
	}

	public static void fadeViewOut(final IFadeViewCallback listener, final View view, float toAlpha, long duration, boolean fillAfter) {
		try {General.Log.v();}catch(Exception e){}
		AlphaAnimation fade = new AlphaAnimation(1, toAlpha);
		fade.setDuration(duration);
		// With fillAfter the view keeps toAlpha after the animation ends; without it, the view
		// returns to full opacity.
		fade.setFillAfter(fillAfter);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {General.Log.v();}catch(Exception e){}
				if (listener != null) {
					// The callback gets the faded view, so the receiver can tell views apart by
					// their tag.
					listener.onFadeViewOutComplete(view);
				}
			}
		});
		view.startAnimation(fade);
	}
}
