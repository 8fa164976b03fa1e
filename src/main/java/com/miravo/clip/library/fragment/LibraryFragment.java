/*
 * Builds the app's single screen, where three tabs switch one LinearLayout between the portal's
 * stations, its podcast shows and the episodes downloaded so far. onCreateView fetches the portal
 * JSON on a Loader thread and fills mStations and mPodcasts, which later tab switches redraw from.
 * Tapping a show fetches its RSS feed on another Loader and turns each item into an episode JSON
 * keyed with the PodcastAdapter prefix. Loader hands every result or error back to the main thread
 * through mHandler, so views change only there, and errors end in MainActivity's error dialog.
 */
package com.miravo.clip.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miravo.clip.library.R;
import com.miravo.clip.library.activity.MainActivity;
import com.miravo.clip.library.json.model.PortalStationJSONObject;
import com.miravo.clip.library.view.PodcastEpisodeCell;
import com.miravo.clip.library.view.PodcastShowCell;
import com.miravo.clip.library.view.PortalStationCell;
import com.miravo.clip.library.view.TabsView;
import com.miravo.library.utility.General;
import com.miravo.library.utility.PodcastDownloader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's screen: tabs over a list of the portal feed's stations, its shows and a show's
 * episodes, or the downloaded episodes.
 */
public class LibraryFragment extends BaseFragment implements General.IFadeViewCallback {

	// The prefix of the episode keys that PodcastEpisodeCell reads.
	private static final String PODCAST_ADAPTER = "com.miravo.clip.library.adapter.PodcastAdapter.";

	/**
	 * Loader posts its results here so that views are touched only on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LinearLayout mList = null;
	/**
	 * Filled once by the portal load; onFadeViewOutComplete edits these objects in place, so the
	 * next redraw reads the changed station.
	 */
	private List<PortalStationJSONObject> mStations = new ArrayList<PortalStationJSONObject>();
	/**
	 * Empty until the portal load ends, so the Podcasts tab lists nothing before then.
	 */
	private JSONArray mPodcasts = new JSONArray();

	/**
	 * Gives the stored percent played as text, such as 40, or null when no progress was stored for
	 * that title and subtitle.
	 */
	public static String getCachedPodcastProgress(String title, String subtitle) {
		try {General.Log.v();}catch(Exception e){}
		return getProgressPreferences().getString(getProgressKey(title, subtitle), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {General.Log.v();}catch(Exception e){}
		View view = inflater.inflate(R.layout.fragment_library, container, false);
		mList = (LinearLayout)view.findViewById(R.id.list);
		TabsView tabs = (TabsView)view.findViewById(R.id.tabs);
		// The first tab starts selected, matching the stations list that is drawn once the portal
		// loads.
		tabs.addTab(true, getString(R.string.tab_stations), new TabsView.ITabsCallbackInterface() {
			@Override
			public void onClick() {
				try {General.Log.v();}catch(Exception e){}
				showStations();
			}
		});
		tabs.addTab(false, getString(R.string.tab_podcasts), new TabsView.ITabsCallbackInterface() {
			@Override
			public void onClick() {
				try {General.Log.v();}catch(Exception e){}
				showPodcasts();
			}
		});
		tabs.addTab(false, getString(R.string.tab_downloads), new TabsView.ITabsCallbackInterface() {
			@Override
			public void onClick() {
				try {General.Log.v();}catch(Exception e){}
				showDownloads();
			}
		});
		final String url = getString(R.string.portal_feed_url);
		new Loader<JSONObject>() {
			@Override
			JSONObject load() throws Exception {
				try {General.Log.v();}catch(Exception e){}
				InputStream in = new URL(url).openStream();
				try {
					// The \A delimiter makes the whole stream one token; an empty body throws,
					// which ends in the error dialog through onFailed.
					return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				}
				finally {
					in.close();
				}
			}

			@Override
			void onLoaded(JSONObject portal) throws Exception {
				try {General.Log.v();}catch(Exception e){}
				JSONArray stations = portal.getJSONArray("stations");
				for (int i = 0; i < stations.length(); i++) {
					// Each element is parsed afresh into its own PortalStationJSONObject, so later
					// edits to a station touch only mStations.
					mStations.add(new PortalStationJSONObject(stations.getString(i)));
				}
				mPodcasts = portal.getJSONArray("podcasts");
				// Runs on the main thread, so the list is drawn directly; a missing stations or
				// podcasts key throws first and goes to onFailed instead.
				showStations();
			}
		}.start();
		return view;
	}

	private void showStations() {
		try {General.Log.v();}catch(Exception e){}
		// Every show method clears the list first, so one tab's rows never mix with another's.
		mList.removeAllViews();
		for (PortalStationJSONObject station : mStations) {
			PortalStationCell cell = new PortalStationCell(getActivity(), this);
			cell.setLayout(station);
			mList.addView(cell);
		}
	}

	// A station's fade runs once: when it ends, the station loses its fade_out_duration.
	@Override
	public void onFadeViewOutComplete(View view) {
		try {General.Log.v();}catch(Exception e){}
		for (PortalStationJSONObject station : mStations) {
			// String.valueOf turns a missing tag into the text null, which never equals the null
			// that getText returns for a station without a tag; a view tagged 7 matches
			// fade_out_tag 7.
			if (String.valueOf(view.getTag()).equals(General.getText(station, PortalStationCell.FADE_OUT_TAG))) {
				station.remove(PortalStationCell.FADE_OUT_DURATION);
			}
		}
	}

	private void showPodcasts() {
		try {General.Log.v();}catch(Exception e){}
		mList.removeAllViews();
		for (int i = 0; i < mPodcasts.length(); i++) {
			// optJSONObject gives null for an entry that is not an object.
			final JSONObject show = mPodcasts.optJSONObject(i);
			final PodcastShowCell cell = new PodcastShowCell(getActivity(), true);
			cell.setLayout(show);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {General.Log.v();}catch(Exception e){}
					// The category is taken from the show here and copied into every episode of
					// that show.
					openShow(cell, General.getText(show, "category"));
				}
			});
			mList.addView(cell);
		}
	}

	// Lists the episodes of the show's RSS 2.0 feed.
	private void openShow(final PodcastShowCell cell, final String category) {
		try {General.Log.v();}catch(Exception e){}
		// The spinner stays until the episodes replace the list or onFailed hides it.
		cell.showProgress(true);
		setPodcastShowSubscribed(false);
		// The cell's fields are read here on the main thread, before the Loader thread starts.
		final String url = cell.getEpisodesURL();
		final String feedCode = cell.getStationFeedCode();
		final String showImage = cell.getImageURL();
		new Loader<List<JSONObject>>() {
			@Override
			List<JSONObject> load() throws Exception {
				try {General.Log.v();}catch(Exception e){}
				// The builder fetches the feed from its URL and is not namespace aware, so
				// prefixed names such as itunes:image match by their literal text. Every item
				// element is taken, in document order.
				NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url).getElementsByTagName("item");
				List<JSONObject> episodes = new ArrayList<JSONObject>();
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element)items.item(i);
					String image = getValue(item, "itunes:image", "href");
					JSONObject episode = new JSONObject();
					episode.put(PODCAST_ADAPTER + "FEED_CATEGORY", category);
					episode.put(PODCAST_ADAPTER + "FEED_CODE", feedCode);
					episode.put(PODCAST_ADAPTER + "EPISODE_TITLE", getValue(item, "title", null));
					episode.put(PODCAST_ADAPTER + "EPISODE_SUBTITLE", getValue(item, "itunes:subtitle", null));
					episode.put(PODCAST_ADAPTER + "EPISODE_DESCRIPTION", getValue(item, "description", null));
					// An item with no itunes:image, or with an empty href, falls back to the
					// show's image.
					episode.put(PODCAST_ADAPTER + "EPISODE_IMAGE", TextUtils.isEmpty(image) ? showImage : image);
					episode.put(PODCAST_ADAPTER + "EPISODE_PUB_DATE", getValue(item, "pubDate", null));
					// org.json drops a key that is put with null, so an item without an enclosure
					// gives an episode with no EPISODE_URL.
					episode.put(PODCAST_ADAPTER + "EPISODE_URL", getValue(item, "enclosure", "url"));
					episode.put(PODCAST_ADAPTER + "EPISODE_DURATION", getValue(item, "itunes:duration", null));
					episodes.add(episode);
				}
				return episodes;
			}

			@Override
			void onLoaded(List<JSONObject> episodes) {
				try {General.Log.v();}catch(Exception e){}
				// The show cell's spinner goes away together with the list it was in.
				showEpisodes(episodes, false);
			}

			@Override
			void onFailed(Exception e) {
				try {General.Log.v();}catch(Exception ex){}
				cell.showProgress(false);
				// super shows the general error dialog after the spinner is hidden.
				super.onFailed(e);
			}
		}.start();
	}

	// The text of the item's first tag, or the attribute of that tag when one is named; null
	// without the tag.
	private static String getValue(Element item, String tag, String attribute) {
		try {General.Log.v();}catch(Exception e){}
		// Searches all descendants of the item, and only the first match is used.
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return null;
		}
		Element element = (Element)nodes.item(0);
		return (attribute == null) ? element.getTextContent() : element.getAttribute(attribute);
	}

	private void showDownloads() {
		try {General.Log.v();}catch(Exception e){}
		// Asks DownloadManager for each kept download's status on the main thread; passing true
		// makes the rows show their category.
		showEpisodes(PodcastDownloader.getDownloadedPodcasts(), true);
	}

	private void showEpisodes(List<JSONObject> episodes, boolean downloadsView) {
		try {General.Log.v();}catch(Exception e){}
		mList.removeAllViews();
		for (int i = 0; i < episodes.size(); i++) {
			final PodcastEpisodeCell cell = new PodcastEpisodeCell(getActivity(), this, downloadsView);
			// i % 2 == 0 passes true for rows 0, 2 and 4 and false for the rows between them.
			cell.setLayout(episodes.get(i), i % 2 == 0, null, null);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {General.Log.v();}catch(Exception e){}
					cell.toggleExtras();
				}
			});
			mList.addView(cell);
		}
	}

	// Runs load() off the main thread, then onLoaded() with its result on the main thread, or
	// onFailed() there when either throws.
	private abstract class Loader<T> extends Thread {

		abstract T load() throws Exception;

		abstract void onLoaded(T result) throws Exception;

		void onFailed(Exception e) {
			try {General.Log.v(e.toString());}catch(Exception ex){}
			((MainActivity)getActivity()).onGeneralErrorDialog(getString(R.string.general_oops_title), getString(R.string.general_oops_message));
		}

		@Override
		public void run() {
			try {General.Log.v();}catch(Exception e){}
			T result = null;
			Exception error = null;
			try {
				result = load();
			}
			catch (Exception e) {
				error = e;
			}
			// Copies into final locals so that the posted Runnable can read them.
			final T loaded = result;
			final Exception failure = error;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {General.Log.v();}catch(Exception e){}
					try {
						if (failure != null) {
							// Rethrowing the load error lets one catch send both load failures and
							// onLoaded failures to onFailed.
							throw failure;
						}
						onLoaded(loaded);
					}
					catch (Exception e) {
						onFailed(e);
					}
				}
			});
		}
	}
}
