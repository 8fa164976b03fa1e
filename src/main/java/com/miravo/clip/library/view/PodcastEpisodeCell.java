/*
 * Shows one podcast episode, read from a JSONObject, as a list row with play and download
 * controls. It uses either a downloads layout, which adds a thumbnail and category, or a show
 * layout. setLayout binds each episode: it resets the row, copies the episode fields, fills text
 * and colours, then runs configurePlay and configureDownload. The download button's tag records
 * its state: null means neither downloaded nor downloading. While a download runs, a Timer-driven
 * DownloadProgressTask polls progress into the bar, then posts configureDownload back to the view
 * when the download ends. formatDuration turns the duration and any cached progress percentage
 * into the duration label.
 */
package com.miravo.clip.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miravo.clip.library.R;
import com.miravo.clip.library.activity.MainActivity;
import com.miravo.clip.library.fragment.BaseFragment;
import com.miravo.clip.library.fragment.LibraryFragment;
import com.miravo.library.LocalModel;
import com.miravo.library.utility.General;
import com.miravo.library.utility.IImageDownloaderCallback;
import com.miravo.library.utility.PodcastDownloader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements the image callback so the shared image manager can consult this cell before it shows
 * the downloaded thumbnail.
 */
public class PodcastEpisodeCell extends RelativeLayout implements IImageDownloaderCallback
{
   /**
    * Size in pixels requested from the shared image manager for the thumbnail, which only the
    * downloads layout has.
    */
   public static final int PODCAST_EPISODE_IMAGE_HEIGHT = 360;
   public static final int PODCAST_EPISODE_IMAGE_WIDTH  = 360;

   /**
    * Fixed at construction: it picks the layout, and mThumbnail and mCategory are looked up only
    * when it is true, so every use of those two is guarded by this flag.
    */
   private boolean mDownloadsView         = false;
   private boolean mEvenPosition          = false;

   /**
    * Holds the description's line limit as inflated, so resetView and toggleExtras can restore it;
    * Integer.MAX_VALUE means the layout set no limit, and toggleExtras then never changes it.
    */
   private int     mDescriptionMaxLines   = Integer.MAX_VALUE;

   private ImageView    mThumbnail        = null;
   private ProgressBar  mDurationBar      = null;

   private RelativeLayout mContent        = null;

   private TextView mCategory             = null;
   private TextView mTitle                = null;
   private TextView mSubtitle             = null;
   private TextView mDescription          = null;
   private TextView mPlay                 = null;
   private TextView mDownload             = null;
   private TextView mDuration             = null;

   private View     mExtras               = null;

   /**
    * One Timer per cell; setCurrentlyDownloading cancels and replaces it on each call.
    */
   private Timer    mDownloadTimer        = null;

   private BaseFragment mFragment         = null;
   /**
    * Cast to MainActivity to show dialogs, so the cell must be built with a MainActivity context
    * for those paths to work.
    */
   Context              context           = null;

   /**
    * The episode currently bound; the String fields below are copied from it in setLayout and read
    * by click listeners at click time.
    */
   private JSONObject mPodcast            = null;

   /**
    * A null background means alternating row colours; a null text colour lets each download state
    * choose its own default.
    */
   private String     mBackgroundColor    = null;
   private String     mTextColor          = null;

   private String mPodcastCategory        = null;
   private String mPodcastFeedCode        = null;
   private String mPodcastTitle           = null;
   private String mPodcastSubtitle        = null;
   private String mPodcastDescription     = null;
   private String mPodcastImage           = null;
   private String mPodcastPubDate         = null;
   private String mPodcastURL             = null;

   /**
    * The layout is inflated once here; the row shows no episode, and getID returns null, until
    * setLayout is called.
    */
   public PodcastEpisodeCell(Context context, BaseFragment fragment, boolean downloadsView)
   {
      super(context);

      this.context    = context;
      mFragment       = fragment;
      mDownloadsView  = downloadsView;

      configureView(context);
   }

   /**
    * Both layouts must provide content, title, sub_title, description, extras, play, download,
    * duration_progress_bar and duration, or the calls below fail on a null view; the downloads
    * layout must also provide thumbnail and category.
    */
   private void configureView(Context context)
   {
      try { General.Log.v(); } catch (Exception ex) { }

      if (mDownloadsView)
      {
         LayoutInflater.from(context).inflate(R.layout.podcast_episode_download_cell, this);

         mThumbnail = (ImageView) findViewById(R.id.thumbnail);

         mCategory = (TextView) findViewById(R.id.category);
         mCategory.setTypeface(LocalModel.getTypeface());
      }
      else
      {
         LayoutInflater.from(context).inflate(R.layout.podcast_episode_show_cell, this);
      }

      mContent = (RelativeLayout) findViewById(R.id.content);

      mTitle = (TextView) findViewById(R.id.title);
      mSubtitle = (TextView) findViewById(R.id.sub_title);

      mDescription = (TextView) findViewById(R.id.description);
      mDescription.setTypeface(LocalModel.getTypeface());
      // Captured before anything changes the line limit, so this is the layout's own value.
      mDescriptionMaxLines = mDescription.getMaxLines();

      mExtras = findViewById(R.id.extras);

      mPlay = (TextView) findViewById(R.id.play);
      mPlay.setTypeface(LocalModel.getClipAppTypeface());
      // Play and download show glyphs from the app icon typeface, so their sizes set the icon
      // sizes.
      mPlay.setTextSize(40);

      mDownload = (TextView) findViewById(R.id.download);
      mDownload.setTypeface(LocalModel.getClipAppTypeface());
      mDownload.setTextSize(30);

      mDurationBar = (ProgressBar) findViewById(R.id.duration_progress_bar);

      mDuration = (TextView) findViewById(R.id.duration);
      mDuration.setTypeface(LocalModel.getTypeface());
   }

   /**
    * Returns the row to its default state so a reused cell carries nothing over from its last
    * episode: extras collapsed, description limit restored, controls visible, progress zero.
    * configurePlay and configureDownload then hide what does not apply.
    */
   public void resetView()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      mTitle.setTypeface(LocalModel.getTypeface());
      mSubtitle.setTypeface(LocalModel.getTypeface());

      mDescription.setMaxLines(mDescriptionMaxLines);

      mExtras.setVisibility(View.GONE);

      mPlay.setVisibility(View.VISIBLE);

      mDownload.setVisibility(View.VISIBLE);

      mDurationBar.setVisibility(View.VISIBLE);
      mDurationBar.setMax(0);
      mDurationBar.setProgress(0);
   }

   public void setLayout(JSONObject podcast, boolean evenPosition, String backgroundColor, String textColor)
   {
      try { General.Log.v(); } catch (Exception ex) { }

      // Runs first so typeface, extras and progress left by a previous episode are cleared before
      // the new one is drawn.
      resetView();

      mPodcast = podcast;

      // Each field is read by its key; only the description also passes through General.cleanText.
      mPodcastCategory = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.FEED_CATEGORY");
      mPodcastFeedCode = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.FEED_CODE");
      mPodcastTitle = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_TITLE");
      mPodcastSubtitle = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_SUBTITLE");
      mPodcastDescription = General.cleanText(General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_DESCRIPTION"));
      mPodcastImage = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_IMAGE");
      mPodcastPubDate = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_PUB_DATE");
      mPodcastURL = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_URL");

      if (mDownloadsView)
      {
         // Passing this as the callback makes the image manager call onShouldImageBeShown for the
         // thumbnail.
         LocalModel.getSharedImageManager().download(mPodcastImage, PODCAST_EPISODE_IMAGE_WIDTH, PODCAST_EPISODE_IMAGE_HEIGHT, mThumbnail, null, this);

         mCategory.setText(mPodcastCategory);
         mCategory.setSelected(true);
      }

      mTitle.setText(mPodcastTitle);
      // The title stays unselected while collapsed; toggleExtras selects it when the extras open.
      mTitle.setSelected(false);

      mSubtitle.setText(mPodcastSubtitle);
      mSubtitle.setSelected(true);

      mDescription.setText(mPodcastDescription);
      mDescription.setSelected(true);

      String podcastDuration = General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_DURATION");
      // Cached progress is looked up by title and subtitle, not URL, and is passed to
      // formatDuration as a percentage string.
      String podcastProgress = LibraryFragment.getCachedPodcastProgress(General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_TITLE"), General.getText(mPodcast, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_SUBTITLE"));

      mDuration.setText(formatDuration(podcastDuration, podcastProgress));
      mDuration.setSelected(true);

      mEvenPosition = evenPosition;
      mBackgroundColor = backgroundColor;
      // Text colour is applied before configureDownload, because the download states replace it
      // with their own default when mTextColor is null.
      setBackgroundColor();

      mTextColor = textColor;
      setTextColor(mTextColor);

      configurePlay();
      configureDownload();
   }

   /**
    * Hides play when there is no URL; otherwise a click marks the show subscribed and hands every
    * episode field to the fragment, read at click time, so a rebound cell plays its current
    * episode.
    */
   private void configurePlay()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      if (TextUtils.isEmpty(mPodcastURL))
      {
         mPlay.setVisibility(View.GONE);
      }
      else
      {
         mPlay.setText(getResources().getString(R.string.icon_play_3));

         mPlay.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               try { General.Log.v(); } catch (Exception ex) { }

               mFragment.setPodcastShowSubscribed(true);
               mFragment.onPlayPodcast(mPodcastCategory, mPodcastFeedCode, mPodcastTitle, mPodcastSubtitle, mPodcastDescription, mPodcastImage, mPodcastPubDate, mPodcastURL);
            }
         });
      }
   }

   /**
    * Downloads need a URL, a remote setting string that Boolean.parseBoolean reads as true (null
    * or anything else gives false), and API 21 or later. Downloaded status is checked before
    * downloading status. This method also runs after a start, after a removal and when polling
    * ends, to redraw the current state.
    */
   private void configureDownload()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      if (!TextUtils.isEmpty(mPodcastURL) && Boolean.parseBoolean(LocalModel.getMAMSAppPodcastsEpisodeDownloadsAllowed()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
      {
         if (PodcastDownloader.isDownloaded(mPodcastURL, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_URL") != -1)
         {
            setAlreadyDownloaded();
         }
         else if (PodcastDownloader.isDownloading(mPodcastURL, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_URL") != -1)
         {
            setCurrentlyDownloading();
         }
         else
         {
            setNotDownloaded();
         }

         mDownload.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               try { General.Log.v(); } catch (Exception ex) { }

               // A null tag means the episode is neither downloaded nor downloading
               if (mDownload.getTag() == null)
               {
                  mFragment.setPodcastShowSubscribed(true);

                  if (PodcastDownloader.startDownload(mPodcastTitle, mPodcast, mPodcastURL))
                  {
                     // Rerunning the setup finds the new download in progress and starts progress
                     // polling.
                     configureDownload();
                  }
                  else
                  {
                     ((MainActivity) context).onGeneralErrorDialog(getResources().getString(R.string.general_oops_title), getResources().getString(R.string.general_oops_message));
                  }
               }
               else if (PodcastDownloader.isDownloaded(mPodcastURL, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_URL") != -1)
               {
                  ((MainActivity) context).onGeneralDialog(false,
                                                           null,
                                                           getResources().getString(R.string.general_warning_delete_downloaded_podcast),
                                                           String.format(getResources().getString(R.string.general_warning_delete_downloaded_podcast_message), mPodcastTitle),
                                                           null,
                                                           getResources().getString(R.string.action_delete),
                                                           true,
                                                           true,
                                                           new OnClickListener()
                                                           {
                                                              @Override
                                                              public void onClick(View view)
                                                              {
                                                                 try { General.Log.v(); } catch (Exception ex) { }

                                                                 removeDownload();
                                                              }
                                                           },
                                                           getResources().getString(R.string.action_cancel),
                                                           new OnClickListener()
                                                           {
                                                              @Override
                                                              public void onClick(View view)
                                                              {
                                                                 try { General.Log.v(); } catch (Exception ex) { }

                                                              }
                                                           });
               }
               else
               {
                  // A non-null tag that is not a finished download means the episode is
                  // downloading, and a tap calls removeDownload with no dialog.
                  removeDownload();
               }
            }
         });

         // Tapping the progress bar acts exactly like tapping the download button.
         mDurationBar.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               mDownload.performClick();
            }
         });

      }
      else
      {
         // With no URL both controls are removed; with a URL but downloads unavailable they are
         // INVISIBLE, keeping their space in the row.
         mDownload.setVisibility((TextUtils.isEmpty(mPodcastURL)) ? View.GONE : View.INVISIBLE);
         mDurationBar.setVisibility((TextUtils.isEmpty(mPodcastURL)) ? View.GONE : View.INVISIBLE);
      }
   }

   /**
    * The null tag is the marker the download click handler checks. Without an explicit text colour
    * this restores dark gray, undoing the black a downloaded state may have set.
    */
   private void setNotDownloaded()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      mDownload.setText(getResources().getString(R.string.icon_download));
      mDownload.setTag(null);
      mDurationBar.setMax(0);
      mDurationBar.setProgress(0);

      mTitle.setTypeface(LocalModel.getTypeface());
      mSubtitle.setTypeface(LocalModel.getTypeface());

      if (mTextColor == null)
      {
         setTextColor(null);
      }
   }

   private void setCurrentlyDownloading()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      mDownload.setText(getResources().getString(R.string.icon_close_2));
      // Any non-null tag marks a non-idle state; the value 2 itself is not read here.
      mDownload.setTag(2);

      // Delay 0 starts polling progress at once. The cell polls on one Timer, so a refill cancels
      // the polling that an earlier fill started.
      if (mDownloadTimer != null)
      {
         mDownloadTimer.cancel();
      }
      mDownloadTimer = new Timer();
      mDownloadTimer.schedule(new DownloadProgressTask(mDownloadTimer), 0);

      mTitle.setTypeface(LocalModel.getTypeface());
      mSubtitle.setTypeface(LocalModel.getTypeface());

      if (mTextColor == null)
      {
         setTextColor(null);
      }
   }

   /**
    * View.GONE is used only as a non-null tag. The bar is set to 100 of 100 to show completion,
    * the title turns bold, the subtitle is bold only in the show layout, and text turns black when
    * no explicit colour is set.
    */
   private void setAlreadyDownloaded()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      mDownload.setText(getResources().getString(R.string.icon_delete));
      mDownload.setTag(View.GONE);
      mDurationBar.setMax(100);
      mDurationBar.setProgress(100);

      mTitle.setTypeface(LocalModel.getTypefaceBold());
      mSubtitle.setTypeface((mDownloadsView) ? LocalModel.getTypeface() : LocalModel.getTypefaceBold());

      if (mTextColor == null)
      {
         setTextColor(getResources().getString(R.color.color_black));
      }
   }

   /**
    * On success the row is reconfigured, now usually as not downloaded; on failure the generic
    * error dialog is shown and the row is left as it was.
    */
   private void removeDownload()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      if (PodcastDownloader.removeDownload(mPodcastURL, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_URL"))
      {
         configureDownload();
      }
      else
      {
         ((MainActivity) context).onGeneralErrorDialog(getResources().getString(R.string.general_oops_title), getResources().getString(R.string.general_oops_message));
      }
   }

   /**
    * Keeps the Timer it runs on so each tick reschedules on that same Timer; once
    * setCurrentlyDownloading has cancelled it, scheduling throws IllegalStateException, the catch
    * below absorbs it, and that chain stops.
    */
   private class DownloadProgressTask extends TimerTask
   {
      private final Timer mTimer;

      DownloadProgressTask(Timer timer)
      {
         mTimer = timer;
      }

      @Override
      public void run()
      {
         try { General.Log.v(); } catch (Exception ex) { }

         try
         {
            long id = PodcastDownloader.isDownloading(mPodcastURL, "com.miravo.clip.library.adapter.PodcastAdapter.EPISODE_URL");

            if (id != -1)
            {
               // The first element is used as the bar's maximum and the second as its progress.
               Integer[] bytes = PodcastDownloader.getDownloadProgress(id);
               mDurationBar.setMax(bytes[0]);
               mDurationBar.setProgress(bytes[1]);

               // Each tick schedules the next one 250 ms later on the same Timer. Polling stops
               // once isDownloading returns -1, when the Timer is cancelled, or when an exception
               // is thrown.
               mTimer.schedule(new DownloadProgressTask(mTimer), 250);
            }
            else
            {
               // The download has ended: the Timer's thread ends, and the row shows the new state.
               mTimer.cancel();
               // configureDownload touches views, so it is posted to run on the view's thread
               // rather than the Timer's thread.
               post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     try { General.Log.v(); } catch (Exception ex) { }

                     configureDownload();
                  }
               });
            }
         }
         catch (Exception ex) { }
      }
   }

   // Formats an "[HH:][mm:]ss" duration for display, or the time left when a progress percentage is known
   private String formatDuration(String duration, String progress)
   {
      try { General.Log.v(); } catch (Exception ex) { }

      String display = new String();
      int progressLeft = 0;
      long progressMinutesLeft = 0;
      long progressSecondsLeft = 0;

      try
      {
         if (!TextUtils.isEmpty(duration))
         {
            // The pattern follows the number of colon parts: one gives "ss", two "mm:ss", three
            // "HH:mm:ss".
            String pattern = "ss";
            String[] splitDuration = duration.split(":");

            if (splitDuration.length > 1)
            {
               pattern = String.format("%s:%s", "mm", pattern);
            }

            if (splitDuration.length > 2)
            {
               pattern = String.format("%s:%s", "HH", pattern);
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat.parse(duration));

            if (!TextUtils.isEmpty(progress))
            {
               // Total length in milliseconds from the parts. For "4:07" with progress "50":
               // 247000 ms, then 247000/100 = 2470, times 50 = 123500 ms played, leaving 123500
               // ms, which is 2 minutes, so the result is "2m left".
               long progressTime = TimeUnit.SECONDS.toMillis(Long.valueOf(splitDuration[splitDuration.length - 1]));

               if (splitDuration.length > 2)
               {
                  progressTime += TimeUnit.HOURS.toMillis(Long.valueOf(splitDuration[0]));
               }

               if (splitDuration.length > 1)
               {
                  progressTime += TimeUnit.MINUTES.toMillis(Long.valueOf(splitDuration[(splitDuration.length > 2) ? 1 : 0]));
               }

               progressLeft = ((int) (progressTime / 100)) * Integer.valueOf(progress);
               progressMinutesLeft = TimeUnit.MILLISECONDS.toMinutes(progressTime - progressLeft);
               progressSecondsLeft = TimeUnit.MILLISECONDS.toSeconds(progressTime - progressLeft);
            }

            // A zero hour is dropped, and the minute is zero-padded only after an hour. "1:05:30"
            // gives "1:05:30", "4:07" gives "4:07", and "45" gives "45".
            String hour = String.valueOf(cal.get(Calendar.HOUR));

            if (hour.equals("0"))
            {
               hour = "";
            }

            display += hour;

            String minute = String.valueOf(cal.get(Calendar.MINUTE));

            if (minute.equals("0") && TextUtils.isEmpty(hour))
            {
               minute = "";
            }

            if ((minute.length() == 1) && !TextUtils.isEmpty(hour))
            {
               minute = String.format("0%s", minute);
            }

            if (!TextUtils.isEmpty(hour))
            {
               display += String.format(":%s", minute);
            }
            else
            {
               display += minute;
            }

            String second = String.valueOf(cal.get(Calendar.SECOND));

            // Seconds are padded whenever a minute is shown, so "4:7" is displayed as "4:07".
            if ((second.length() == 1) && !TextUtils.isEmpty(minute))
            {
               second = String.format("0%s", second);
            }

            if (!TextUtils.isEmpty(minute))
            {
               display += String.format(":%s", second);
            }
            else
            {
               display += second;
            }

            try
            {
               // Only a display with no colon parses, such as a seconds-only value; a zero like
               // "0" becomes empty so nothing is shown, and colon forms throw and are ignored.
               if (Integer.valueOf(display) <= 0)
               {
                  display = new String();
               }
            }
            catch (Exception ex) { }

            // The time left replaces the duration only when both exist. Seconds are used when
            // under a minute remains: "45" at 50% leaves 22500 ms, giving "22s left". At 100% both
            // counts are zero and the full duration stays.
            if (!TextUtils.isEmpty(display) && !TextUtils.isEmpty(progress))
            {
               if (progressMinutesLeft > 0)
               {
                  display = String.format("%sm left", progressMinutesLeft);
               }
               else if (progressSecondsLeft > 0)
               {
                  display = String.format("%ss left", progressSecondsLeft);
               }
            }
         }
      }
      catch (Exception ex)
      {
         // Every statement that can throw runs before display gets any text, so a bad duration or
         // progress string yields an empty label.
         try { General.Log.v(ex.toString()); } catch (Exception e) { }
      }

      return display;
   }

   /**
    * Returns true when the extras are now visible. The description expands to 10 lines only when
    * the layout set its own limit.
    */
   public boolean toggleExtras()
   {
      boolean showing = false;

      try { General.Log.v(); } catch (Exception ex) { }

      if (mExtras.getVisibility() == View.VISIBLE)
      {
         mExtras.setVisibility(View.GONE);
         mTitle.setSelected(false);

         if (mDescriptionMaxLines != Integer.MAX_VALUE)
         {
            mDescription.setMaxLines(mDescriptionMaxLines);
         }
      }
      else
      {
         mExtras.setVisibility(View.VISIBLE);
         mTitle.setSelected(true);

         if (mDescriptionMaxLines != Integer.MAX_VALUE)
         {
            mDescription.setMaxLines(10);
         }

         showing = true;
      }

      return showing;
   }

   /**
    * An explicit colour must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
    * even rows get very light gray and odd rows white.
    */
   private void setBackgroundColor()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      if (mBackgroundColor != null)
      {
         mContent.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mBackgroundColor)));
      }
      else
      {
         if (mEvenPosition)
         {
            mContent.setBackgroundResource(R.color.color_very_light_gray);
         }
         else
         {
            mContent.setBackgroundResource(R.color.color_white);
         }
      }
   }

   /**
    * A null colour falls back to the dark gray resource read as a string, so that resource must
    * also parse. The category label exists only in the downloads layout.
    */
   private void setTextColor(String textColor)
   {
      try { General.Log.v(); } catch (Exception ex) { }

      if (textColor == null)
      {
         textColor = getResources().getString(R.color.color_dark_gray);
      }

      if (mDownloadsView)
      {
         mCategory.setTextColor(Color.parseColor(textColor));
      }

      mTitle.setTextColor(Color.parseColor(textColor));
      mSubtitle.setTextColor(Color.parseColor(textColor));
      mDescription.setTextColor(Color.parseColor(textColor));
      mPlay.setTextColor(Color.parseColor(textColor));
      mDownload.setTextColor(Color.parseColor(textColor));
      mDuration.setTextColor(Color.parseColor(textColor));
   }

   /**
    * The ID is the hash of title, subtitle and URL joined together, and is null if any of them is
    * missing; episodes with the same three values get the same ID.
    */
   public String getID()
   {
      try { General.Log.v(); } catch (Exception ex) { }

      String id = null;

      if ((mPodcastTitle != null) && (mPodcastSubtitle != null) && (mPodcastURL != null))
      {
         id = String.valueOf(String.format("%s%s%s", mPodcastTitle, mPodcastSubtitle, mPodcastURL).hashCode());
      }

      return id;
   }

   /**
    * Puts a gray background behind the thumbnail and returns true for every image, so every image
    * is shown.
    */
   @Override
   public boolean onShouldImageBeShown(ImageView imageView)
   {
      try { General.Log.v(); } catch (Exception ex) { }

      imageView.setBackgroundResource(R.color.color_gray);

      return true;
   }

   /**
    * The cell takes no action here; the thumbnail view was already handed to the image manager in
    * setLayout.
    */
   @Override
   public void onImageCached(Uri uri, Bitmap bitmap)
   {
   }
}
