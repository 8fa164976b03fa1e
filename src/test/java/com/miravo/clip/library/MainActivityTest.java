/*
 * Runs the whole app once under Robolectric against the feed served from stubs/feed. It waits for
 * the stations loaded off the main thread, switches to the shows tab, opens a show and waits for
 * its episodes. It then starts a download, marks it finished in the shadow DownloadManager, and
 * checks that the Downloads tab lists it.
 */
package com.miravo.clip.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miravo.clip.library.activity.MainActivity;
import com.miravo.clip.library.view.PodcastEpisodeCell;
import com.miravo.clip.library.view.PodcastShowCell;
import com.miravo.clip.library.view.PortalStationCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity, hosted by Robolectric, filled from stubs/feed served on 127.0.0.1:8000.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startListsTheFeedShowsEpisodesAndDownloads() throws Exception {
		FeedServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout list = activity.findViewById(R.id.list);
		LinearLayout tabs = activity.findViewById(R.id.tabs_layout);
		// The portal loads on a Loader thread, so the rows appear only after waiting and idling
		// the main looper.
		waitForRows(list, PortalStationCell.class);
		assertEquals(2, list.getChildCount());
		assertEquals("Morning Show", text(list.getChildAt(0), R.id.streamTitle));
		assertEquals("Station B", text(list.getChildAt(1), R.id.streamTitle));

		// Tab children follow the order of addTab: 0 is Stations, 1 is Podcasts and 2 is
		// Downloads.
		tabs.getChildAt(1).performClick();
		assertEquals(2, list.getChildCount());
		assertEquals("Comedy - Station A", text(list.getChildAt(0), R.id.category));
		// Opens the first show, which fetches its RSS feed from the local server.
		list.getChildAt(0).performClick();
		waitForRows(list, PodcastEpisodeCell.class);
		assertEquals(2, list.getChildCount());
		assertEquals("Episode 1", text(list.getChildAt(0), R.id.title));
		assertEquals("1:02:03", text(list.getChildAt(0), R.id.duration));

		list.getChildAt(0).findViewById(R.id.download).performClick();
		// Request 0 is the download just started; marking it successful is what
		// getDownloadedPodcasts checks for.
		shadowOf(shadowOf((DownloadManager)activity.getSystemService(DownloadManager.class)).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		tabs.getChildAt(2).performClick();
		assertEquals(1, list.getChildCount());
		assertEquals("Episode 1", text(list.getChildAt(0), R.id.title));
		// The category comes from the show and was copied into the episode JSON kept with the
		// download.
		assertEquals("Comedy", text(list.getChildAt(0), R.id.category));
	}

	private static String text(View row, int id) {
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	private static void waitForRows(LinearLayout list, Class<?> type) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s. The first row's type tells the new rows from the
		// old ones, which stay until the Loader replaces them.
		for (int i = 0; i < 100 && !(list.getChildCount() > 0 && type.isInstance(list.getChildAt(0))); i++) {
			Thread.sleep(50);
			// Runs whatever the Loader posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(list.getChildAt(0));
	}
}
