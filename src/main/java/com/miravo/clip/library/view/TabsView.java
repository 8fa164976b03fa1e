/*
 * Builds a horizontal strip of equal-width text tabs, each with its own click callback, and
 * restyles them so the clicked tab looks selected and the rest unselected. mCurrentTab records the
 * selected tab's 1-based position, so a callback fires only when the selection changes; clearTabs
 * resets it to 0. Colors are kept as strings and parsed when a tab is styled, with defaults read
 * from color resources on first use. The color setters therefore affect only tabs styled after
 * they are called.
 */
package com.miravo.clip.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miravo.clip.library.R;
import com.miravo.library.utility.General;

public class TabsView extends RelativeLayout {

	private LinearLayout mTabs;
	/**
	 * 1-based position of the selected tab; 0 means none, both after construction and after
	 * clearTabs.
	 */
	private int mCurrentTab;
	private String mTabSelectedBackgroundColor;
	private String mTabSelectedTextColor;
	private String mTabUnselectedBackgroundColor;
	private String mTabUnselectedTextColor;
	/**
	 * Run when its own tab becomes the selected one.
	 */
	public interface ITabsCallbackInterface { public void onClick(); }
	private Context mContext = null;
	
	public TabsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		configureView(context);
	}

	public TabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		configureView(context);
	}

	public TabsView(Context context) {
		super(context);
		mContext = context;
		configureView(context);
	}

	private void configureView(Context context) {
		try {General.Log.v();}catch(Exception e){}
		LayoutInflater.from(context).inflate(R.layout.tabs, this);
		mTabs = (LinearLayout)findViewById(R.id.tabs_layout);
	}
	
	public void addTab(boolean selected, String text, final ITabsCallbackInterface toCall) {
		try {General.Log.v();}catch(Exception e){}
		TextView tab = new TextView(mContext);
		tab.setGravity(Gravity.CENTER);
		// Weight 1 on each tab splits the row's width evenly among all tabs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		// Only the first tab gets a left margin, while each tab has right, top and bottom margins
		// of 5. Neighbours are therefore 5 apart, and the container background set by
		// setBorderColor shows between them as a border.
		params.setMargins(mTabs.getChildCount() > 0 ? 0 : 5, 5, 5, 5);
		tab.setLayoutParams(params);
		selectTab(selected, tab);
		tab.setText(text);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {General.Log.v();}catch(Exception e){}
				// Restyles every tab, not just the clicked one, so the previously selected tab
				// loses its selected colors.
				for (int i=0; i<mTabs.getChildCount(); i++) {
					TextView tab = (TextView)mTabs.getChildAt(i);
					boolean selected = tab.equals(v);
					selectTab(selected, tab);
					// Example: with three tabs and the second selected (mCurrentTab 2), tapping
					// the third matches at i=2. Since 2 differs from 3, the third tab's callback
					// runs and mCurrentTab becomes 3. Tapping it again runs nothing.
					if (selected && mCurrentTab != (i+1)) {
						if (toCall != null) {
							toCall.onClick();
						}
						mCurrentTab = i+1;
					}
				}
			}
		});
		mTabs.addView(tab);
		// After addView, the child count equals the new tab's 1-based position; for example, a
		// third tab added as selected sets mCurrentTab to 3.
		if (selected) {
			mCurrentTab = mTabs.getChildCount();
		}
	}

	private void selectTab(boolean selected, TextView tab) {
		try {General.Log.v();}catch(Exception e){}
		if (selected) {
			tab.setBackgroundDrawable(new ColorDrawable(getTabSelectedBackgroundColor()));
			tab.setTextColor(getTabSelectedTextColor());
		}
		else {
			tab.setBackgroundDrawable(new ColorDrawable(getTabUnselectedBackgroundColor()));
			tab.setTextColor(getTabUnselectedTextColor());
		}
	}

	public void clearTabs() {
		try {General.Log.v();}catch(Exception e){}
		mTabs.removeAllViews();
		mCurrentTab = 0;
	}

	/**
	 * The string must be one Color.parseColor accepts, such as "#RRGGBB"; it colors the gaps
	 * around the tabs.
	 */
	public void setBorderColor(String color) {
		try {General.Log.v();}catch(Exception e){}
		mTabs.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
	}
	
	/**
	 * Only stores the strings; existing tabs keep their colors until selectTab restyles them on
	 * the next click.
	 */
	public void setTabSelectedColors(String backgroundColor, String textColor) {
		try {General.Log.v();}catch(Exception e){}
		mTabSelectedBackgroundColor = backgroundColor;
		mTabSelectedTextColor = textColor;
	}

	public void setTabUnselectedColors(String backgroundColor, String textColor) {
		try {General.Log.v();}catch(Exception e){}
		mTabUnselectedBackgroundColor = backgroundColor;
		mTabUnselectedTextColor = textColor;
	}
	
	private int getTabSelectedBackgroundColor() {
		try {General.Log.v();}catch(Exception e){}
		// The default is the color resource read as a string, then kept in the field so later
		// calls skip the lookup; Color.parseColor needs it in a form such as "#RRGGBB".
		if (mTabSelectedBackgroundColor == null) { mTabSelectedBackgroundColor = getResources().getString(R.color.color_gray); }
		return Color.parseColor(mTabSelectedBackgroundColor);
	}
	
	private int getTabSelectedTextColor() {
		try {General.Log.v();}catch(Exception e){}
		if (mTabSelectedTextColor == null) { mTabSelectedTextColor = getResources().getString(R.color.color_white); }
		return Color.parseColor(mTabSelectedTextColor);
	}
	
	private int getTabUnselectedBackgroundColor() {
		try {General.Log.v();}catch(Exception e){}
		if (mTabUnselectedBackgroundColor == null) { mTabUnselectedBackgroundColor = getResources().getString(R.color.color_white); }
		return Color.parseColor(mTabUnselectedBackgroundColor);
	}
	
	private int getTabUnselectedTextColor() {
		try {General.Log.v();}catch(Exception e){}
		if (mTabUnselectedTextColor == null) { mTabUnselectedTextColor = getResources().getString(R.color.color_black); }
		return Color.parseColor(mTabUnselectedTextColor);
	}
	
}
