/*
 * Renders the home-screen memo widgets. A singleton Handler receives messages whose obj carries a
 * Context, whose arg1 is the widget id and whose data may hold a memo id. For each message it
 * loads the current account's memos, picks which memo the widget should show for that message
 * kind, builds RemoteViews from that memo's editor content and pushes them through
 * AppWidgetManager. It then records the widget-to-memo binding with WidgetIdMemoIdMatcher. The
 * context and manager live in shared fields, so setAppWidgetManager must be called before a
 * message is handled; the flip paths clear both fields afterwards, so the next message must supply
 * a Context again.
 */
package com.lge.qmemoplus.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoEditorFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoEditorContent;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.data.DesignUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.qmemoplus.weather.WeatherConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The private constructor uses Handler's no-argument form, so messages run on the looper of the
 * thread that first calls getInstance.
 */
public class QMemoAppWidgetHandler extends Handler {
    private static final String TAG = QMemoAppWidgetHandler.class.getSimpleName();

    private static QMemoAppWidgetHandler sInstance = null;
    /**
     * Replaced whenever a message carries a Context, kept otherwise, and set to null after each
     * flip.
     */
    private Context mContext;
    /**
     * Every render path dereferences this, so it must be set through setAppWidgetManager before
     * messages arrive; flips set it back to null.
     */
    private AppWidgetManager mAppWidgetManager;
    /**
     * Method names that RemoteViews invokes by reflection on the target image and divider views
     * through setInt.
     */
    private static final String METHOD_SET_ALPHA = "setAlpha";
    private static final String METHOD_SET_COLOR_FILTER = "setColorFilter";
    private static final String METHOD_SET_BACKGROUND_COLOR = "setBackgroundColor";

    /**
     * Upper bound on how many sub-contents of one memo are sent to the flip view.
     */
    private static final int LIMIT_DATA_OBJECT_COUNT = 100;
    /**
     * Character cap used twice: on the running total of text across sub-contents in
     * setRemoteViewBundle, and on each single text item in buildBundleFor.
     */
    private static final int LIMIT_TEXT_LENGTH = 10000;

    // Update all widgets on widget update
    public static final int UPDATE_ALL_WIDGET_ON_UPDATE = 0;
    // Widget is flipped up
    public static final int FLIP_WIDGET_UP = 1;
    // Widget is flipped down
    public static final int FLIP_WIDGET_DOWN = 2;
    // Update all widgets to the latest memo
    public static final int UPDATE_ALL_WIDGET_LATEST_MEMO = 4;
    // Message by memo delete
    public static final int ACTION_MEMO_DELETE = 5;
    // Gets message when a new memo is added
    public static final int ACTION_MEMO_UPDATE_NEW = 6;
    // Message by memo move from archive
    public static final int ACTION_MEMO_MOVE_FROM_ARCHIVE= 7;
    // Message by memo move
    public static final int ACTION_MEMO_MOVE_TO_ARCHIVE = 8;
    // Message by account change
    public static final int ACTION_ACCOUNT_CHANGE = 9;
    // Message by any memo update
    public static final int ACTION_MEMO_UPDATE = 3;
    // Message by widget setting update
    public static final int ACTION_WIDGET_SETTING_CHANGE = 10;


    private QMemoAppWidgetHandler() {}

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot create
     * two handlers.
     */
    public static synchronized QMemoAppWidgetHandler getInstance() {
        if (sInstance == null) {
            sInstance = new QMemoAppWidgetHandler();
        }
        return sInstance;
    }

    /**
     * Returns true when a context is available, whether newly supplied or left over from an
     * earlier message; an obj that is not a Context leaves the previous value in place.
     */
    private boolean storeContext(Object obj) {
        if (obj != null && obj instanceof Context) {
            mContext = (Context) obj;
        }
        return mContext != null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!storeContext(msg.obj)) {
            return;
        }
        // Nothing is rendered while storage is unavailable, so widgets keep their previous views.
        if (!StorageUtils.isAvailableStorage()) {
            return;
        }
        // The first entry of this list is what the "latest memo" cases bind to.
        List<Memo> memos = getMemoList();
        final int size = memos.size();
        int widgetId = msg.arg1;
        long memo_id = -1;
        // getData lazily creates an empty Bundle when none was set, so a message without MEMO_ID
        // yields 0 here rather than -1.
        if (msg.getData() != null) {
            memo_id = msg.getData().getLong("MEMO_ID") ;
        }
        Log.d(TAG, ":handleMessage:" + msg.what + " widgetId " + widgetId + " memoId " + memo_id + " length " + size);

        // An empty list shows the empty view whatever the message kind, and the widget's binding
        // is reset to -1.
        if (size <= 0) {
            updateAppWidgetEmptyRemoteView(widgetId);
            return;
        }
        Memo memo = memos.get(0);
        switch (msg.what) {
            // A widget bound to a memo keeps showing it if that memo is still listed; otherwise
            // updateWidgetWithMemoId falls back to the first memo.
            case UPDATE_ALL_WIDGET_ON_UPDATE: {
                long widgetMemoId = WidgetIdMemoIdMatcher.getMemoId(mContext, widgetId);
                if (widgetMemoId == -1) {
                    updateAppWidgetRemoteView(widgetId, memo);
                } else {
                    updateWidgetWithMemoId(memos, widgetId, widgetMemoId);
                }
                break;
            }
            case ACTION_MEMO_UPDATE_NEW: {
                int clickedWidgetId = msg.getData().getInt("CLICKED_WIDGET_ID");
                updateNewMemo(clickedWidgetId, memos, widgetId, memo_id, memo);
                break;
            }
            case FLIP_WIDGET_UP: {
                flipUpWidget(memos, widgetId, memo_id);
                break;
            }
            case FLIP_WIDGET_DOWN: {
                flipDownWidget(memos, widgetId, memo_id);
                break;
            }
            // Only widgets with no bound memo (-1) pick up the first memo; bound widgets keep
            // their view untouched.
            case ACTION_MEMO_MOVE_FROM_ARCHIVE: {
                long curWMemoId = WidgetIdMemoIdMatcher.getMemoId(mContext, widgetId);
                if (curWMemoId == -1) {
                    updateAppWidgetRemoteView(widgetId, memo);
                }
                break;
            }

            // Uses the memo id from the message, not the widget's stored binding, and falls back
            // to the first memo when that id is not listed.
            case ACTION_MEMO_UPDATE:
            case ACTION_WIDGET_SETTING_CHANGE:
                updateWidgetWithMemoId(memos, widgetId, memo_id);
                break;
            case ACTION_MEMO_DELETE:
            case ACTION_MEMO_MOVE_TO_ARCHIVE:
            case UPDATE_ALL_WIDGET_LATEST_MEMO:
                // Bind the widget to the latest memo.
                updateAppWidgetRemoteView(widgetId, memo);
                break;
            // Shows the empty view even though the new account's list was non-empty at this point.
            case ACTION_ACCOUNT_CHANGE:
                updateAppWidgetEmptyRemoteView(widgetId);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * Unbound widgets jump to the first memo. A bound widget switches to memo_id only when it is
     * the one whose new-memo button was pressed. Example: widgets 5 and 7 both bound, clicked id
     * 7, so only widget 7 changes and widget 5 keeps its memo.
     */
    private void updateNewMemo(int clickedWidgetId, List<Memo> memos, int widgetId, long memo_id, Memo memo) {
        long curWMemoId = WidgetIdMemoIdMatcher.getMemoId(mContext, widgetId);
        Log.d(TAG, "clickedWidgetId : " + clickedWidgetId +
                "curWMemoId " + curWMemoId);
        if (curWMemoId == -1) {
            updateAppWidgetRemoteView(widgetId, memo);
        } else if (clickedWidgetId != -1 && clickedWidgetId == widgetId) {
            updateWidgetWithMemoId(memos, widgetId, memo_id);
        }
    }

    /**
     * Moves to the previous list entry (i - 1) and wraps from index 0 to the last one. For size 4
     * with the memo at index 0, it shows index 3. With a single memo nothing is redrawn. An id not
     * in the list shows index 0.
     */
    private void flipDownWidget(List<Memo> memos, int widgetId, long memo_id) {
        final int size = memos.size();
        if (size == 1) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < size && size > 1; i++) {
            Memo m = memos.get(i);
            if (m.getId() == memo_id) {
                found = true;
                Memo newm = null;
                if (i > 0) {
                    newm = memos.get(i - 1);
                } else {
                    Log.d(TAG, ":onflip:nomore:goto " + (size - 1) + ":");
                    newm = memos.get(size - 1);
                }
                flipWidget(widgetId, newm, FLIP_WIDGET_DOWN);
                break;
            }
        }
        if (!found) {
            flipWidget(widgetId, memos.get(0), FLIP_WIDGET_DOWN);
        }
        // Clearing both fields means a later message without a Context is dropped by storeContext,
        // and the manager must be set again before the next update.
        mAppWidgetManager = null;
        mContext = null;
    }

    /**
     * Moves to the next list entry (i + 1) and wraps from the last index to 0. For size 3 with the
     * memo at index 2, it shows index 0. An unknown id shows index 0, and a single memo causes no
     * redraw.
     */
    private void flipUpWidget(List<Memo> memos, int widgetId, long memo_id) {
        final int size = memos.size();
        if (size == 1) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < size && size > 1; i++) {
            Memo m = memos.get(i);
            if (m.getId() == memo_id) {
                found = true;
                Memo newm = null;
                if (i < size - 1) {
                    newm = memos.get(i + 1);
                } else {
                    Log.d(TAG, ":onflip:nomore:goto 0:");
                    newm = memos.get(0);
                }
                flipWidget(widgetId, newm, FLIP_WIDGET_UP);
                break;
            }
        }
        if (!found) {
            flipWidget(widgetId, memos.get(0), FLIP_WIDGET_UP);
        }
        mAppWidgetManager = null;
        mContext = null;
    }

    /**
     * Pushes the views before recording the binding, so the stored memo id always matches what the
     * flip produced.
     */
    private void flipWidget(int widgetId, Memo newMemo, int flipDirection) {
        RemoteViews rv = getUpdatedRemoteViews(widgetId, newMemo, flipDirection);
        mAppWidgetManager.updateAppWidget(widgetId, rv);
        WidgetIdMemoIdMatcher.setMemoId(mContext, widgetId, newMemo.getId());
    }

    /**
     * Linear search by id. An id of -1 or 0, or any id absent from the list, renders the first
     * memo instead.
     */
    private void updateWidgetWithMemoId(List<Memo> memos, int widgetId, long memo_id) {
        final int size = memos.size();
        for (int i = 0; i < size; i++) {
            Memo m = memos.get(i);
            if (m.getId() == memo_id) {
                updateAppWidgetRemoteView(widgetId, memos.get(i));
                return;
            }
        }
        updateAppWidgetRemoteView(widgetId, memos.get(0));
    }

    private void updateAppWidgetEmptyRemoteView(int widgetId) {
        RemoteViews rv = getEmptyRemoteView(widgetId);
        mAppWidgetManager.updateAppWidget(widgetId, rv);
        // -1 is the unbound marker that the ON_UPDATE, MOVE_FROM_ARCHIVE and UPDATE_NEW cases test
        // for.
        WidgetIdMemoIdMatcher.setMemoId(mContext, widgetId, -1);
    }

    private void updateAppWidgetRemoteView(int widgetId, Memo memo) {
        Log.d(TAG, "updateAppWidgetRemoteView " +
                "widgetId" + widgetId +
                "memo.getId()" + memo.getId());
        RemoteViews rv = getUpdatedRemoteViews(widgetId, memo);
        mAppWidgetManager.updateAppWidget(widgetId, rv);
        WidgetIdMemoIdMatcher.setMemoId(mContext, widgetId, memo.getId());
    }

    /**
     * Queried once per message in handleMessage and again by updateBackground for every view
     * built.
     */
    private List<Memo> getMemoList() {
        MemoFacade memoFacade = new MemoFacade(mContext);
        return memoFacade.getMemos(AccountManager.getAccount(), 0);
    }


    private int getEmptyViewId() {
        return R.id.emptyView;
    }

    /**
     * Shows only the empty placeholder and title. Colors come from the widget preferences, with
     * the app's default memo color as fallback.
     */
    private RemoteViews getEmptyRemoteView(int widgetId) {
        int viewId = getEmptyViewId();
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout);
        views.setViewVisibility(viewId, View.VISIBLE);
        views.setViewVisibility(R.id.flipView, View.GONE);
        views.setViewVisibility(R.id.textview_edittime, View.GONE);
        views.setViewVisibility(R.id.textview_edittime_bk, View.GONE);
        int defaultColor = MemoColorManager.instance(mContext).getMemoDefaultColor();
        int paperColor = WidgetPreferenceUtils.getDetailWidgetBGColor(mContext, widgetId, defaultColor);
        int textColor = QMemoPlusAppWidgetUtils.calculateDetailWidgetTextColor(mContext, widgetId);
        // The stored alpha is a fraction scaled to the 0..255 range that setAlpha takes. With no
        // preference it defaults to 0.0, giving 0; a value of 0.5 gives 127 after the cast
        // truncates 127.5.
        int paperAlpha = (int) (WidgetPreferenceUtils.getDetailWidgetBGAlpha(mContext, widgetId, 0.0f) * 255);
        setRemoteViewForTitle(views, textColor);
        updateBackground(views, paperColor, paperAlpha);
        views.setViewVisibility(R.id.location, View.GONE);
        views.setViewVisibility(R.id.reminder, View.GONE);
        views.setViewVisibility(R.id.weather, View.GONE);
        views.setViewVisibility(R.id.browser, View.GONE);
        // -1 tells the settings intent that no memo is shown.
        setOnClickPendingIntentOnTitle(widgetId, views, -1);
        views.setOnClickPendingIntent(viewId, QMemoPlusAppWidgetUtils.buildNewMemoIntent(mContext, widgetId));
        // The empty path sends true for this flag, while the memo path sends false.
        views.setBoolean(R.id.flipView, "setInfoFinished", true);
        return views;
    }

    private RemoteViews getUpdatedRemoteViews(int widgetId, Memo memo) {
        return getUpdatedRemoteViews(widgetId, memo, QMemoFlipView.FLIP_NODIR);
    }

    /**
     * When the memo has no editor content, the returned views carry only the visibility toggles
     * and title click intents: no colors, background, flip data or detail click.
     */
    private RemoteViews getUpdatedRemoteViews(int widgetId, Memo memo, int flipDirection) {
        final RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout);
        views.setViewVisibility(getEmptyViewId(), View.GONE);
        views.setViewVisibility(R.id.flipView, View.VISIBLE);
        views.setViewVisibility(R.id.textview_edittime, View.VISIBLE);
        long memoId = memo.getId();
        MemoEditorFacade memoEditorFacade = new MemoEditorFacade(mContext);
        MemoEditorContent memoEditorContent = memoEditorFacade.getMemoEditorContent(memoId);
        setOnClickPendingIntentOnTitle(widgetId, views, memoId);
        if (memoEditorContent != null) {
            int defaultColor = memoEditorContent.getPaperColor();
            int paperColor = WidgetPreferenceUtils.getDetailWidgetBGColor(mContext, widgetId, defaultColor);
            int textColor = QMemoPlusAppWidgetUtils.calculateDetailWidgetTextColor(mContext, widgetId);
            int paperAlpha = (int) (WidgetPreferenceUtils.getDetailWidgetBGAlpha(mContext, widgetId, 0.0f) * 255);
            setRemoteViewForTitle(views, textColor);
            updateBackground(views, paperColor, paperAlpha);
            // RemoteViews replays actions in the order they were added. The flip view therefore
            // gets "initiate" and its metadata first, then the sub-content bundles, and finally
            // the flip direction and the finished flag.
            setRemoteViewForFlipView(views, memoEditorContent, widgetId, textColor);
            views.setOnClickPendingIntent(R.id.flipView, buildDetailIntent(mContext, memoId));
            setRemoteViewBundle(memo, memoEditorContent, views);
            views.setInt(R.id.flipView, "setFlipDirection", flipDirection);
            views.setBoolean(R.id.flipView, "setInfoFinished", false);
        }
        return views;
    }

    /**
     * Sends either one thumbnail bundle or a series of sub-content bundles. A memo with a draw
     * image is shown as a thumbnail from "images". When it also has no preview image and no text,
     * the file name of its first stored path is used from "drawings" instead.
     */
    private RemoteViews setRemoteViewBundle(Memo memo, MemoEditorContent memoEditorContent, RemoteViews views) {
        long memoId = memo.getId();
        String drawImage = memo.getDrawImage();
        ArrayList<MemoEditorSubContent> list = memoEditorContent.getSubContents();
        views.setInt(R.id.flipView, "setMemoPaddingStart", 0);
        views.setInt(R.id.flipView, "setMemoPaddingEnd", 0);
        if (!TextUtils.isEmpty(drawImage)) {
            views.setInt(R.id.flipView, "setMemoPaddingTop", 0);
            String fileName = drawImage;
            String dir = "images";
            if (TextUtils.isEmpty(memo.getPreviewImage()) && !memo.hasTextContents()) {
                MemoFacade facade = new MemoFacade(mContext);
                List<MemoPath> memoPaths = facade.loadMemoPaths(memo.getId());
                if (memoPaths != null && !memoPaths.isEmpty()) {
                    fileName = memoPaths.get(0).getFileName();
                    dir = "drawings";
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL);
            bundle.putLong("MEMOID", memoId);
            bundle.putString("DATAPATH", FileUtils.getDataAbsolutePath(mContext, memoId, 0));
            bundle.putString("FILENAME", fileName);
            bundle.putParcelable("URI", getAttachedFileUri(memo.getId(), fileName, dir));
            views.setBundle(R.id.flipView, "addSubContent", bundle);
        } else {
            // Text layouts get the standard top padding, while the thumbnail path above uses 0.
            views.setInt(R.id.flipView, "setMemoPaddingTop", DimenUtils.getQViewLayoutPadding(mContext));
            int len = Math.min(LIMIT_DATA_OBJECT_COUNT, list.size());
            int totalLength = 0;
            boolean done = false;
            // Items without text (null desc) do not count toward the total. Example: descs of
            // 6000, 3000 and 2500 characters reach 11500 at the third item, so newLen = 10000 -
            // 9000 = 1000. The third text is cut to 1000 characters and three bundles are sent.
            for (int i = 0; i < len && !done; i++) {
                MemoEditorSubContent subContent = list.get(i);
                String desc = subContent.getDesc();
                if (desc != null) {
                    totalLength += desc.length();
                    if (totalLength > LIMIT_TEXT_LENGTH) {
                        int newLen = LIMIT_TEXT_LENGTH - (totalLength - desc.length());
                        String newDesc = desc.substring(0, newLen);
                        // The sub-content object is shortened in place before buildBundleFor reads
                        // it, so its bundle carries the cut text.
                        subContent.setDesc(newDesc);
                        done = true;
                    }
                }
                views.setBundle(R.id.flipView, "addSubContent", buildBundleFor(memoId, subContent));
            }
        }
        return views;
    }

    private void setRemoteViewForFlipView(RemoteViews views, MemoEditorContent memoEditorContent, int widgetId, int textColor) {
        views.setBoolean(R.id.flipView, "initiate", true);
        views.setInt(R.id.flipView, "setAppwidgetId", widgetId);
        views.setInt(R.id.flipView, "setDeviceWidth", memoEditorContent.getDeviceWidth());
        views.setInt(R.id.flipView, "setPaperColor", memoEditorContent.getPaperColor());
        // Unlike the background alpha, this fraction defaults to 1.0 and is passed to the flip
        // view unscaled as a float.
        views.setFloat(R.id.flipView, "setPaperAlpha", WidgetPreferenceUtils.getDetailWidgetBGAlpha(mContext, widgetId, 1.0f));
        views.setLong(R.id.flipView, "setMemoId", memoEditorContent.getMemoId());
        setMetainfo(views, memoEditorContent, textColor);
    }

    /**
     * Both edit-time text views get the same string, but only one is made visible. Bright text
     * selects the plain view and white icons; dark text selects the _bk variants. The weather icon
     * is tinted with the text color itself.
     */
    private void setMetainfo(RemoteViews rv, MemoEditorContent memo, int textColor) {
        String createdTimeString = DateTimeUtils.getCreatedTimeString(mContext, memo.getCreatedTime());
        rv.setTextViewText(R.id.textview_edittime, createdTimeString);
        rv.setTextViewText(R.id.textview_edittime_bk, createdTimeString);
        boolean isTextBright = DesignUtils.isBrightness(textColor);
        if (isTextBright) {
            rv.setViewVisibility(R.id.textview_edittime, View.VISIBLE);
            rv.setViewVisibility(R.id.textview_edittime_bk, View.GONE);
            rv.setImageViewResource(R.id.browser, R.drawable.appwidget_browser_white);
            rv.setImageViewResource(R.id.reminder, R.drawable.ic_w_s_alarm);
            rv.setImageViewResource(R.id.location, R.drawable.ic_w_s_place);
        } else {
            rv.setViewVisibility(R.id.textview_edittime, View.GONE);
            rv.setViewVisibility(R.id.textview_edittime_bk, View.VISIBLE);
            rv.setImageViewResource(R.id.browser, R.drawable.ic_s_browser);
            rv.setImageViewResource(R.id.reminder, R.drawable.ic_w_s_alarm_bk);
            rv.setImageViewResource(R.id.location, R.drawable.ic_w_s_place_bk);
        }
        if (memo.hasLocation()) {
            rv.setViewVisibility(R.id.location, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.location, View.GONE);
        }
        if (memo.hasReminder()) {
            rv.setViewVisibility(R.id.reminder, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.reminder, View.GONE);
        }
        if (TextUtils.isEmpty(memo.getWeather())) {
            rv.setViewVisibility(R.id.weather, View.GONE);
        } else {
            rv.setViewVisibility(R.id.weather, View.VISIBLE);
            rv.setImageViewResource(R.id.weather,
                    WeatherConstant.getWeatherIconResource(mContext, memo.getWeather()));
            rv.setInt(R.id.weather, METHOD_SET_COLOR_FILTER, textColor);
        }
        if (memo.hasBrowserUrl()) {
            rv.setViewVisibility(R.id.browser, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.browser, View.GONE);
        }
    }

    /**
     * The same four title controls are wired on both the empty and memo layouts; memoId reaches
     * only the settings intent.
     */
    private void setOnClickPendingIntentOnTitle(int widgetId, RemoteViews views, long memoId) {
        views.setOnClickPendingIntent(R.id.widget_title_text, QMemoPlusAppWidgetUtils.buildTitleIntent(mContext));
        views.setOnClickPendingIntent(R.id.widget_title_text_bk, QMemoPlusAppWidgetUtils.buildTitleIntent(mContext));
        views.setOnClickPendingIntent(R.id.widget_new_memo, QMemoPlusAppWidgetUtils.buildNewMemoIntent(mContext, widgetId));
        views.setOnClickPendingIntent(R.id.widget_setting, QMemoPlusAppWidgetUtils.buildAppWidgetSetting(mContext, widgetId, memoId));
    }

    /**
     * Every bundle carries type, order, memo id, data path and y position. Text and checkbox items
     * add text, checked state and HTML parsed by QHtml. Image, audio and video items add file URIs
     * from their own directories, and unsupported items add only their size. Other types get the
     * common keys alone.
     */
    private Bundle buildBundleFor(long memoId, MemoEditorSubContent subContent) {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", subContent.getType());
        bundle.putInt("ORDER", subContent.getOrder());
        bundle.putLong("MEMOID", subContent.getMemoId());
        bundle.putString("DATAPATH", FileUtils.getDataAbsolutePath(mContext, memoId, 0));
        bundle.putInt("Y_COOR", subContent.getY());
        switch (subContent.getType()) {
            case DataConstant.MemoObject.OBJECT_TYPE_TEXT:
            case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX:
                String desc = subContent.getDesc();
                // Per-item cap, applied independently of the running total in setRemoteViewBundle;
                // a null desc passes through to both DESC and fromHtml unchanged.
                if (desc != null && desc.length() > LIMIT_TEXT_LENGTH) {
                    desc = desc.substring(0, LIMIT_TEXT_LENGTH);
                }
                bundle.putString("DESC", desc);
                bundle.putInt("CHECKED", subContent.getChecked());
                bundle.putCharSequence("HTML", QHtml.fromHtml(desc));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
                bundle.putString("FILENAME", subContent.getFileName());
                bundle.putInt("WIDTH", subContent.getWidth());
                bundle.putInt("HEIGHT", subContent.getHeight());
                bundle.putInt("ROTATION", subContent.getRotation());
                bundle.putInt("ALIGNMENT", subContent.getAlignment());
                bundle.putParcelable("URI", getAttachedFileUri(memoId, subContent.getFileName(), "images"));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
                bundle.putString("FILENAME", subContent.getFileName());
                bundle.putString("DESC", subContent.getDesc());
                bundle.putString("DESCRAW", subContent.getDescRaw());
                bundle.putParcelable("URI", getAttachedFileUri(memoId, subContent.getFileName(), "audios"));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_UNSUPPORTVIEW:
                bundle.putInt("WIDTH", subContent.getWidth());
                bundle.putInt("HEIGHT", subContent.getHeight());
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                bundle.putString("FILENAME", subContent.getFileName());
                bundle.putParcelable("URI", getAttachedFileUri(memoId, subContent.getFileName(), "videos"));
                break;
            default:
                break;
        }
        return bundle;
    }

    /**
     * Returns null when no path is resolved or the file does not exist, so the bundle then carries
     * a null URI. Otherwise it builds a FileProvider content Uri and grants read access to the
     * three launcher packages named in the code. Those packages host the widget and must open the
     * file from their own process.
     */
    private Uri getAttachedFileUri(long memoId, String fileName, String dir) {
        String filePath = FileUtils.getAbsolutePath(mContext, memoId, dir, fileName, 0);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        Uri uri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.lge.files.qmemoplus.fileprovider", file);
        mContext.grantUriPermission("com.lge.launcher2", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.lge.launcher3", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.lge.secondlauncher", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    public void setAppWidgetManager(AppWidgetManager appWidgetManager) {
        this.mAppWidgetManager = appWidgetManager;
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so the memo_id extra is
     * always the one for the memo now shown.
     */
    private PendingIntent buildDetailIntent(Context context, long memoId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        intent.putExtra("memo_id", memoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, intent.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The brightness of the computed text color selects light or dark variants for the title
     * buttons, divider color, title text and empty-state text.
     */
    private void setRemoteViewForTitle(RemoteViews views, final int textColor) {
        boolean isTextBright = DesignUtils.isBrightness(textColor);
        if (isTextBright) {
            views.setImageViewResource(R.id.widget_new_memo, R.drawable.appwidget_w_add_button);
            views.setImageViewResource(R.id.widget_setting, R.drawable.appwidget_w_setting_button);
            views.setInt(R.id.title_divider, METHOD_SET_BACKGROUND_COLOR, mContext.getResources().getColor(R.color.widget_title_divider));
            views.setViewVisibility(R.id.widget_title_text, View.VISIBLE);
            views.setViewVisibility(R.id.widget_title_text_bk, View.GONE);
            views.setViewVisibility(R.id.widget_empty_text, View.VISIBLE);
            views.setViewVisibility(R.id.widget_empty_text_bk, View.GONE);
        } else {
            views.setImageViewResource(R.id.widget_new_memo, R.drawable.appwidget_add_button);
            views.setImageViewResource(R.id.widget_setting, R.drawable.appwidget_setting_button);
            views.setInt(R.id.title_divider, METHOD_SET_BACKGROUND_COLOR, mContext.getResources().getColor(R.color.widget_title_divider_dark));
            views.setViewVisibility(R.id.widget_title_text, View.GONE);
            views.setViewVisibility(R.id.widget_title_text_bk, View.VISIBLE);
            views.setViewVisibility(R.id.widget_empty_text, View.GONE);
            views.setViewVisibility(R.id.widget_empty_text_bk, View.VISIBLE);
        }
    }

    /**
     * Queries the memo list again, independently of the caller. With no memos a single rounded
     * background is shown. Otherwise separate top and bottom pieces are shown, each tinted with
     * paperColor and faded by paperAlpha. An account change with memos therefore gets the empty
     * layout with split backgrounds.
     */
    private void updateBackground(RemoteViews views, final int paperColor, final int paperAlpha) {
        List<Memo> memos = getMemoList();
        int size = memos.size();
        if (size <= 0) {
            views.setViewVisibility(R.id.widget_round_bg, View.VISIBLE);
            views.setImageViewResource(R.id.widget_round_bg, R.drawable.widget_bg);
            views.setInt(R.id.widget_round_bg, METHOD_SET_COLOR_FILTER, paperColor);
            views.setInt(R.id.widget_round_bg, METHOD_SET_ALPHA, paperAlpha);
            views.setViewVisibility(R.id.widget_top_bg, View.GONE);
            views.setViewVisibility(R.id.widget_bottom_bg, View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_round_bg, View.GONE);
            views.setViewVisibility(R.id.widget_top_bg, View.VISIBLE);
            views.setImageViewResource(R.id.widget_top_bg, R.drawable.widget_top_bg);
            views.setInt(R.id.widget_top_bg, METHOD_SET_COLOR_FILTER, paperColor);
            views.setInt(R.id.widget_top_bg, METHOD_SET_ALPHA, paperAlpha);
            views.setViewVisibility(R.id.widget_bottom_bg, View.VISIBLE);
            views.setImageViewResource(R.id.widget_bottom_bg, R.drawable.widget_bottom_bg);
            views.setInt(R.id.widget_bottom_bg, METHOD_SET_COLOR_FILTER, paperColor);
            views.setInt(R.id.widget_bottom_bg, METHOD_SET_ALPHA, paperAlpha);
        }
    }
}
