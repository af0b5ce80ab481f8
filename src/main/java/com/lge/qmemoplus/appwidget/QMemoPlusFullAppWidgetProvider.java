/*
 * Keeps a home-panel app widget showing a preview image of one chosen memo, or a plain splash
 * layout when there is none. onReceive stores the context, widget manager and preferences in
 * fields. It then turns memo-delete, memo-update and home-panel broadcasts into a reset or an
 * update message on mHomePanelHandler. The handler runs after onReceive returns and first checks
 * that widgets exist. On reset it deletes the preview file; on update it checks the stored memo
 * id, the memo and the preview JPEG before rebuilding every widget with buildLayout. updateEmpty
 * and onUpdate draw the layout without a preview.
 */
package com.lge.qmemoplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.ui.editor.PanelUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;

public class QMemoPlusFullAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = QMemoPlusFullAppWidgetProvider.class.getSimpleName();
    private static final int MSG_RESET = 0x00;
    private static final int MSG_UPDATE = 0x01;

    /**
     * Set on every onReceive call and read later by mHomePanelHandler, which refuses to work while
     * the context or manager is still null.
     */
    private Context mContext;
    private AppWidgetManager mAppWidgetManager;
    private PreferenceManager mPreferenceManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
        mPreferenceManager = new PreferenceManager(context.getApplicationContext());

        String action = intent.getAction();
        Log.i(TAG, "Full appwidget onReceive:" + action);

        // Current panel memo id, compared with the ids each broadcast carries; the final branch
        // treats -1 as no memo attached.
        long memoId = PanelUtils.getPanelId(mContext);
        if ("com.lge.qmemoplus.action.MEMO_DELETE".equals(action)) {
            long[] memoIds = intent.getLongArrayExtra("memo_id_list");

            if (containPanelMemo(memoIds, memoId)) {
                Log.d(TAG, "Full[onReceive]: panel memo deleted");
                // Removing pending messages of the same kind before sending collapses bursts, so
                // several deletes arriving before the handler runs queue only one reset.
                mHomePanelHandler.removeMessages(MSG_RESET);
                mHomePanelHandler.sendMessage(mHomePanelHandler.obtainMessage(MSG_RESET));
            }
        } else if ("com.lge.qmemoplus.action.MEMO_UPDATE".equals(action)
                || "com.lge.qmemoplus.action.MEMO_UPDATE_NEW".equals(action)) {
            // A missing extra gives -1, which only matches when the panel id is also -1.
            long updatedId = intent.getLongExtra("memo_id", -1);

            if (updatedId == memoId) {
                Log.d(TAG, "Full[onReceive]: panel memo updated");
                mHomePanelHandler.removeMessages(MSG_UPDATE);
                mHomePanelHandler.sendMessage(mHomePanelHandler.obtainMessage(MSG_UPDATE));
            }
        } else if ("com.lge.qmemoplus.action.ACTION_UPDATE_HOMEPANEL".equals(action)) {
            long updatedId = intent.getLongExtra("memo_id", -1);
            Log.d(TAG, "memo id:" + updatedId);
            // Resets when the broadcast carries no id or names another memo: with panel memo 7, an
            // extra of 9 resets and an extra of 7 does nothing.
            if (updatedId == -1 || updatedId != memoId) {
                mHomePanelHandler.removeMessages(MSG_RESET);
                mHomePanelHandler.sendMessage(mHomePanelHandler.obtainMessage(MSG_RESET));
            }
        } else {
            // Any other action, including the standard widget update that super.onReceive already
            // routed to onUpdate, refreshes from current state. It resets with no panel memo;
            // otherwise it queues an update that can replace the empty layout onUpdate drew.
            if (memoId == -1) {
                mHomePanelHandler.removeMessages(MSG_RESET);
                mHomePanelHandler.sendMessage(mHomePanelHandler.obtainMessage(MSG_RESET));
            } else {
                mHomePanelHandler.removeMessages(MSG_UPDATE);
                mHomePanelHandler.sendMessage(mHomePanelHandler.obtainMessage(MSG_UPDATE));
            }
        }
    }

    /**
     * Linear scan that returns true on the first id equal to panelId; the array is iterated
     * directly, so it must be non-null.
     */
    private boolean containPanelMemo(long[] list, long panelId) {
        for (long item : list) {
            if (item == panelId)
                return true;
        }
        return false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(TAG, "Full appwidget onUpdate:");

        // Each widget gets the no-preview layout here; a preview only appears after a handler
        // update message.
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews views = buildLayout(context, appWidgetIds[i], null);

            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * A null or empty path forces the no-preview state. Any other path only acts as a flag, since
     * the preview file is located again through FileUtils.
     */
    private RemoteViews buildLayout(Context context, int widgetId, String path) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_full_layout);
        views.setOnClickPendingIntent(R.id.widget_layout_memo, QMemoPlusAppWidgetUtils.buildFullWidgetIntent(context, widgetId));

        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.homepanel_text_padding_left);
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.qmemo_homepanel_splash_01);
        // The splash is scaled to the device's short side in portrait and its long side in
        // landscape, keeping aspect ratio: a 720x480 source with pw 1080 gives scale 1.5 and a
        // 1080x720 bitmap.
        int pw = DeviceInfoUtils.getRealDeviceMinSize(context);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pw = DeviceInfoUtils.getRealDeviceMaxSize(context);
        }
        float scale = (float) pw / (float) src.getWidth();
        int destHeight = (int) (src.getHeight() * scale);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, pw, destHeight, true);
        views.setImageViewBitmap(R.id.homepanel_splash, scaledBitmap);

        views.setViewPadding(R.id.homepanel_text_appname, padding
                ,res.getDimensionPixelSize(R.dimen.homepanel_appname_text_padding_top), 0, 0);
        views.setViewPadding(R.id.homepanel_text_display, padding
                ,res.getDimensionPixelSize(R.dimen.homepanel_text_padding_top), 0, 0);

        if (path == null  || path.length() <= 0)  {
            views.setUri(R.id.widget_layout_memo, "setDrawUri", null);
            views.setViewVisibility(R.id.image_layout, View.GONE);
        } else {
            // Uses mContext rather than the context argument; the handler sets mContext before it
            // passes a path here.
            File file = new File(FileUtils.getHomePanelPreviewAbsoluteName(context) + ".jpg");
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.lge.files.qmemoplus.fileprovider", file);
                // Read permission on the content URI is granted to three fixed packages so they
                // can open the file the widget view is pointed at.
                mContext.grantUriPermission("com.lge.launcher2", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.grantUriPermission("com.lge.launcher3", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.grantUriPermission("com.lge.secondlauncher", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // setDrawUri is invoked by name on the memo view when the host applies these
                // views; the null variants clear it and hide the image layout.
                views.setUri(R.id.widget_layout_memo, "setDrawUri", uri);
                views.setViewVisibility(R.id.image_layout, View.VISIBLE);
            } else {
                views.setUri(R.id.widget_layout_memo, "setDrawUri", null);
                views.setViewVisibility(R.id.image_layout, View.GONE);
            }
        }
        // The initiate property is set to true on every build, with or without a preview.
        views.setBoolean(R.id.widget_layout_memo, "initiate", true);
        return views;
    }

    private Handler mHomePanelHandler = new android.os.Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mContext == null || mAppWidgetManager == null) {
                Log.w(TAG, "handleMessage::mContext is null");
                return false;
            }

            ComponentName cn = new ComponentName(mContext, QMemoPlusFullAppWidgetProvider.class);
            int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(cn);
            // With no widget of this provider placed, nothing is drawn and the preview file is not
            // deleted.
            if (appWidgetIds.length == 0) {
                Log.d(TAG, "handleMessage::no widget, no update");
                return false;
            }
            String filePath = FileUtils.getHomePanelPreviewAbsoluteName(mContext);
            File homeFile = new File(filePath + ".jpg");

            if (msg.what == MSG_RESET) {
                // The deletion result is only logged; widgets are emptied whether or not the file
                // went away.
                boolean isDeleted = FileUtils.deleteFileAvoidEBUSY(homeFile);
                Log.d(TAG, "handleMessage::MSG_RESET:" + appWidgetIds.length + " " + isDeleted);
                updateEmpty(appWidgetIds);
            } else if (msg.what == MSG_UPDATE) {
                // The stored memo id is read at handling time, so it reflects the preference value
                // then rather than the id compared in onReceive.
                long memoId = mPreferenceManager.getData("HOME_PANEL_MEMO_ID", -1L);
                Log.d(TAG, "handleMessage::MSG_UPDATE:" + appWidgetIds.length + " " + memoId);
                // Three checks fall back to the empty layout: no stored id, a memo that no longer
                // loads, and a missing preview JPEG.
                if (memoId == -1) {
                    updateEmpty(appWidgetIds);
                    return false;
                }

                MemoFacade facade = new MemoFacade(mContext);
                if (facade.loadMemo(memoId) == null) {
                    Log.d(TAG, "handleMessage::MSG_UPDATE:memo is null");
                    updateEmpty(appWidgetIds);
                    return false;
                }

                String path = filePath + ".jpg";
                if (!homeFile.exists()) {
                    Log.d(TAG, "handleMessage::MSG_UPDATE:homeFile not exists");
                    updateEmpty(appWidgetIds);
                    return false;
                }

                // Only when all checks pass is every widget rebuilt with the preview path.
                for (int i = 0; i < appWidgetIds.length; i++) {
                    mAppWidgetManager.updateAppWidget(appWidgetIds[i],
                            buildLayout(mContext, appWidgetIds[i], path));
                }
            }
            return true;
        }
    });

    /**
     * Draws the splash-only layout on each given widget; needs mContext and mAppWidgetManager set,
     * as the handler checks first.
     */
    private void updateEmpty(int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            mAppWidgetManager.updateAppWidget(appWidgetIds[i], buildLayout(mContext, appWidgetIds[i], null));
        }
    }
}
