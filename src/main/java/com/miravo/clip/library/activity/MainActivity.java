/*
 * Starts the app: onCreate sets up LocalModel and then puts a LibraryFragment in the content area.
 * The two dialog methods let fragments and cells show either an OK-only error dialog or a dialog
 * whose buttons call View listeners.
 */
package com.miravo.clip.library.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.miravo.clip.library.fragment.LibraryFragment;
import com.miravo.library.LocalModel;
import com.miravo.library.utility.General;

/**
 * The start: sets up LocalModel, shows LibraryFragment and the dialogs of the cells.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {General.Log.v();}catch(Exception e){}
		// Runs before the fragment is added, because the fragment reaches its progress preferences
		// and the image managers through LocalModel.
		LocalModel.initialize(getApplicationContext());
		// On recreation the FragmentManager restores the earlier fragment, so a new one is added
		// only on a fresh start.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new LibraryFragment()).commit();
		}
	}

	public void onGeneralErrorDialog(String title, String message) {
		try {General.Log.v();}catch(Exception e){}
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public void onGeneralDialog(boolean cancelable, Drawable icon, String title, String message, View view, String positiveText, boolean showPositive, boolean showNegative, final View.OnClickListener positiveListener, String negativeText, final View.OnClickListener negativeListener) {
		try {General.Log.v();}catch(Exception e){}
		// The dialog dismisses itself on a tap, then the button's listener is called with the button.
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {General.Log.v();}catch(Exception e){}
				// Any button other than the positive one gets negativeListener, and in practice
				// that is the negative button; a null listener just lets the dialog close.
				View.OnClickListener listener = (which == DialogInterface.BUTTON_POSITIVE) ? positiveListener : negativeListener;
				if (listener != null) {
					// The listener receives the dialog's Button view for that button, not the
					// dialog itself.
					listener.onClick(((AlertDialog)dialog).getButton(which));
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(cancelable).setIcon(icon).setTitle(title).setMessage(message).setView(view);
		// With both flags false the dialog has no buttons and can close only by being cancelled,
		// which needs cancelable to be true.
		if (showPositive) {
			builder.setPositiveButton(positiveText, buttons);
		}
		if (showNegative) {
			builder.setNegativeButton(negativeText, buttons);
		}
		builder.show();
	}
}
