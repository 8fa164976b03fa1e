/*
 * Checks, under Robolectric, the rules of General's JSON and HTML text helpers,
 * PodcastDownloader's bookkeeping over the system DownloadManager, and ImageManager's loading into
 * a view. The download test sets status and byte counts on the shadow DownloadManager by request
 * id. The image test polls the view while idling the main looper, because the bitmap arrives
 * later.
 */
package com.miravo.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.miravo.library.LocalModel;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of General, PodcastDownloader and ImageManager that the cells rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() {
		// Runs before each test so that LocalModel holds the Robolectric application.
		LocalModel.initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void getTextGivesNullOrTheDefaultWhenAbsentOrNull() throws Exception {
		// org.json accepts single quotes here; "n" is an explicit JSON null, unlike the absent
		// key.
		JSONObject json = new JSONObject("{'a':'x','n':null,'i':3}");
		assertEquals("x", General.getText(json, "a"));
		assertEquals("3", General.getText(json, "i"));
		// A JSON null reads as null, just like a missing key.
		assertNull(General.getText(json, "n"));
		assertNull(General.getText(json, "missing"));
		// The default is used only when the value is null, never over a present value.
		assertEquals("d", General.getText(json, "n", "d"));
		assertEquals("x", General.getText(json, "a", "d"));
	}

	@Test
	public void cleanTextTurnsHTMLIntoTrimmedText() {
		assertNull(General.cleanText(null));
		assertEquals("A & B", General.cleanText("  <p>A &amp; <i>B</i></p>\n"));
	}

	@Test
	public void downloaderKeepsTheLatestStartOfAURLAndFindsItByTheNamedField() throws Exception {
		JSONObject episode = new JSONObject().put("url", "http://h/e.mp3");
		assertTrue(PodcastDownloader.startDownload("E", episode, "http://h/e.mp3"));
		assertTrue(PodcastDownloader.startDownload("E", episode, "http://h/e.mp3"));
		// The two starts got request ids 0 and 1; marking the older finished and the newer paused
		// shows that only the latest start counts, so the URL reads as still downloading with id
		// 1.
		setStatus(0, DownloadManager.STATUS_SUCCESSFUL);
		setStatus(1, DownloadManager.STATUS_PAUSED);
		assertEquals(-1, PodcastDownloader.isDownloaded("http://h/e.mp3", "url"));
		assertEquals(1, PodcastDownloader.isDownloading("http://h/e.mp3", "url"));
		// The URL is matched only against the named episode field, so "other" finds nothing.
		assertEquals(-1, PodcastDownloader.isDownloading("http://h/e.mp3", "other"));
		assertTrue(PodcastDownloader.getDownloadedPodcasts().isEmpty());
		shadowOf(downloads().getRequest(1)).setTotalSize(10);
		shadowOf(downloads().getRequest(1)).setBytesSoFar(4);
		// The array holds the total size first and the bytes so far second, so 10 and then 4.
		assertEquals("[10, 4]", java.util.Arrays.toString(PodcastDownloader.getDownloadProgress(1)));
		setStatus(1, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(episode.toString(), PodcastDownloader.getDownloadedPodcasts().get(0).toString());
		assertTrue(PodcastDownloader.removeDownload("http://h/e.mp3", "url"));
		// The second removal fails because the record is already gone.
		assertFalse(PodcastDownloader.removeDownload("http://h/e.mp3", "url"));
		// A file URL is refused.
		assertFalse(PodcastDownloader.startDownload("E", episode, "file:///e.mp3"));
	}

	@Test
	public void imageManagerShowsOnlyTheLatestRequestOfAViewWhenTheCallbackAgrees() throws Exception {
		String art = "file://" + new File("stubs/feed/clip.png").getAbsolutePath();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageManager manager = new ImageManager();
		manager.download(art, -1, -1, view, null, null);
		// The later null request replaces the earlier one on the same view, so nothing is shown.
		manager.download(null, -1, -1, view, null, null);
		assertNull(waitForBitmap(view));
		// A callback returning false keeps the image from being set.
		manager.download(art, 16, 16, view, null, new IImageDownloaderCallback() {
			@Override
			public boolean onShouldImageBeShown(ImageView imageView) {
				return false;
			}

			@Override
			public void onImageCached(Uri uri, Bitmap bitmap) {
			}
		});
		assertNull(waitForBitmap(view));
		manager.download(art, 16, 16, view, null, null);
		// A request for 16 by 16 gives a bitmap 16 wide, so the size is applied.
		assertEquals(16, waitForBitmap(view).getWidth());
	}

	private static Bitmap waitForBitmap(ImageView view) throws InterruptedException {
		// Up to 25 rounds of 20 ms, about half a second, each idling the main looper so posted
		// results reach the view.
		for (int i = 0; i < 25 && (view.getDrawable() == null || ((BitmapDrawable)view.getDrawable()).getBitmap() == null); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Gives null when no drawable arrived within the wait.
		return (view.getDrawable() == null) ? null : ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	private static org.robolectric.shadows.ShadowDownloadManager downloads() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
	}

	/**
	 * Changes the shadow record for this request id, which later status queries see.
	 */
	private static void setStatus(long id, int status) {
		shadowOf(downloads().getRequest(id)).setStatus(status);
	}
}
