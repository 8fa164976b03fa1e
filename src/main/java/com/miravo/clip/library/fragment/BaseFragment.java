/*
 * Plays one podcast episode at a time for the whole app: the player and its episode's title and
 * subtitle are static, so every fragment shares them. onPlayPodcast saves the progress of the
 * episode playing before, releases that player, and starts the new one from a finished download or
 * from its URL. The percent played is kept in SharedPreferences under a title-and-subtitle key
 * that LibraryFragment reads back.
 */
package com.miravo.clip.library.fragment;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.miravo.clip.library.R;
import com.miravo.clip.library.activity.MainActivity;
import com.miravo.library.LocalModel;
import com.miravo.library.utility.General;
import com.miravo.library.utility.PodcastDownloader;

/**
 * A fragment that plays podcast episodes, with one MediaPlayer for the whole app.
 */
public class BaseFragment extends Fragment {

	/**
	 * Null until the first play; each later play releases the player and replaces it.
	 */
	private static MediaPlayer sPlayer = null;
	private static String sPlayerTitle = null;
	private static String sPlayerSubtitle = null;
	private boolean mPodcastShowSubscribed = false;

	// Whether the show that the fragment has open is subscribed.
	public void setPodcastShowSubscribed(boolean subscribed) {
		try {General.Log.v();}catch(Exception e){}
		mPodcastShowSubscribed = subscribed;
	}

	public void onPlayPodcast(String category, String feedCode, String title, String subtitle, String description, String image, String pubDate, String url) {
		try {General.Log.v();}catch(Exception e){}
		// The old episode's progress is read before release, because a released player no longer
		// reports its position.
		if (sPlayer != null) {
			storePodcastProgress();
			sPlayer.release();
		}
		sPlayer = new MediaPlayer();
		sPlayerTitle = title;
		sPlayerSubtitle = subtitle;
		sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				try {General.Log.v();}catch(Exception e){}
				player.start();
			}
		});
		sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				try {General.Log.v();}catch(Exception e){}
				storePodcastProgress();
			}
		});
		try {
			// A downloaded episode plays from its file.
			long id = PodcastDownloader.isDownloaded(url, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_URL");
			if (id != -1) {
				sPlayer.setDataSource(getActivity(), ((DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id));
			}
			else {
				sPlayer.setDataSource(url);
			}
			// Prepares off the main thread; the prepared listener set above starts playback once
			// the player is ready.
			sPlayer.prepareAsync();
		}
		catch (Exception e) {
			General.Log.v(e.toString());
			((MainActivity)getActivity()).onGeneralErrorDialog(getString(R.string.general_oops_title), getString(R.string.general_oops_message));
		}
	}

	// Stores the played percentage of the player's episode by its title and subtitle.
	private static void storePodcastProgress() {
		try {General.Log.v();}catch(Exception e){}
		try {
			// An integer percent: 240000 ms played of a 600000 ms episode stores 40. A zero
			// duration throws, lands in the catch and stores nothing.
			int progress = sPlayer.getCurrentPosition() * 100 / sPlayer.getDuration();
			getProgressPreferences().edit().putString(getProgressKey(sPlayerTitle, sPlayerSubtitle), String.valueOf(progress)).apply();
		}
		catch (Exception e) {
			// The player never got ready: nothing was played.
		}
	}

	static SharedPreferences getProgressPreferences() {
		try {General.Log.v();}catch(Exception e){}
		return LocalModel.getContext().getSharedPreferences("podcast_progress", Context.MODE_PRIVATE);
	}

	static String getProgressKey(String title, String subtitle) {
		try {General.Log.v();}catch(Exception e){}
		// A newline joins the two, so Episode 1 and sub 1 give Episode 1, a newline, then sub 1; a
		// null part appears as the text null.
		return title + "\n" + subtitle;
	}
}
