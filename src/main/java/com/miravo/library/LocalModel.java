/*
 * Holds app-wide state in statics that initialize fills: the application context, two image
 * managers, fixed typefaces and one setting. Before initialize runs, the context and manager
 * getters return null and the setting getter fails; the typeface getters work at any time.
 */
package com.miravo.library;

import android.content.Context;
import android.graphics.Typeface;

import com.miravo.clip.library.R;
import com.miravo.library.utility.General;
import com.miravo.library.utility.ImageManager;

/**
 * The app-wide model: its context, typefaces, image managers and settings. MainActivity sets it up.
 */
public class LocalModel {

	private static Context sContext = null;
	private static ImageManager sSharedImageManager = null;
	private static ImageManager sPrivateImageManager = null;

	public static void initialize(Context context) {
		try {General.Log.v();}catch(Exception e){}
		// Keeps the application context rather than the one passed in, since it lives as long as
		// the process.
		sContext = context.getApplicationContext();
		// Two instances, each with its own memory cache; they still share ImageManager's static
		// waiting map and thread pool.
		sSharedImageManager = new ImageManager();
		sPrivateImageManager = new ImageManager();
	}

	public static Context getContext() {
		try {General.Log.v();}catch(Exception e){}
		return sContext;
	}

	public static Typeface getTypeface() {
		try {General.Log.v();}catch(Exception e){}
		return Typeface.DEFAULT;
	}

	public static Typeface getTypefaceBold() {
		try {General.Log.v();}catch(Exception e){}
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getClipAppTypeface() {
		try {General.Log.v();}catch(Exception e){}
		// There is no icon font: the icons are words in the regular typeface.
		return Typeface.DEFAULT;
	}

	public static ImageManager getSharedImageManager() {
		try {General.Log.v();}catch(Exception e){}
		return sSharedImageManager;
	}

	public static ImageManager getPrivateImageManager() {
		try {General.Log.v();}catch(Exception e){}
		return sPrivateImageManager;
	}

	public static String getMAMSAppPodcastsEpisodeDownloadsAllowed() {
		try {General.Log.v();}catch(Exception e){}
		// Read from a string resource, so the value is fixed in the app's resources.
		return sContext.getString(R.string.mams_app_podcasts_episode_downloads_allowed);
	}
}
