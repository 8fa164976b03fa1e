/*
 * Downloads podcast episodes with the system DownloadManager and records each start in
 * SharedPreferences, keyed by episode URL, as JSON holding the download id and the episode. Each
 * lookup reads every kept entry back with getKept and asks DownloadManager for the live status, so
 * the preferences only map episodes to ids. find matches an episode by one named field and a bit
 * mask of statuses, and isDownloaded, isDownloading and removeDownload build on it. Everything
 * here needs LocalModel to be initialized first.
 */
package com.miravo.library.utility;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.miravo.library.LocalModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Podcast downloads through android.app.DownloadManager. Each started episode's JSON is kept with
 * its download id in SharedPreferences, under the episode's URL.
 */
public class PodcastDownloader {

	private static final String PREFERENCES = "podcast_downloads";
	private static final String ID = "id";
	private static final String EPISODE = "episode";
	/**
	 * The status constants are distinct bits (1, 2 and 4), so this mask matches a download that is
	 * pending, running or paused.
	 */
	private static final int DOWNLOADING = DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED;

	private static DownloadManager getDownloadManager() {
		try {General.Log.v();}catch(Exception e){}
		return (DownloadManager)LocalModel.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	private static SharedPreferences getPreferences() {
		try {General.Log.v();}catch(Exception e){}
		return LocalModel.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean startDownload(String title, JSONObject podcast, String url) {
		try {General.Log.v();}catch(Exception e){}
		try {
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(title);
			request.setDestinationInExternalFilesDir(LocalModel.getContext(), Environment.DIRECTORY_PODCASTS, uri.getLastPathSegment());
			long id = getDownloadManager().enqueue(request);
			// Stored as {"id":…,"episode":{…}} under the URL; starting the same URL again replaces
			// the entry.
			getPreferences().edit().putString(url, new JSONObject().put(ID, id).put(EPISODE, podcast).toString()).apply();
			return true;
		}
		catch (Exception e) {
			General.Log.v(e.toString());
			return false;
		}
	}

	public static long isDownloaded(String url, String key) {
		try {General.Log.v();}catch(Exception e){}
		// key is the name of the episode field compared with url; the result is -1 when no kept
		// download with that value has finished.
		return find(url, key, DownloadManager.STATUS_SUCCESSFUL);
	}

	public static long isDownloading(String url, String key) {
		try {General.Log.v();}catch(Exception e){}
		return find(url, key, DOWNLOADING);
	}

	public static Integer[] getDownloadProgress(long id) {
		try {General.Log.v();}catch(Exception e){}
		Cursor cursor = getDownloadManager().query(new DownloadManager.Query().setFilterById(id));
		try {
			cursor.moveToFirst();
			// Returns the total size first, then the bytes so far, as ints. The cursor must have a
			// row, so the id must still be known to DownloadManager.
			return new Integer[] { (int)cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)), (int)cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) };
		}
		finally {
			cursor.close();
		}
	}

	public static boolean removeDownload(String url, String key) {
		try {General.Log.v();}catch(Exception e){}
		// ~0 sets every bit, so it matches any status DownloadManager reports; an id it no longer
		// has gives status 0 and is not found.
		long id = find(url, key, ~0);
		// The preference entry is removed only when DownloadManager reports that it removed at
		// least one download.
		if (id == -1 || getDownloadManager().remove(id) == 0) {
			return false;
		}
		getPreferences().edit().remove(url).apply();
		return true;
	}

	// The kept episodes whose download has completed.
	public static List<JSONObject> getDownloadedPodcasts() {
		try {General.Log.v();}catch(Exception e){}
		List<JSONObject> downloaded = new ArrayList<JSONObject>();
		// The result follows the order in which the preferences map yields its values.
		for (JSONObject kept : getKept()) {
			if (getStatus(kept.optLong(ID)) == DownloadManager.STATUS_SUCCESSFUL) {
				downloaded.add(kept.optJSONObject(EPISODE));
			}
		}
		return downloaded;
	}

	// The download id of the kept episode whose field key equals url, when its status is one of
	// statuses; else -1.
	private static long find(String url, String key, int statuses) {
		try {General.Log.v();}catch(Exception e){}
		for (JSONObject kept : getKept()) {
			// The bit test lets one call match several statuses: RUNNING (2) & DOWNLOADING (7) is
			// 2, which is not zero.
			if (url != null && url.equals(General.getText(kept.optJSONObject(EPISODE), key)) && (getStatus(kept.optLong(ID)) & statuses) != 0) {
				return kept.optLong(ID);
			}
		}
		return -1;
	}

	private static List<JSONObject> getKept() {
		try {General.Log.v();}catch(Exception e){}
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (Object value : getPreferences().getAll().values()) {
			try {
				kept.add(new JSONObject((String)value));
			}
			catch (JSONException e) {}
		}
		return kept;
	}

	// The download's status, 0 when DownloadManager does not have it.
	private static int getStatus(long id) {
		try {General.Log.v();}catch(Exception e){}
		Cursor cursor = getDownloadManager().query(new DownloadManager.Query().setFilterById(id));
		try {
			// Zero is not a DownloadManager status, so it matches no mask that find is given.
			return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		}
		finally {
			cursor.close();
		}
	}
}
