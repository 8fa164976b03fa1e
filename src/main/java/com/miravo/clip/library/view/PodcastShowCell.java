/*
 * Shows one podcast show as a list row. The constructor inflates one of two layouts, depending on
 * whether a category line is wanted. setLayout then fills the views from a show JSONObject and
 * starts a thumbnail download, passing this cell as the image callback. It also keeps the
 * subtitle, station codes and URLs in fields, so the getters can hand back what the last setLayout
 * call stored.
 */
package com.miravo.clip.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miravo.clip.library.R;
import com.miravo.library.LocalModel;
import com.miravo.library.utility.General;
import com.miravo.library.utility.IImageDownloaderCallback;

import org.json.JSONObject;

public class PodcastShowCell extends RelativeLayout implements IImageDownloaderCallback {

	/**
	 * Requested thumbnail size, passed to the shared image manager on each download from
	 * setLayout.
	 */
	public static final int PODCAST_SHOW_IMAGE_WIDTH = 360;
	public static final int PODCAST_SHOW_IMAGE_HEIGHT = 360;
	
	private RelativeLayout mShowView;
	/**
	 * Fixed at construction; it decides which layout is inflated and whether setLayout touches
	 * mCategoryName, which stays null when this is false.
	 */
	private boolean showCategory = false;
	private ImageView mThumbnail;
	private ProgressBar mProgressBar;
	private TextView mCategoryName;
	private TextView mTitle;
	private String mSubtitle;
	private TextView mDescription;
	private String mStationFeedCode;
	private String mStationCallSign;
	private String mImageURL;
	private String mEpisodesURL;
	
	public PodcastShowCell(Context context, boolean showCategory) {
		super(context);
		try {General.Log.v();}catch(Exception e){}
		this.context = context;
		this.showCategory = showCategory;
		configureView(context);
	}

	Context context = null;
	private void configureView(Context context) {
		try {General.Log.v();}catch(Exception e){}
		if (showCategory) {
			// inflate with a non-null root attaches the layout and returns that root, so mShowView
			// is this cell and the findViewById calls below search the inflated children.
			mShowView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.podcast_show_category_cell, this);
			mCategoryName = (TextView)findViewById(R.id.category);
			// A TextView whose ellipsize is set to marquee only scrolls while it is selected, so
			// this lets a long category line move instead of staying cut off.
			mCategoryName.setSelected(true);
		}
		else {
			mShowView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.podcast_show_cell, this);
		}
		mThumbnail = (ImageView)findViewById(R.id.thumbnail);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setTypeface(LocalModel.getTypefaceBold());
		mTitle.setSelected(true);
		mDescription = (TextView)findViewById(R.id.description);
		mDescription.setTypeface(LocalModel.getTypeface());
		mDescription.setSelected(true);
	}
	
	/**
	 * Can be called again on the same cell for a new show; each displayed field is overwritten,
	 * and a progress bar left visible is hidden.
	 */
	public void setLayout(JSONObject show) {
		try {General.Log.v();}catch(Exception e){}
		showProgress(false);
		if (showCategory) {
			String category = General.getText(show, "category");
			// Example: category "News" and station "WXYZ" give "News - WXYZ"; with an empty
			// category only the station name is shown.
			if (TextUtils.isEmpty(category)) {
				mCategoryName.setText(General.getText(show, "station_name"));
			}
			else {
				mCategoryName.setText(String.format("%s - %s", category, General.getText(show, "station_name")));
			}
		}
		// Clears the old bitmap first, so a reused cell does not show the previous show's artwork
		// while the new download runs.
		mThumbnail.setImageBitmap(null);
		LocalModel.getSharedImageManager().download(General.getText(show, "image_url"), PODCAST_SHOW_IMAGE_WIDTH, PODCAST_SHOW_IMAGE_HEIGHT, mThumbnail, null, this);
		mTitle.setText(General.getText(show, "title"));
		mSubtitle = General.getText(show, "subtitle");
		// The description passes through General.cleanText before display, so getDescription
		// returns the cleaned text rather than the raw JSON value.
		mDescription.setText(General.cleanText(General.getText(show, "description")));
		mStationFeedCode = General.getText(show, "station_feed_code");
		mStationCallSign = General.getText(show, "station_call_sign");
		mImageURL = General.getText(show, "image_url");
		mEpisodesURL = General.getText(show, "episodes_url");
	}
	
	public void showProgress(Boolean show) {
		try {General.Log.v();}catch(Exception e){}
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Title and description are read back from their views; the other getters return fields stored
	 * by the last setLayout call.
	 */
	public String getTitle() {
		try {General.Log.v();}catch(Exception e){}
		return String.valueOf(mTitle.getText());
	}
	
	public String getSubtitle() {
		try {General.Log.v();}catch(Exception e){}
		return mSubtitle;
	}
	
	public String getDescription() {
		try {General.Log.v();}catch(Exception e){}
		return String.valueOf(mDescription.getText());
	}
	
	public String getStationFeedCode() {
		try {General.Log.v();}catch(Exception e){}
		return mStationFeedCode;
	}
	
	public String getStationCallSign() {
		try {General.Log.v();}catch(Exception e){}
		return mStationCallSign;
	}
	
	public String getImageURL() {
		try {General.Log.v();}catch(Exception e){}
		return mImageURL;
	}
	
	public String getEpisodesURL() {
		try {General.Log.v();}catch(Exception e){}
		return mEpisodesURL;
	}
	
	
	@Override
	public boolean onShouldImageBeShown(ImageView iv) {
		try {General.Log.v();}catch(Exception e){}
		iv.setBackgroundResource(R.color.color_gray);
		return true;
	}
	
	@Override
	public void onImageCached(Uri uri, Bitmap bmp) {
		
	}
}
