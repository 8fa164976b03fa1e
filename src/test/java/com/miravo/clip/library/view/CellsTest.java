/*
 * Checks TabsView, PortalStationCell, PodcastShowCell and PodcastEpisodeCell one at a time under
 * Robolectric, each built on a started MainActivity whose LibraryFragment hosts the episode cells.
 * Images come from a local PNG through a file URL, media from ShadowMediaPlayer's registered media
 * info, and downloads from the shadow DownloadManager, whose request status and sizes the tests
 * set by hand. Helpers build episode JSON with the adapter keys, create rows, wait for images and
 * count Timer threads.
 */
package com.miravo.clip.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miravo.clip.library.FeedServer;
import com.miravo.clip.library.R;
import com.miravo.clip.library.activity.MainActivity;
import com.miravo.clip.library.fragment.BaseFragment;
import com.miravo.clip.library.json.model.PortalStationJSONObject;
import com.miravo.library.utility.General;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The four views, built on MainActivity and its LibraryFragment as the app builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class CellsTest {

	/**
	 * The same prefix LibraryFragment puts on every episode key, so the cells read these JSON
	 * objects the way they read parsed feed items.
	 */
	private static final String KEY = "com.miravo.clip.library.adapter.PodcastAdapter.";
	/**
	 * A file URL to a local image, which ImageManager loads without the server.
	 */
	private static final String ART = "file://" + new File("stubs/feed/clip.png").getAbsolutePath();

	private MainActivity mActivity;
	private BaseFragment mFragment;

	@Before
	public void setUp() throws Exception {
		// Started because MainActivity's fragment loads the portal feed during setup.
		FeedServer.start();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fragment MainActivity added to the content area, which the episode cells receive as
		// their host.
		mFragment = (BaseFragment)mActivity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void tabsSelectAndCallBackOnlyOnChange() {
		final List<String> calls = new ArrayList<String>();
		TabsView tabs = new TabsView(mActivity);
		tabs.addTab(true, "A", new TabsView.ITabsCallbackInterface() {
			@Override
			public void onClick() {
				calls.add("A");
			}
		});
		tabs.addTab(false, "B", new TabsView.ITabsCallbackInterface() {
			@Override
			public void onClick() {
				calls.add("B");
			}
		});
		TextView a = (TextView)((ViewGroup)tabs.findViewById(R.id.tabs_layout)).getChildAt(0);
		TextView b = (TextView)((ViewGroup)tabs.findViewById(R.id.tabs_layout)).getChildAt(1);
		// The selected tab starts with a #808080 background, and the other tab with black text.
		assertEquals(Color.parseColor("#808080"), ((ColorDrawable)a.getBackground()).getColor());
		assertEquals(Color.BLACK, b.getCurrentTextColor());
		// Clicking the already selected tab again adds no call, so two clicks on B and one on A
		// give [B, A].
		b.performClick();
		b.performClick();
		a.performClick();
		assertEquals("[B, A]", calls.toString());
		assertEquals(Color.WHITE, ((ColorDrawable)b.getBackground()).getColor());
		// After clearTabs only the tab added next remains, and a null callback is accepted.
		tabs.clearTabs();
		tabs.setTabSelectedColors("#ff0000", "#00ff00");
		tabs.addTab(false, "C", null);
		assertEquals(1, ((ViewGroup)tabs.findViewById(R.id.tabs_layout)).getChildCount());
	}

	@Test
	public void stationWithNowPlayingShowsTheClipAndFades() throws Exception {
		final List<View> faded = new ArrayList<View>();
		PortalStationCell cell = new PortalStationCell(mActivity, new General.IFadeViewCallback() {
			@Override
			public void onFadeViewOutComplete(View view) {
				faded.add(view);
			}
		});
		mActivity.setContentView(cell);
		// org.json accepts single quotes here. fade_out_duration asks for a 100 ms fade, and the
		// color is given as hex without alpha.
		cell.setLayout(new PortalStationJSONObject("{'fade_out_duration':'100','fade_out_tag':'7','sponsored_page_url':'http://s','now_playing':{'background_color':'FF8800','thumbnail-image':'" + ART + "','clip-title':'Song'}}"));
		// FF8800 is shown with full alpha, as 0xFFFF8800.
		assertEquals(0xFFFF8800, ((ColorDrawable)cell.getBackground()).getColor());
		// With now_playing present, the title comes from the clip title.
		assertEquals("Song", text(cell, R.id.streamTitle));
		assertEquals("", text(cell, R.id.streamDescription));
		assertEquals(0xFF454545, ((TextView)cell.findViewById(R.id.streamTitle)).getCurrentTextColor());
		assertEquals("http://s", cell.getSponsoredPageURL());
		ImageView art = cell.findViewById(R.id.thumbnail);
		waitForImage(art);
		// Advances the main looper 200 ms, past the 100 ms fade, so the callback fires once with
		// the view tagged 7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, faded.size());
		assertEquals("7", faded.get(0).getTag());
	}

	@Test
	public void stationWithoutNowPlayingShowsItsTileAndName() throws Exception {
		PortalStationCell cell = new PortalStationCell(mActivity, null);
		// Without now_playing, the cell shows the station name and loads its tile image.
		cell.setLayout(new PortalStationJSONObject("{'name':'Station B','tile_url':'" + ART + "'}"));
		assertEquals("Station B", text(cell, R.id.streamTitle));
		// A station without sponsored_page_url gives null.
		assertNull(cell.getSponsoredPageURL());
		waitForImage((ImageView)cell.findViewById(R.id.thumbnail));
		cell.showProgress(true);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void showCellShowsCategoryAndStationAndHandsBackItsFields() throws Exception {
		// The description holds HTML, which the cell is expected to give back as plain text.
		JSONObject show = new JSONObject("{'title':'Comedy Hour','description':'<p>The <b>funniest</b> hour.</p>','category':'Comedy','station_name':'Station A','image_url':'" + ART + "','episodes_url':'http://e'}");
		PodcastShowCell cell = new PodcastShowCell(mActivity, true);
		cell.setLayout(show);
		// The category and the station name are joined with a dash.
		assertEquals("Comedy - Station A", text(cell, R.id.category));
		assertEquals("The funniest hour.", cell.getDescription());
		assertEquals("http://e", cell.getEpisodesURL());
		ImageView art = cell.findViewById(R.id.thumbnail);
		waitForImage(art);
		assertNotNull(art.getBackground());
		// Without a category, only the station name is shown.
		show.remove("category");
		cell.setLayout(show);
		assertEquals("Station A", text(cell, R.id.category));
		// A cell built with false has no category view at all.
		assertNull(new PodcastShowCell(mActivity, false).findViewById(R.id.category));
	}

	@Test
	public void episodeRowShowsItsTextDurationAndExtras() throws Exception {
		// 0:01:30 is expected to show as 1:30, dropping the zero hour.
		PodcastEpisodeCell row = episode(false, episodeJSON("Episode 1", "0:01:30", "http://127.0.0.1:8000/e1.mp3"));
		assertEquals("Episode 1", text(row, R.id.title));
		assertEquals("Jokes & dogs.", text(row, R.id.description));
		assertEquals("1:30", text(row, R.id.duration));
		// The ID is the hash, as text, of the title, subtitle and URL joined without separators.
		assertEquals(String.valueOf("Episode 1sub 1http://127.0.0.1:8000/e1.mp3".hashCode()), row.getID());
		TextView description = row.findViewById(R.id.description);
		// When collapsed the description shows two lines; toggleExtras returns true when it opens
		// the extras and raises the limit to ten.
		assertEquals(2, description.getMaxLines());
		assertTrue(row.toggleExtras());
		assertEquals(View.VISIBLE, row.findViewById(R.id.extras).getVisibility());
		assertEquals(10, description.getMaxLines());
		row.toggleExtras();
		assertEquals(2, description.getMaxLines());
		// Without a URL the play button is hidden and the row has no ID; a plain 45 stays as it
		// is.
		PodcastEpisodeCell withoutURL = episode(false, episodeJSON("Episode 2", "45", null));
		assertEquals("45", text(withoutURL, R.id.duration));
		assertEquals(View.GONE, withoutURL.findViewById(R.id.play).getVisibility());
		assertNull(withoutURL.getID());
		// In the downloads view the row also shows the feed category.
		PodcastEpisodeCell downloaded = episode(true, episodeJSON("Episode 3", "1:02:03", null));
		assertEquals("Comedy", text(downloaded, R.id.category));
		assertEquals("1:02:03", text(downloaded, R.id.duration));
	}

	@Test
	public void playMarksTheShowSubscribedAndStoresTheProgressLeft() throws Exception {
		// Registers each URL as a 600000 ms, 10-minute clip with no preparation delay, so that the
		// shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8000/e1.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8000/e2.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		JSONObject first = episodeJSON("Episode 1", "10:00", "http://127.0.0.1:8000/e1.mp3");
		// Playing marks the fragment's show as subscribed.
		episode(false, first).findViewById(R.id.play).performClick();
		assertTrue(ReflectionHelpers.<Boolean>getField(mFragment, "mPodcastShowSubscribed"));
		// Four minutes on the looper advance the shadow player to 240000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		// Playing a second episode stores the first one's progress: 240000 * 100 / 600000 = 40
		// percent.
		episode(false, episodeJSON("Episode 2", "10:00", "http://127.0.0.1:8000/e2.mp3")).findViewById(R.id.play).performClick();
		// A new row for the first episode reads the stored 40 percent and shows the 60 percent of
		// 10 minutes that is left.
		assertEquals("6m left", text(episode(false, first), R.id.duration));
	}

	@Test
	public void downloadStartsShowsProgressCancelsAndDeletes() throws Exception {
		JSONObject json = episodeJSON("Episode 1", "45", "http://127.0.0.1:8000/e1.mp3");
		PodcastEpisodeCell row = episode(false, json);
		TextView button = row.findViewById(R.id.download);
		ProgressBar bar = row.findViewById(R.id.duration_progress_bar);
		assertEquals("Download", button.getText().toString());
		// Starts a download, which also marks the show as subscribed.
		button.performClick();
		assertTrue(ReflectionHelpers.<Boolean>getField(mFragment, "mPodcastShowSubscribed"));
		setDownload(DownloadManager.STATUS_RUNNING, 1000, 400);
		// Redrawing the row makes it read the running status set just before.
		row.setLayout(json, true, null, null);
		assertEquals("Cancel", button.getText().toString());
		// Progress is updated off the test thread, so this waits up to about 2 s for the bar to
		// reach 400 of 1000.
		for (int i = 0; i < 100 && bar.getProgress() != 400; i++) {
			Thread.sleep(20);
		}
		assertEquals(1000, bar.getMax());
		assertEquals(400, bar.getProgress());
		// Counts java.util.Timer threads before two more redraws; 600 ms later there must be no
		// more of them than before.
		int timers = timerThreads();
		row.setLayout(json, true, null, null);
		row.setLayout(json, true, null, null);
		Thread.sleep(600);
		assertTrue(timerThreads() <= timers);
		// Tapping the progress bar cancels the download, which removes it from the shadow
		// DownloadManager.
		bar.performClick();
		assertEquals("Download", button.getText().toString());
		assertEquals(0, downloads().getRequestCount());

		// Downloads again and marks the download finished with all 1000 bytes.
		button.performClick();
		setDownload(DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
		row.setLayout(json, true, null, null);
		assertEquals("Delete", button.getText().toString());
		// A finished download shows a full bar.
		assertEquals(100, bar.getProgress());
		button.performClick();
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete the downloaded episode \"Episode 1\"?", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog deletes the download; idling then runs whatever the dialog queued.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Download", button.getText().toString());
		assertEquals(0, downloads().getRequestCount());

		// An ftp URL is refused when the download starts, which shows the Oops dialog.
		episode(false, episodeJSON("Episode 2", "45", "ftp://127.0.0.1/e2.mp3")).findViewById(R.id.download).performClick();
		assertEquals("Oops", shadowOf((AlertDialog)ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	private static JSONObject episodeJSON(String title, String duration, String url) throws Exception {
		// Every episode gets the category Comedy, the subtitle sub 1 and an HTML description; a
		// null url leaves EPISODE_URL out.
		return new JSONObject().put(KEY + "FEED_CATEGORY", "Comedy").put(KEY + "EPISODE_TITLE", title).put(KEY + "EPISODE_SUBTITLE", "sub 1").put(KEY + "EPISODE_DESCRIPTION", "<p>Jokes &amp; dogs.</p>").put(KEY + "EPISODE_DURATION", duration).put(KEY + "EPISODE_URL", url);
	}

	private PodcastEpisodeCell episode(boolean downloadsView, JSONObject json) {
		PodcastEpisodeCell cell = new PodcastEpisodeCell(mActivity, mFragment, downloadsView);
		// Lays the row out with the alternate-row flag true and both trailing arguments null.
		cell.setLayout(json, true, null, null);
		return cell;
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager)RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private static void setDownload(int status, long total, long soFar) {
		// Sets every request with an id from 0 to 9, so the id that the latest enqueue got need
		// not be known.
		for (long id = 0; id < 10; id++) {
			if (downloads().getRequest(id) != null) {
				shadowOf(downloads().getRequest(id)).setStatus(status);
				shadowOf(downloads().getRequest(id)).setTotalSize(total);
				shadowOf(downloads().getRequest(id)).setBytesSoFar(soFar);
			}
		}
	}

	private static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer- followed by a number by default.
			count += thread.getName().startsWith("Timer-") ? 1 : 0;
		}
		return count;
	}

	private static String text(View view, int id) {
		return ((TextView)view.findViewById(id)).getText().toString();
	}

	private static void waitForImage(ImageView image) throws InterruptedException {
		// Up to 100 rounds of 20 ms, idling the main looper so that posted images get shown.
		for (int i = 0; i < 100 && ((BitmapDrawable)image.getDrawable()).getBitmap() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(((BitmapDrawable)image.getDrawable()).getBitmap());
	}
}
