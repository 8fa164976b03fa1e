/*
 * Shows one portal station as a list row: a large image and two text lines taken from the
 * station's now_playing object, plus a small station logo. setLayout uses the now-playing data,
 * with optional background and text colors from the feed. When now_playing cannot be read, it
 * falls back to the station tile and name. It can also start a fade of the large image through
 * General.fadeViewOut, reporting to the listener given at construction. It stores sponsored-page
 * values for the getters.
 */
package com.miravo.clip.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miravo.clip.library.R;
import com.miravo.clip.library.json.model.PortalStationJSONObject;
import com.miravo.library.LocalModel;
import com.miravo.library.utility.General;
import com.miravo.library.utility.IImageDownloaderCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalStationCell extends RelativeLayout implements IImageDownloaderCallback {

	private RelativeLayout mStationView;
	private ImageView mAlbumThumbnail;
	private ImageView mStationThumbnail;
	private TextView mLocked;
	private ProgressBar mProgressBar;
	private TextView mAlbum;
	private TextView mArtist;
	private String mSponsoredPageURL;
	private String mSponsoredPageTime;
	
	/**
	 * Keys that setLayout looks up in the station object.
	 */
	public static final String FADE_OUT_DURATION = "fade_out_duration";
	public static final String FADE_OUT_TAG = "fade_out_tag";
	public static final String SPONSORED_PAGE_URL = "sponsored_page_url";
	public static final String SPONSORED_PAGE_TIME = "sponsored_page_time";

	/**
	 * Handed to General.fadeViewOut whenever a station has a positive fade duration.
	 */
	General.IFadeViewCallback mListener = null;
	Context mContext = null;
	
	public PortalStationCell(Context context, General.IFadeViewCallback listener) {
		super(context);
		mContext = context;
		mListener = listener;
		configureView(context);
	}
	
	private void configureView(Context context) {
		mStationView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.portal_cell_station, this);
		mAlbumThumbnail = (ImageView)findViewById(R.id.thumbnail);
		mStationThumbnail = (ImageView)findViewById(R.id.station_thumbnail);
		mLocked = (TextView)findViewById(R.id.locked);
		mLocked.setTypeface(LocalModel.getClipAppTypeface());
		// The lock is a glyph from the app's icon typeface, drawn in orange at size 10; setLayout
		// hides it on each call.
		mLocked.setTextColor(Color.parseColor(getResources().getString(R.color.color_fluorescent_orange)));
		mLocked.setText(getResources().getString(R.string.icon_privacy));
		mLocked.setTextSize(10);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mAlbum = (TextView)findViewById(R.id.streamTitle);
		mAlbum.setTypeface(LocalModel.getTypeface());
		mArtist = (TextView)findViewById(R.id.streamDescription);
		mArtist.setTypeface(LocalModel.getTypeface());
	}
	
	public void setLayout(PortalStationJSONObject station) {
		showProgress(false);
		// The tag is set for each station, defaulting to "-1", so a reused cell does not keep the
		// previous station's tag.
		mAlbumThumbnail.setTag(General.getText(station, FADE_OUT_TAG, String.valueOf(-1)));
		mLocked.setVisibility(View.GONE);
		try {
			// getJSONObject throws JSONException when now_playing is missing or not an object,
			// which sends control to the tile-and-name fallback in the catch block.
			JSONObject nowPlaying = station.getJSONObject("now_playing");
			String bgColor = General.getText(nowPlaying, "background_color", null);
			if (bgColor == null) {
				mStationView.setBackgroundResource(R.drawable.list_selector);
			}
			else {
				// Colors may arrive with or without a leading '#'; for example, "1A2B3C" becomes
				// "#1A2B3C" so Color.parseColor accepts it.
				if (bgColor.contains("#") == false) { 
					bgColor = String.format("#%s", bgColor); 
				}
				mStationView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
			}
			mAlbumThumbnail.setImageBitmap(null);
			// Now-playing art comes from the shared image manager, while the fallback tile and the
			// logo use the private manager.
			LocalModel.getSharedImageManager().download(General.getText(nowPlaying, "thumbnail-image"), -1, -1, mAlbumThumbnail, null, this);
			String textColor = General.getText(nowPlaying, "text_color", null);
			// A missing text color falls back to dark gray #454545, the same color the catch
			// branch uses.
			if (textColor == null) { 
				textColor = "#454545"; 
			}
			else if (textColor.contains("#") == false) {
				textColor = String.format("#%s", textColor);
			}
			mAlbum.setTextColor(Color.parseColor(textColor));
			mArtist.setTextColor(Color.parseColor(textColor));
			String title = General.getText(nowPlaying, "clip-title");
			// A null title or subtitle becomes an empty string, so a reused cell does not keep the
			// previous station's text.
			mAlbum.setText(title == null ? "" : title);
			mAlbum.setSelected(true);
			String subtitle = General.getText(nowPlaying, "clip-subtitle");
			mArtist.setText(subtitle == null ? "" : subtitle);
			mArtist.setSelected(true);
		}
		catch(JSONException e) {
			mAlbumThumbnail.setImageBitmap(null);
			LocalModel.getPrivateImageManager().download(General.getText(station, "tile_url"), -1, -1, mAlbumThumbnail, null, this);
			mAlbum.setTextColor(Color.parseColor("#454545"));
			mArtist.setTextColor(Color.parseColor("#454545"));
			mAlbum.setText(General.getText(station, "name"));
			mArtist.setText("");
		}
		// The logo download runs in both branches and passes null where the other downloads pass
		// this cell as the callback.
		LocalModel.getPrivateImageManager().download(General.getText(station, "small_logo_url"), -1, -1, mStationThumbnail, null, null);
		// Defaults to "0", so stations without fade_out_duration get no fade. A value such as
		// "5000" is passed unchanged to fadeViewOut along with 0.20f and true. A non-numeric value
		// makes Long.valueOf throw NumberFormatException.
		Long duration = Long.valueOf(General.getText(station, FADE_OUT_DURATION, String.valueOf(0)));
		if (duration > 0) {
			mAlbumThumbnail.setTag(General.getText(station, FADE_OUT_TAG, String.valueOf(-1)));
			General.fadeViewOut(mListener, mAlbumThumbnail, 0.20f, duration, true);
		}
		// Both are null when their keys are absent.
		mSponsoredPageURL = General.getText(station, SPONSORED_PAGE_URL, null);
		mSponsoredPageTime = General.getText(station, SPONSORED_PAGE_TIME, null);
	}
	
	public void showProgress(Boolean show) {
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public String getSponsoredPageURL() {
		return mSponsoredPageURL;
	}
	
	public String getSponsoredPageTime() {
		return mSponsoredPageTime;
	}
	
	
	@Override
	public boolean onShouldImageBeShown(ImageView iv) {
		// Stops any animation running on the view that receives a downloaded image, then allows
		// the image to be shown.
		iv.clearAnimation();
		return true;
	}
	
	@Override
	public void onImageCached(Uri uri, Bitmap bmp) {
		
	}
}
