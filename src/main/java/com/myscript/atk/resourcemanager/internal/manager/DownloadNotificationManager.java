/*
 * Shows one status-bar progress notification per Language while its download runs, driven by
 * DownloadListener callbacks. onDownloadStart gives the language a new notification id and an
 * ongoing indeterminate builder. Progress callbacks post the notification with a bar and a
 * percentage, an error turns it into a dismissable error notification, and success or cancel
 * remove it. Each callback first checks mLanguageNotifInfos, so callbacks for a language without a
 * prior onDownloadStart are ignored. mErrorLanguages marks languages currently showing an error,
 * so the next progress update restores the download look.
 */
package com.myscript.atk.resourcemanager.internal.manager;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;
import com.myscript.atk.resourcemanager.internal.bean.NotificationInfo;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.listener.DownloadListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadNotificationManager implements DownloadListener
{
  private static final boolean DBG = false;

  private static final String TAG = LogUtil.makeLogTag("DownloadNotificationManager");

  private final NotificationManager mNotificationManager;
  private final Map<Language, NotificationInfo> mLanguageNotifInfos;
  private final Context mContext;
  private final Set<Language> mErrorLanguages;
  /**
   * Incremented for each newly started language, so notification ids run 0, 1, 2 and so on and are
   * not reused after a notification is removed.
   */
  private int mNotificationIdCount;

  public DownloadNotificationManager(Context context)
  {
    super();

    mContext = context;
    mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    mLanguageNotifInfos = new ConcurrentHashMap<>();
    mErrorLanguages = new HashSet<>();
  }

  @Override
  public void onDownloadStart(Language language)
  {
    // A repeated start for a language that is still tracked keeps its existing id and builder.
    if (!mLanguageNotifInfos.containsKey(language))
    {
      mLanguageNotifInfos.put(language, new NotificationInfo(mNotificationIdCount++));

      createNotification(language);
    }
  }

  @Override
  public void onDownloadEachFileSuccess(Language language, long downloadId)
  {
    // do nothing
  }

  @Override
  public void onDownloadSuccess(Language language)
  {
    if (!mLanguageNotifInfos.containsKey(language))
    {
      return;
    }

    NotificationInfo notificationInfo = mLanguageNotifInfos.get(language);
    mNotificationManager.cancel(notificationInfo.getId());
    mLanguageNotifInfos.remove(language);
    // Clearing the error flag keeps an old error from affecting a later download of the same
    // language.
    mErrorLanguages.remove(language);
  }

  @Override
  public void onDownloadError(Language language, ResourceManagerThrowable throwable)
  {
    if (!mLanguageNotifInfos.containsKey(language))
    {
      return;
    }

    mErrorLanguages.add(language);

    updateNotification(language, throwable);
  }

  @Override
  public void onDownloadProgress(Language language, int max, int progress)
  {
    if (!mLanguageNotifInfos.containsKey(language))
    {
      return;
    }

    updateNotification(language, max, progress);
  }

  @Override
  public void onDownloadCanceled(Language language)
  {
    if (!mLanguageNotifInfos.containsKey(language))
    {
      return;
    }

    NotificationInfo notificationInfo = mLanguageNotifInfos.get(language);
    mNotificationManager.cancel(notificationInfo.getId());

    mLanguageNotifInfos.remove(language);
  }

  /**
   * Only configures the builder; nothing is posted until a progress update arrives with progress
   * above zero.
   */
  private void createNotification(Language language)
  {
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
    mBuilder.setContentTitle(language.getDisplayName());
    mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
    mBuilder.setProgress(0, 0, true);
    mBuilder.setOngoing(true);

    mLanguageNotifInfos.get(language).setNotification(mBuilder);
  }

  private void updateNotification(Language language, int max, int progress)
  {
    if (!mLanguageNotifInfos.containsKey(language))
    {
      return;
    }

    NotificationInfo notificationInfo = mLanguageNotifInfos.get(language);
    // show indeterminate progress if no max.
    final boolean indeterminate = max < 0;

    // not yet complete
    if (indeterminate || progress < max)
    {
      NotificationCompat.Builder notification = notificationInfo.getNotification();

      // Coming back from an error, restore the download icon, drop the error text and make the
      // notification ongoing again.
      if (mErrorLanguages.contains(language))
      {
        mErrorLanguages.remove(language);

        // delete previous error
        notification.setSmallIcon(android.R.drawable.stat_sys_download);
        notification.setContentText(null);

        notification.setOngoing(true);
      }

      notification.setProgress(max, progress, indeterminate);

      if (!indeterminate && progress > 0)
      {
        // Percentage rounded to a whole number: for example, progress 50 of max 200 gives 25 %.
        notification.setContentInfo(Math.round(((float) progress / (float) max) * 100) + " %");
      }

      // A zero progress report changes the builder but is not posted, so the notification first
      // appears at the first positive progress.
      if (progress > 0)
      {
        mNotificationManager.notify(notificationInfo.getId(), notification.build());
      }
    }
  }

  private void updateNotification(Language language, ResourceManagerThrowable throwable)
  {
    if (!mLanguageNotifInfos.containsKey(language))
    {
      return;
    }

    NotificationInfo notificationInfo = mLanguageNotifInfos.get(language);
    NotificationCompat.Builder notification = notificationInfo.getNotification();

    notification.setSmallIcon(android.R.drawable.stat_notify_error);
    notification.setContentText(throwable.getMessage());
    // Clears the last percentage so it does not show next to the error message.
    notification.setContentInfo(null);
    // set as cancellable the error notification
    notification.setOngoing(false);
    // Passing 0, 0 with indeterminate false removes the progress bar.
    notification.setProgress(0, 0, false);

    // The language stays tracked after an error, so later progress, success or cancel callbacks
    // still reach this notification.
    mNotificationManager.notify(notificationInfo.getId(), notification.build());
  }
}
