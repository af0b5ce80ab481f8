/*
 * Shows one memo as a vertical stack of object views, loads them from the memoObject table (or
 * temp_memoObject in viewer mode) in orderNum order, and writes them back in one transaction of
 * inserts, updates and deletes. Each child carries tags for its row id, its load-time order and a
 * dirty flag. The overridden addView and removeView variants keep those tags current and queue the
 * ids of removed rows for deletion. Guide-driven adds, moves and deletes and pastes go through an
 * operation manager so undo and redo can replay them. loadMemo posts to a handler that runs
 * loadDB, which reads the memo id, font size, width, undo manager and touch manager, so the
 * setters for these must run before it.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.ui.editor.ClipBoardManager;
import com.lge.qmemoplus.ui.editor.QVerticalScrollView;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.OnToolbarSelectListener;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.QEditText;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.ui.editor.text.TextToolbar;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.highlight.HighlightManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.cache.ImageCache;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

@RemoteViews.RemoteView
public class QViewLayout extends LinearLayout implements QGuideLayout.OnGuideEventListener, OnUndoRedoListener,
        QActionModeCallback.OnCopyAllListener, QEditText.OnPasteListener, QRootViewGetter, OnToolbarSelectListener {

    /**
     * Logger with format-style and view-aware debug calls; saveDB chains emptyLine onto its last
     * call.
     */
    private QViewLayoutLogger mLog;
    private static final String LOG_TAG = QViewLayout.class.getSimpleName();
    private UndoRedoManager mUndoRedoManager;
    /**
     * Row ids of children removed since the last save. decommission adds to it, commission takes
     * an id back out when that view returns (for example through undo), and saveDB deletes every
     * listed row and then empties the set.
     */
    private HashSet<Long> mRecycleSet = new HashSet<Long>();
    private QGuideLayout mQGuideLayout;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Memo whose rows loadDB reads and saveDB binds into every insert and update; set through
     * setCurrentMemoInfo.
     */
    private long mMemoId;
    private int mMemoWidth;
    private int mMemoFontSize;
    private OnCheckboxListener mOnCheckboxListener;
    private OnChildListener mOnChildLongClickListener;
    /**
     * Selects the temp_memoObject table instead of memoObject when loading.
     */
    private boolean mIsViewerMode;
    private QVerticalScrollView mVScrollView;
    private TouchManager mTouchManager;
    private RelativeLayout mParentLayout;
    public InputMethodManager mImm;
    public SharedPreferences mPrefs;
    /**
     * Assigned only when doRequestFocusOnText writes the focusFlag preference.
     */
    public SharedPreferences.Editor mPrefsEditor;
    private HighlightManager mHighlighterManager;
    /**
     * Stored by setOnLayoutChangeListener and called only from onSizeChanged, not registered with
     * the framework's layout-change mechanism.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener;
    /**
     * Source codes passed to loadDB: a shared memo gets focus on its last text child, and an empty
     * memo from the database gets one blank text view.
     */
    public static final int MSG_MEMO_FROM_SHARE = 0;
    public static final int MSG_MEMO_FROM_DB = 1;
    /**
     * Created with the constructing thread's looper, so loads and keyboard hides posted through it
     * run later on that thread.
     */
    private Handler mLoadHandler = new LoadHandler(this);
    private OperationManager mOperationManager;

    /**
     * The fourteen value columns are in the same order as in INSERT_SQL, so a child's onBind fills
     * positions 1 to 14 of either statement; the trailing _id placeholder is only in the update.
     */
    private static final String UPDATE_SQL = "UPDATE memoObject SET memoId=?,orderNum=?,type=?,driveId=?,isChecked=?,fileName=?,x=?,y=?,width=?,height=?,alignment=?,angle=?,desc=?,descRaw=? WHERE _id=?;";
    private static final String INSERT_SQL = "INSERT INTO memoObject(memoId,orderNum,type,driveId,isChecked,fileName,x,y,width,height,alignment,angle,desc,descRaw) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    private static final String DELETE_SQL = "DELETE FROM memoObject WHERE _id=?;";

    /**
     * Each constructor hands off to initialize once the superclass is built.
     */
    public QViewLayout(Context context) {
        super(context);

        initialize(context);
    }

    public QViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public QViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    /**
     * Forwards the manager to the operation manager, so operations run through this layout land on
     * the same undo stack the caller holds.
     */
    public void setUndoRedoManager(UndoRedoManager manager) {
        mUndoRedoManager = manager;
        mOperationManager.setUndoRedoManager(mUndoRedoManager);
    }

    public UndoRedoManager getUndoRedoManager() {
        return mUndoRedoManager;
    }

    /**
     * Clears the shared image loader cache first, then lets each image and video child release its
     * own resources; the children stay attached.
     */
    public void clearBitmapCache() {
        // release cache
        mImageLoader.clearCache();
        disposeChildren();
    }

    private void initialize(Context context) {
        mContext = context;
        // Preferences read by doRequestFocusOnText for the insertFlag and focusFlag switches.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Set empty padding at top of layout
        setPaddingRelative(0, DimenUtils.getQViewLayoutPadding(mContext), 0, getPaddingBottom());

        // initiate ImageCache
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(context, "");
        imageCacheParams.memCacheSize = 7;
        imageCacheParams.compressFormat = Bitmap.CompressFormat.PNG;
        // One loader, shared with image and video children through setViewSpec and with the view
        // builder in loadDB.
        mImageLoader = new ImageLoader(context);
        mImageLoader.addImageCache(imageCacheParams);

        // initiate logger
        mLog = new QViewLayoutLogger(LOG_TAG);

        // initiate operation manager
        mOperationManager = new OperationManager(this);
        // After an undo or redo finishes, brings the keyboard back for a focused text child
        // through restoreSoftInput.
        mOperationManager.setOperationListener(new OperationManager.OperationListener() {
            @Override
            public void onFinishUndoRedo() {
                QViewLayout.this.restoreSoftInput();
            }
        });

        mImm = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        mHighlighterManager = new HighlightManager();
    }

    public void setTouchManager(TouchManager manager) {
        mTouchManager = manager;

        mOperationManager.setTouchManager(mTouchManager);
    }

    public TouchManager getTouchManager() {
        return mTouchManager;
    }

    public void setViewerMode(boolean isViewerMode) {
        mIsViewerMode = isViewerMode;
    }

    /**
     * Builds child views from the memo's rows, then pads and fixes up the tail: a whitespace-only
     * trailing text gets blank lines, a shared memo focuses its last text, and landscape adds a
     * bottom spacer.
     */
    public void loadDB(int msgFrom) {
        mLog.d("[START] LOADING MEMO %d =========", mMemoId);

        // Transitions are off during the bulk add so children do not animate in one by one. They
        // are turned back on at the end and on the early return for an empty memo.
        setLayoutTransition(null);

        // Rows of type 6 are excluded by the query and rows come back sorted by orderNum, so
        // children are added in ascending order.
        String tempTable = mIsViewerMode ? "temp_memoObject" : "memoObject";

        // Objects of type 6 are not loaded into this layout
        Cursor cursor = DatabaseHelper.getInstance(mContext).getReadableDatabase().query(
                tempTable,
                null,
                "memoId=? AND type<>?",
                new String[] {
                        String.valueOf(mMemoId), String.valueOf(6)
                },
                null, null,
                "orderNum ASC");

        if (cursor == null) {
            return;
        }

        View view = null;
        View lastInsertedView = null;

        QViewBuilder builder = new QViewBuilder(mContext, mMemoFontSize, mMemoWidth, mImageLoader,
                mUndoRedoManager, mTouchManager);

        // A shared memo with zero rows falls through the loop without adding anything and then
        // gets its text line from addEmptyTextView.
        try {
            // A memo loaded from the DB could have no data
            if (msgFrom == MSG_MEMO_FROM_DB && cursor.getCount() < 1) {
                // There is no data and no view in this layout at this moment
                // , just add a empty textview
                view = builder.getQView(DataConstant.MemoObject.OBJECT_TYPE_TEXT);
                addView(view);
                // The early return skips the padding, focus and landscape steps below, so only
                // transitions need restoring here.
                setLayoutTransition(new LayoutTransition());
                return;
            }
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long id = cursor.getLong(cursor.
                        getColumnIndexOrThrow("_id"));
                int order = cursor.getInt(cursor.
                        getColumnIndexOrThrow("orderNum"));
                int type = cursor.getInt(cursor.
                        getColumnIndexOrThrow("type"));

                // setSelectableListener ignores anything that is not Selectable, a null view
                // included, so this call needs no null check.
                view = builder.getQView(type);
                if (isSelectableObject(type)) {
                    setSelectableListener(view);
                }

                // adjustObjectOrder pads with empty text views until the child count reaches
                // order, so addView at that index lands exactly there. For example, with 2
                // children and order 5, three views are added and the object goes to index 5.
                if (view != null) {
                    // There can be gaps between orders
                    adjustObjectOrder(builder, order);

                    // addView runs commission while the view has no id tag yet, so loaded children
                    // start with the dirty bit false; the id and load-time order are tagged right
                    // after.
                    addView(view, order);
                    ((QView) view).onLoad(QViewUtils.loadMemoObject(cursor));
                    view.setTag(R.id.TAG_ID, id);
                    view.setTag(R.id.TAG_ORDER, order);
                    lastInsertedView = view;
                }

                mLog.d("", view, " ROW ID: " + id + " order " + order);
            }

            QTextUtils.addEmptyTextView(mContext, this, lastInsertedView, mMemoFontSize,
                    mMemoWidth, mTouchManager, mUndoRedoManager);

        } catch (IllegalArgumentException e) {
            // getColumnIndexOrThrow throws this when a column is missing. Rows read before the
            // failure stay, and the padding and landscape steps after the finally block still run.
            mLog.d("[loadDB] IllegalArgumentException , " + e.getLocalizedMessage());
        } finally {
            cursor.close();
        }

        // Runs after the cursor is closed, so it sees the final child list.
        addLastTextLine();
        requestFocusForShare(msgFrom);

        // A landscape screen gets a bottom QEmptyView; in portrait any existing one is removed.
        if (getResources().getConfiguration().orientation ==
                android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            addQEmptyView();
        } else {
            removeQEmptyView();
        }

        requestLayout();
        invalidate();

        setLayoutTransition(new LayoutTransition());
    }

    /**
     * Only pads: when order is at or below the current child count nothing is added, and rows that
     * skip orders fill the gap with blank text views.
     */
    private void adjustObjectOrder(QViewBuilder builder, int order) {
        int cur = getChildCount();

        // Insert empty textviews to match order
        if (cur < order) {
            for (int i = 0; i < order - cur; i++) {
                addView(builder.getQView(DataConstant.MemoObject.OBJECT_TYPE_TEXT));
                mLog.d(" not matching order  order " + order + " insert empty textview " + i);
            }
        }
    }

    /**
     * Reads the last child without checking the count, so it relies on loadDB having left at least
     * one child.
     */
    private void requestFocusForShare(int msgFrom) {
        if (msgFrom == MSG_MEMO_FROM_SHARE) {
            // See IF LAST ONE IS TEXT
            View lastView = getChildAt(getChildCount() - 1);

            if (QTextUtils.isTextType((QView) lastView)) {
                lastView.requestFocus();
            }
        }
    }

    /**
     * Looks at the last child, or the one before it when the last is not text (such as a trailing
     * empty view). If neither is text nothing happens. If that text is empty or only whitespace,
     * its content becomes a space and two line breaks.
     */
    public void addLastTextLine() {
        if (getChildCount() < 1) {
            return;
        }

        View view = null;

        int lastIndex = getChildCount() - 1;
        view = getChildAt(lastIndex);

        // Both the last child and the one before it are cast to QView, so every child here must
        // implement it.
        if (((QView) view).getQViewType() != DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
            lastIndex--;
            if (lastIndex < 0) {
                return;
            }
            view = getChildAt(lastIndex);
            // checking if the child before the last one is a text view
            if (((QView) view).getQViewType() != DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                return;
            }
        }

        QTextView lastChild = (QTextView) view;
        String text = lastChild.getText().toString();

        if (TextUtils.isEmpty(text) || QTextUtils.getLengthUnicodeWhiteSpaceRemoved(text) == 0) {
            SpannableString spannable = new SpannableString(" \n\n");

            // The programmatic content change is bracketed by blockingUndoPush(true) and
            // blockingUndoPush(false).
            lastChild.blockingUndoPush(true);
            // The HTML is set on the text view, then read back and applied to its edit text so
            // both carry the same markup.
            lastChild.setHtml(QHtml.toHtml(spannable));
            String html = lastChild.getHtml();
            lastChild.getQEditText().setHtml(html);
            lastChild.blockingUndoPush(false);
        }
    }

    /**
     * Walks children in index order. Rows without an id are inserted and the new row id is stored
     * on the child; the rest are updated, and orderNum is rewritten as the child index. Queued
     * deletes run last. Returns true when any child was dirty, any child sits at a different index
     * than at load, or a delete removed a row.
     */
    public boolean saveDB() {
        mLog.d("[START] SAVING MEMO %d =========", mMemoId);

        boolean needFlush = false;
        int insertCount = 0;
        int updateCount = 0;
        int deleteCount = 0;

        SQLiteDatabase dbRef = DatabaseHelper.getInstance(mContext).getWritableDatabase();

        SQLiteStatement insertStatement = dbRef.compileStatement(INSERT_SQL);
        SQLiteStatement updateStatement = dbRef.compileStatement(UPDATE_SQL);
        SQLiteStatement deleteStatement = dbRef.compileStatement(DELETE_SQL);

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            Long id = (Long) v.getTag(R.id.TAG_ID);
            // Each child added through this class's addView has a dirty tag from commission, which
            // this unboxing relies on.
            boolean isDirty = (Boolean) v.getTag(R.id.TAG_DIRTY_BIT);

            mLog.d("[START] ROW " + id + " DIRTY " + isDirty);
        }

        // These lists let the catch block put back the ids and dirty flags if the transaction
        // fails.
        ArrayList<View> insertedChildren = new ArrayList<View>();
        ArrayList<View> cleanedChildren = new ArrayList<View>();

        try {
            long newId;
            dbRef.beginTransaction();

            for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
                View child = getChildAt(i);
                Long currentId = (Long) child.getTag(R.id.TAG_ID);

                if (currentId == null) {
                    insertStatement.clearBindings();
                    ((QView) child).onBind(insertStatement);
                    // Memo id and order are bound after onBind, so they take precedence over
                    // anything onBind put at those positions.
                    insertStatement.bindLong(QView.MEMO_ID_BIND_IDX, mMemoId); // bind memo id
                    insertStatement.bindLong(QView.ORDER_BIND_IDX, i); // bind order
                    newId = insertStatement.executeInsert();

                    // Storing the new row id makes the next save update this row instead of
                    // inserting it again.
                    child.setTag(R.id.TAG_ID, newId); // new id of memoObject for
                    // runtime consistency
                    insertCount++;
                    insertedChildren.add(child);
                    mLog.d("INSERTING ", child, "ROW ID: " + newId);
                } else {
                    updateStatement.clearBindings();
                    ((QView) child).onBind(updateStatement);
                    updateStatement.bindLong(QView.MEMO_ID_BIND_IDX, mMemoId); // bind memo id
                    updateStatement.bindLong(QView.ORDER_BIND_IDX, i); // bind order
                    updateStatement.bindLong(QView.VIEW_ID_BIND_IDX, currentId); // bind id
                    // executeUpdateDelete returns the number of rows changed, so a row that no
                    // longer exists adds 0 and is not re-inserted.
                    int ret = updateStatement.executeUpdateDelete();

                    updateCount += ret;
                    mLog.d("UPDATING ", child, "ROW ID: " + currentId);
                }

                // Dirty bits are cleared as the rows are written; cleanedChildren remembers which
                // ones were cleared so a failure can set them back.
                if ((Boolean) child.getTag(R.id.TAG_DIRTY_BIT)) {
                    needFlush = true;
                    child.setTag(R.id.TAG_DIRTY_BIT, false);
                    cleanedChildren.add(child);
                }

                // Set needFlush is true when an order has been changed
                Object order = child.getTag(R.id.TAG_ORDER);
                // TAG_ORDER holds the index from loading and is not rewritten here, so the
                // comparison is against the load-time position. For example, a child loaded at
                // order 3 now at index 1 sets needFlush.
                if (order != null && (Integer) order != i) {
                    mLog.d("CHANGED ORDER ", child, "order tag "
                            + order + " index " + i);
                    needFlush = true;
                }
            }

            // Delete removed child from table
            Iterator<Long> iterator = mRecycleSet.iterator();
            // Deleting by _id alone; a missing row returns 0 and leaves needFlush unchanged.
            while (iterator.hasNext()) {
                Long id = iterator.next();
                deleteStatement.clearBindings();
                deleteStatement.bindLong(1, id);
                int ret = deleteStatement.executeUpdateDelete();
                deleteCount += ret;
                if (ret > 0) {
                    needFlush = true;
                }
                mLog.d("DELETING ROW ID: %d", id);
            }

            // The set is emptied only after every delete ran without an exception, so a failed
            // save keeps the ids for the next attempt.
            mRecycleSet.clear();
            dbRef.setTransactionSuccessful();
        } catch (SQLException e) {
            // No setTransactionSuccessful call was reached, so endTransaction in the finally block
            // rolls the whole transaction back.
            e.printStackTrace();
            // Nothing was stored, so the children keep their previous ids and dirty state.
            for (View child : insertedChildren) {
                // Inserted rows were rolled back, so these children go back to having no id and
                // will be inserted on the next save.
                child.setTag(R.id.TAG_ID, null);
            }
            for (View child : cleanedChildren) {
                child.setTag(R.id.TAG_DIRTY_BIT, true);
            }
            needFlush = false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was called and otherwise
            // rolls back; the inTransaction check skips it when beginTransaction itself threw.
            if (dbRef.inTransaction()) {
                dbRef.endTransaction();
            }
            insertStatement.close();
            updateStatement.close();
            deleteStatement.close();
        }

        // Logging for debug
        mLog.d("INSERTED %d ENTRIES", insertCount);
        mLog.d("UPDATED %d ENTRIES", updateCount);
        mLog.d("DELETED %d ENTRIES", deleteCount);
        mLog.d("[END] SAVING MEMO %d =========", mMemoId).emptyLine();

        return needFlush;
    }

    /**
     * More than three children means not empty, and so does zero children. With one to three
     * children it is empty only when each one is an empty view or whitespace-only text. For
     * example, a blank text plus an empty view is empty, while text, image, text is not, because
     * any other type returns false.
     */
    public boolean isEmpty() {
        /*
         * If childCount is lower than 3, this layout can be considered as null
         * memo Null memo has at most 3 elements ( empty text, qimage, empty text
         * )
         */
        int childCount = getChildCount();

        if (childCount > 3) {
            return false;
        } else if (childCount > 0) {
            // childCount is at most 3 in this branch, so this equals childCount.
            int boundary = Math.min(childCount, 3);

            for (int i = 0; i < boundary; i++) {
                View view = getChildAt(i);
                QView qView = (QView) view;

                if (qView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_EMPTY_VIEW) {
                    continue;
                } else if (qView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                    QTextView qTextView = (QTextView) view;
                    String text = qTextView.getText().toString();
                    int paddingLength = QTextUtils.getLengthUnicodeWhiteSpaceRemoved(text);
                    if (paddingLength > 0) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else if (childCount == 0) {
            return false;
        }

        return true;
    }

    /**
     * onGuideEvent turns text focus off when a guide starts and back on when it ends, so taps
     * during a drag do not focus text.
     */
    private void setFocusableOnEveryTextView(boolean focusable) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof QTextView) {
                v.setFocusable(focusable);
            }
        }
    }

    /**
     * The Selectable applies the event to itself first. Draw selectables stop there, and other
     * types then add, move or remove the view in this layout. When the result counts as a
     * modification, the view is marked dirty so saveDB writes it.
     */
    @Override
    public boolean onGuideEvent(View view, GuideEvent e) {
        Selectable s = (Selectable) view;
        final int eventType = e.getAction();

        boolean isModified = s.onGuideEvent(e);

        // Views of selectable type 5 are not moved, added or removed here
        if (s.getSelectableType() == Selectable.DRAW_SELECTABLE) {
            return isModified;
        }

        switch (eventType) {
            case GuideEvent.ACTION_ADD:
                mQGuideLayout.end();
                addQView(view, e.getAddIndex());
                break;

            // The drop index is the first child whose vertical midpoint lies below the dragged
            // center, which is the view's midpoint shifted by the guide rectangle's top. If none
            // qualifies, it is the last non-empty-view index.
            case GuideEvent.ACTION_TRANSLATE:
                mQGuideLayout.end();

                int from = indexOfChild(view);
                int to = getChildCountWithoutEmptyView() - 1;
                float centerY = e.getGuideRectF().top + (((float) view.getTop() + (float) view.getBottom()) / 2);
                int childCount = getChildCountWithoutEmptyView();

                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    float middle = ((float) child.getTop() + (float) child.getBottom()) / 2;
                    if (centerY < middle) {
                        // Taking the view out shifts later children up by one, so a target below
                        // the source is reduced. For example, with midpoints 50, 150, 250, 350,
                        // from 1 and a center of 300, i is 3 and to is 2; from 3 and a center of
                        // 100 gives to 1.
                        to = (from < i) ? i - 1 : i;
                        break;
                    }
                }

                Log.e(LOG_TAG, "MOVING " + from + " to " + to);
                isModified = moveQView(view, to);

                break;

            case GuideEvent.ACTION_DELETE:
                mQGuideLayout.end();
                isModified = removeQView(view);
                break;

            case GuideEvent.ACTION_GUIDE_STARTED:
                setFocusableOnEveryTextView(false);
                break;

            case GuideEvent.ACTION_GUIDE_ENDED:
                setFocusableOnEveryTextView(true);
                break;
        }

        // An add or a guide-start event only marks the view dirty when the Selectable's own
        // handler reported a change.
        if (isModified) {
            view.setTag(R.id.TAG_DIRTY_BIT, true);
            return true;
        }

        return false;
    }

    /**
     * Reads the last child without a count check, so it needs at least one child. A trailing empty
     * view is left out so moves never go below it.
     */
    private int getChildCountWithoutEmptyView() {
        int childCount = getChildCount();
        QView lastView = (QView) getChildAt(childCount - 1);

        if (lastView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_EMPTY_VIEW) {
            return childCount - 1;
        }

        return childCount;
    }

    /**
     * Registering this layout as listener routes every guide add, move and delete back into
     * onGuideEvent; the long-click and handler listeners call start on this guide.
     */
    public void setQGuideLine(QGuideLayout guideLayout) {
        mQGuideLayout = guideLayout;
        mQGuideLayout.setOnGuideEventListener(this);
    }

    public void setOnChildListener(OnChildListener l) {
        mOnChildLongClickListener = l;
    }

    /**
     * Text views get handler-drag and checkbox callbacks, and other selectable views get a
     * long-click that starts the guide. Non-Selectable views are left alone.
     */
    public void setSelectableListener(final View v) {
        if (!(v instanceof Selectable)) {
            return;
        }

        if (v instanceof QTextView) {
            setTextHandlerTouch(v);
        } else {
            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Notifying the child listener and hiding the keyboard are skipped without a
                    // listener, but the guide still starts.
                    if (mOnChildLongClickListener != null) {
                        hideSoftInput();
                        mOnChildLongClickListener.onChildLongClick(v);
                    }
                    mQGuideLayout.start(v);
                    return true;
                }
            });
        }
    }

    public void setOnCheckboxListener(OnCheckboxListener l) {
        mOnCheckboxListener = l;
    }

    private void setTextHandlerTouch(final View v) {
        if (v instanceof QTextView) {
            QTextView t = (QTextView) v;
            t.setOnHandlerTouchListener(new QTextView.OnHandlerTouchListener() {
                @Override
                public void onHandlerTouch(View handler, MotionEvent event) {
                    // Only the down event starts the guide, while every event, the down one
                    // included, goes to move so the guide follows the finger from the first touch.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        CommonUtils.addMLTLog(getContext(), "Qmemo_Text", "Handler");
                        if (mOnChildLongClickListener != null) {
                            handler.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            hideSoftInput();
                            // Clearing focus on the focused text keeps it from editing while its
                            // handler is being dragged.
                            View focusChild = getFocusedChild();
                            if (focusChild != null)
                                focusChild.clearFocus();
                            mOnChildLongClickListener.onChildLongClick(handler);
                        }
                        mQGuideLayout.start(handler);
                    }
                    mQGuideLayout.move(handler, event);
                }
            });

            t.setOnCheckboxCheckListener(new QTextView.OnCheckboxCheckListener() {
                @Override
                public void onCheckboxTouch() {
                    if (mOnCheckboxListener != null) {
                        // Reports this view's object id and checked value as they are at the
                        // moment of the touch.
                        long checkboxId = ((QTextView) v).getObjectId();
                        int checkValue = ((QTextView) v).getIsChecked();
                        mOnCheckboxListener.onCheckBoxTouch(checkboxId, checkValue);
                    }
                }
            });
        }
    }

    /**
     * Ends any running guide and strips the long-click and handler listeners; the checkbox
     * listener set by setTextHandlerTouch stays.
     */
    public void setSelectableListenerForFloating(View v) {
        if (!(v instanceof Selectable)) {
            return;
        }

        mQGuideLayout.end();

        if (v instanceof QTextView) {
            ((QTextView) v).setOnHandlerTouchListener(null);
        }

        v.setOnLongClickListener(null);
    }

    // paste
    public boolean addQViewForPaste(View v, boolean lastTextLine) {
        // Paste status is on only for the add, so the operation manager handles this one add as a
        // paste and then returns to normal.
        setViewSpec(v);

        mOperationManager.setPasteStatus(true, lastTextLine);
        mOperationManager.operate(OperationManager.ADD_VIEW, v);
        mOperationManager.setPasteStatus(false, lastTextLine);
        return true;
    }

    public boolean addQView(View v) {
        setViewSpec(v);

        mOperationManager.operate(OperationManager.ADD_VIEW, v);
        return true;
    }

    public boolean addQView(View v, int index) {
        setViewSpec(v);

        // Integer.MAX_VALUE fills the source-index slot that moveQView fills with a real index;
        // the target index follows it.
        mOperationManager.operate(OperationManager.ADD_VIEW, v, Integer.MAX_VALUE, index);
        return true;
    }

    /**
     * Image and video views get the layout's shared image loader; those two and audio views get
     * selectable listeners here, and other types are left untouched.
     */
    private void setViewSpec(View v) {
        switch (((QView) v).getQViewType()) {
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE: {
                ((QImageView) v).setBitmapCache(mImageLoader);
                setSelectableListener(v);
                break;
            }

            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO: {
                setSelectableListener(v);
                break;
            }

            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO: {
                ((QVideoView) v).setBitmapCache(mImageLoader);
                setSelectableListener(v);
                break;
            }
        }
    }

    public boolean removeQView(View v) {
        boolean doOperation;
        int type = ((QView) v).getQViewType();
        switch (type) {
            case DataConstant.MemoObject.OBJECT_TYPE_TEXT:
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
            case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX:
            case DataConstant.MemoObject.OBJECT_TYPE_UNSUPPORTVIEW:
                // These types are removed through the operation manager, so the removal can be
                // undone. Any other type, such as the empty view, is removed directly with no undo
                // entry.
                doOperation = true;
                break;

            default:
                doOperation = false;
                break;
        }

        if (doOperation) {
            mOperationManager.operate(OperationManager.REMOVE_VIEW, v);
        } else {
            removeView(v);
        }

        return true;
    }

    /**
     * Returns false when the view is not a child or is already at the index; otherwise clamps the
     * target into the non-empty-view range and records a move.
     */
    public boolean moveQView(View v, int index) {
        int from = indexOfChild(v);
        // Exclude from a emptyview
        int childCount = getChildCountWithoutEmptyView();

        // When view is not contained in this layout
        if (from < 0) {
            Log.w(LOG_TAG, "Warning: View does not exist within "
                    + QViewLayout.class.getSimpleName());
            return false;
        } else if (from == index) {
            return false;
        }

        // Normalize index
        if (index > (childCount - 1)) {
            Log.w(LOG_TAG, "Warning: Move index > childCount - 1 is out of bounds");
            index = childCount - 1;
        } else if (index < 0) {
            Log.w(LOG_TAG, "Warning: Move index < 0 is out of bounds");
            index = 0;
        }

        mOperationManager.operate(OperationManager.MOVE_VIEW, v, from, index);
        return true;
    }

    @Override
    public void onUndo() {
        setLayoutTransition(null);

        // The undo result lists the affected operations, and an audio view among them stops if it
        // is the one playing.
        ArrayList<Operation> operations = mOperationManager.undo();
        if (operations != null) {
            for (Operation operation : operations) {
                stopAudioView(operation.mView);
            }
        }

        // Restore layout transition when undo is finished
        setLayoutTransition(new LayoutTransition());
    }

    @Override
    public void onRedo() {
        // Same sequence as onUndo, applied to the redo result.
        setLayoutTransition(null);

        ArrayList<Operation> operations = mOperationManager.redo();
        if (operations != null) {
            for (Operation operation : operations) {
                stopAudioView(operation.mView);
            }
        }

        // Restore layout transition when redo is finished
        setLayoutTransition(new LayoutTransition());
    }

    /**
     * A view returning with a row id (for example on undo of a delete) is taken out of the delete
     * queue and marked dirty so saveDB rewrites it. A view without an id is marked clean, since
     * saveDB inserts rows without an id whatever their dirty bit.
     */
    private View commission(View v) {
        if (v == null) {
            return v;
        }
        Long id = (Long) v.getTag(R.id.TAG_ID);
        if (id != null) {
            mRecycleSet.remove(id);
            v.setTag(R.id.TAG_DIRTY_BIT, true); // child has been replaced
        } else {
            v.setTag(R.id.TAG_DIRTY_BIT, false);
        }
        return v;
    }

    /**
     * A view with a row id is queued for deletion and marked clean, because saveDB deletes rather
     * than writes it. A view with no id is marked dirty.
     */
    private View decommission(View v) {
        if (v == null) {
            return v;
        }
        Long id = (Long) v.getTag(R.id.TAG_ID);
        if (id != null) {
            mRecycleSet.add(id);
            v.setTag(R.id.TAG_DIRTY_BIT, false);
        } else {
            v.setTag(R.id.TAG_DIRTY_BIT, true); // child has been removed
        }
        return v;
    }

    /**
     * Returns the index unchanged so removeViewAt can decommission and remove in one expression.
     */
    private int decommission(int index) {
        decommission(getChildAt(index));
        return index;
    }

    /**
     * Listeners are attached before the duplicate check, so a view already in this layout is
     * refreshed but not added twice. The other three overloads follow the same steps.
     */
    @Override
    public void addView(View child) {
        setSelectableListener(child);
        if (indexOfChild(child) != -1) {
            Log.d(LOG_TAG, "[addView] already has a parent!!!");
            return;
        }
        super.addView(commission(child));
    }

    @Override
    public void addView(View child, int index) {
        setSelectableListener(child);
        if (indexOfChild(child) != -1) {
            Log.d(LOG_TAG, "[addView] already has a parent!!!");
            return;
        }
        super.addView(commission(child), index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        setSelectableListener(child);
        if (indexOfChild(child) != -1) {
            Log.d(LOG_TAG, "[addView] already has a parent!!!");
            return;
        }
        super.addView(commission(child), params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        setSelectableListener(child);
        if (indexOfChild(child) != -1) {
            Log.d(LOG_TAG, "[addView] already has a parent!!!");
            return;
        }
        super.addView(commission(child), index, params);
    }

    @Override
    public void removeView(View child) {
        // decommission returns its argument, so the same view is passed on for removal.
        super.removeView(decommission(child));
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(decommission(index));
    }

    @Override
    public void removeAllViews() {
        for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
            // Every child is decommissioned before the base class clears them, so all saved rows
            // end up queued for deletion.
            decommission(i);
        }
        super.removeAllViews();
    }

    @Override
    public void removeViews(int start, int count) {
        // Out-of-range arguments are trimmed before decommissioning. For example, with 4 children,
        // start 2 and count 5 become start 2 and count 2, and a negative start becomes 0.
        if (start < 0) {
            start = 0;
        }
        if (start + count > getChildCount()) {
            count = getChildCount() - start;
        }
        for (int i = start; i < start + count; i++) {
            decommission(i);
        }
        super.removeViews(start, count);
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        mOnLayoutChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The custom listener receives the new size as right and bottom of a box at 0,0, and the
        // old size the same way.
        if (mOnLayoutChangeListener != null) {
            mOnLayoutChangeListener.onLayoutChange(this, 0, 0, w, h, 0, 0, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnChildListener {
        void onChildLongClick(View childAt);
    }

    public interface OnCheckboxListener {
        void onCheckBoxTouch(long id, int isChecked);
    }

    /**
     * A new ClipBoardManager is made per call with the current memo id, font size and width, so it
     * always uses the latest memo info.
     */
    @Override
    public void onCopyAll() {
        mLog.d("onCopyAll called");
        new ClipBoardManager(getContext(), mMemoId, mMemoFontSize, mMemoWidth, this, mTouchManager, mUndoRedoManager).onCopyAll();
    }

    @Override
    public boolean onPaste(View view) {
        return new ClipBoardManager(getContext(), mMemoId, mMemoFontSize, mMemoWidth, this, mTouchManager, mUndoRedoManager).onPaste(view);
    }

    /**
     * The operation manager gets the font size and width too, for views it builds during undo and
     * redo.
     */
    public void setCurrentMemoInfo(long id, int fontSize, int width) {
        mMemoId = id;
        mMemoFontSize = fontSize;
        mMemoWidth = width;

        mOperationManager.setCurrentMemoInfo(fontSize, width);
    }

    public void setQVerticalScrollView(QVerticalScrollView scroll) {
        mVScrollView = scroll;
        // The highlighter is also given the scroll view.
        mHighlighterManager.setScrollView(mVScrollView);
    }

    @Override
    public ScrollView getQVerticalScrollView() {
        return mVScrollView;
    }

    public void setQMainRootLayout(RelativeLayout mainRootLayout) {
        mParentLayout = mainRootLayout;
    }

    @Override
    public RelativeLayout getQMainRootLayout() {
        return mParentLayout;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Transitions are off while the bottom spacer is added or removed for the new orientation.
        if (mContext != null
                && mContext.getApplicationContext() != null) {
            setLayoutTransition(null);

            if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                addQEmptyView();
            } else {
                removeQEmptyView();
            }

            setLayoutTransition(new LayoutTransition());
        }
    }

    /**
     * Removes the last child when it is a QEmptyView. With no children getChildAt(-1) returns
     * null, so nothing happens.
     */
    public void removeQEmptyView() {
        int childCount = getChildCount();
        View lastChild = getChildAt(childCount - 1);

        if (lastChild instanceof QEmptyView) {
            mLog.d("remove QEmpty view");
            removeView(lastChild);

            // Remove last empty line, too
            int lastTextViewIndex = childCount - 1;
            if (lastTextViewIndex < 0) {
                return;
            }
            lastChild = getChildAt(lastTextViewIndex);

            if (lastChild instanceof QEmptyView) {
                removeView(lastChild);
            }
        }
    }

    /**
     * Any existing spacer is removed first so at most one is added. A new one is added only when
     * the last child is a text view and the screen is landscape, with its height taken from the
     * device's smaller screen dimension.
     */
    public void addQEmptyView() {
        // remove previous QEmptyView's childs
        removeQEmptyView();

        int childCount = getChildCount();
        View lastChild = getChildAt(childCount - 1);

        if (lastChild instanceof QTextView) {
            if (getResources().getConfiguration().orientation ==
                    android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                mLog.d("add QEmpty view");
                QEmptyView emptyView = new QEmptyView(mContext);

                ViewGroup.LayoutParams params = emptyView.getLayoutParams();
                params.height = DeviceInfoUtils.getRealDeviceMinSize(mContext);
                emptyView.setLayoutParams(params);

                addView(emptyView);
            }
        }
    }

    /**
     * True when the memo has no image and every text-type child is whitespace only; audio, video
     * and other types do not affect the result, and an empty layout returns true.
     */
    public boolean isEmptyTextImage() {
        for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
            View v = getChildAt(i);
            QView view = (QView) v;

            if (view.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_IMAGE) {
                // if view has image, this memo is not empty image memo
                return false;
            }

            if (QTextUtils.isTextType(view)) {
                String text = ((QTextView) v).getText().toString();
                int paddingLength = QTextUtils.getLengthUnicodeWhiteSpaceRemoved(text);
                if (paddingLength > 0) {
                    // if view has text, this memo is not empty image memo
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Enabling restores the full selectable listeners on every child, and disabling strips them as
     * for a floating layout. Text views also get their edit state switched.
     */
    public void enableEditor(boolean enable) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (v instanceof QTextView) {
                ((QTextView) v).setEditEnabled(enable);
            }

            if (enable == true) {
                setSelectableListener(v);
            } else {
                setSelectableListenerForFloating(v);
            }
        }
    }

    private boolean doRequestFocusOnText(boolean isHandwriting) {
        // The last child, or the one before it when the last is the empty view, gets focus if it
        // is text; otherwise the layout itself asks for focus.
        View lastChild = getChildAt(getChildCount() - 1);
        if (lastChild != null) {
            int qViewType = ((QView) lastChild).getQViewType();

            if (qViewType == DataConstant.MemoObject.OBJECT_TYPE_EMPTY_VIEW) {
                int index = getChildCount() - 2;
                if (index >= 0) {
                    lastChild = getChildAt(index);
                    qViewType = ((QView) lastChild).getQViewType();
                }
            }

            if (QTextUtils.isTextType(qViewType)) {
                lastChild.requestFocus();
            } else {
                requestFocus();
            }
        }

        // Returns false without touching the keyboard or preferences when no child ended up
        // focused.
        View focusChild = getFocusedChild();
        if (focusChild == null)
            return false;
        // The keyboard is shown only when the insertFlag preference is false or unset.
        boolean inserted = mPrefs.getBoolean("insertFlag", false);
        if (!inserted) {
            showSoftInput(isHandwriting);
        }
        // Once a child has focus, focusFlag is written false, and only if it was true or unset.
        boolean closed = mPrefs.getBoolean("focusFlag", true);
        if (closed) {
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("focusFlag", false);
            mPrefsEditor.apply();
        }
        return true;
    }

    public boolean requestFocusOnText() {
        return doRequestFocusOnText(false);
    }

    public boolean requestFocusOnText(boolean isHandwriting) {
        return doRequestFocusOnText(isHandwriting);
    }

    /**
     * Puts the caret after the last character of the last text view, looking past a trailing empty
     * view; when neither is a text view nothing changes.
     */
    public void setCursorPositionToEnd() {
        int childCount = getChildCount();

        if (childCount <= 0) {
            return;
        }

        QTextView textView;
        View lastChild = getChildAt(childCount - 1);

        if ((lastChild instanceof QEmptyView) && (childCount >= 2)) {
            lastChild = getChildAt(childCount - 2 /* qTextView is above */);
        }
        if (lastChild instanceof QTextView) {
            textView = (QTextView) lastChild;
            EditText editText = textView.getQEditText();
            int pos = editText.length(); // Get data length
            editText.setSelection(pos);
        }
    }

    public void restoreSoftInput() {
        View focusChild = getFocusedChild();
        if (focusChild != null && focusChild instanceof QTextView) {
            final QTextView textView = (QTextView) focusChild;
            // Acts only when the focused text's toolbar is visible and the input method reports no
            // active view.
            if (((TextToolbar) textView.getQEditText().getTextToolbar()).getVisibility() != View.VISIBLE
                    || mImm.isActive()) {
                return;
            }

            Log.d(LOG_TAG, "[restoreSoftInput]");

            // Focus is cleared and requested again on the edit text before the keyboard is asked
            // for.
            textView.getQEditText().clearFocus();
            textView.getQEditText().requestFocus();

            // If the implicit show request returns false, the keyboard is toggled instead.
            if (!mImm.showSoftInput(textView.getQEditText(), InputMethodManager.SHOW_IMPLICIT)) {
                mImm.toggleSoftInput(0, 0);
            }
        }
    }

    public void showSoftInput() {
        Log.d(LOG_TAG, "[showSoftInput]");

        View focusChild = getFocusedChild();
        if (focusChild != null && focusChild instanceof QTextView) {
            mImm.showSoftInput(((QTextView) focusChild).getQEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showSoftInput(boolean isHandwriting) {
        Log.d(LOG_TAG, "[showSoftInput] : " + isHandwriting);

        View focusChild = getFocusedChild();

        if (focusChild != null && focusChild instanceof QTextView) {
            QEditText editText = ((QTextView) focusChild).getQEditText();

            // Handwriting mode is requested through an app-private input method command before the
            // keyboard is shown.
            if (isHandwriting) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("handwriting", isHandwriting);
                mImm.sendAppPrivateCommand(editText, "com.lge.ime.changeInputMode", bundle);
            }

            int textLength = editText.getText().length();
            // A caret at position 0 in non-empty text moves to the end. For example, with "abc"
            // and the selection end at 0, the caret goes to 3.
            if (editText.getSelectionEnd() == 0 && textLength > 0) {
                editText.setSelection(editText.getText().length());
            }
            mImm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput() {
        mImm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void hideSoftInputUsingToolbar() {
        View focusChild = getFocusedChild();
        if (focusChild != null && focusChild instanceof QTextView) {
            TextToolbar toolbar = (TextToolbar) ((QTextView) focusChild).getQEditText().getTextToolbar();
            if (toolbar.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        // The hide is posted rather than run now, so it happens on a later turn of the handler's
        // looper; with the toolbar visible nothing is hidden.
        Message msg = mLoadHandler.obtainMessage(LoadHandler.MESSAGE_HIDE_IME);
        mLoadHandler.sendMessage(msg);
    }

    public void setEnabledOnEveryCheckboxHandler(boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof QTextView) {
                ((QTextView) v).setCheckboxHanlderEnabled(enabled);
            }
        }
    }

    /**
     * Holds the layout weakly so queued messages do not keep it alive. A message that arrives
     * after the layout is gone is logged and dropped.
     */
    static class LoadHandler extends Handler {
        static final int MESSAGE_LOAD_DB = 0;
        static final int MESSAGE_HIDE_IME = 2;
        private final WeakReference<QViewLayout> mLoaderReference;

        LoadHandler(QViewLayout loader) {
            mLoaderReference = new WeakReference<QViewLayout>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QViewLayout loader = mLoaderReference.get();
            Log.d(LOG_TAG, "[LoadHandler] handleMessage : " + msg.what + ", loader : " + loader);

            if (loader == null) {
                Log.w(LOG_TAG, "[LoadHandler] Loader is null.");
                return;
            }

            switch (msg.what) {
                case MESSAGE_LOAD_DB:
                    loader.loadDB(msg.arg1);
                    break;
                case MESSAGE_HIDE_IME:
                    loader.hideSoftInput();
                    break;
            }
        }
    }

    /**
     * The source code travels in arg1 and reaches loadDB when the handler runs the message.
     */
    public void loadMemo(int msgFrom) {
        Message msg = mLoadHandler.obtainMessage(LoadHandler.MESSAGE_LOAD_DB);
        msg.arg1 = msgFrom;
        mLoadHandler.sendMessage(msg);
        Log.d(LOG_TAG, "[loadMemo] msg sent.");
    }

    @Override
    public void onCheckboxSelect(View view) {
        View focusChild = getFocusedChild();
        if (!(focusChild instanceof QTextView)) {
            return;
        }
        QTextView textView = (QTextView) focusChild;

        // Alignment and checkbox conversion are grouped between beginBatchOperation and
        // endBatchOperation on the operation manager.
        beginBatchOperation();
        // Alignment follows the text direction: right for RTL languages, left otherwise.
        if (DeviceInfoUtils.isRTLLanguage()) {
            textView.setRightAlignOperation(view.isSelected());
        } else {
            textView.setLeftAlignOperation(view.isSelected());
        }
        // When selected, empty or single-line text only has its checkbox visibility turned off.
        // Multi-line text is converted from the start of the caret's line, and -1 from the lookup
        // becomes 0.
        if (view.isSelected()) {
            if (textView.getText().toString().isEmpty()
                    || !textView.getText().toString().contains("\n")) {
                textView.setVisibleCheckbox(false);
            } else {
                int start = QTextUtils.getCursorLineStartPosition(textView);
                start = start == -1 ? 0 : start;
                textView.changeToCheckView(start);
            }
        } else {
            textView.changeToNormalText();
        }
        endBatchOperation();
    }

    /**
     * This and the other style and alignment handlers apply to the focused text child only, using
     * the toolbar button's selected state as on or off.
     */
    @Override
    public void onBoldSelect(View view) {
        if (getFocusedChild() instanceof QTextView) {
            QTextView textView = (QTextView) getFocusedChild();
            textView.setBoldOperation(view.isSelected());
        }
    }

    @Override
    public void onItalicSelect(View view) {
        if (getFocusedChild() instanceof QTextView) {
            QTextView textView = (QTextView) getFocusedChild();
            textView.setItalicOperation(view.isSelected());
        }
    }

    @Override
    public void onUnderlineSelect(View view) {
        if (getFocusedChild() instanceof QTextView) {
            QTextView textView = (QTextView) getFocusedChild();
            textView.setUnderlineOperation(view.isSelected());
        }
    }

    @Override
    public void onLeftSelect(View view) {
        if (getFocusedChild() instanceof QTextView) {
            QTextView textView = (QTextView) getFocusedChild();
            textView.setLeftAlignOperation(view.isSelected());
        }
    }

    @Override
    public void onCenterSelect(View view) {
        if (getFocusedChild() instanceof QTextView) {
            QTextView textView = (QTextView) getFocusedChild();
            textView.setCenterAlignOperation(view.isSelected());
        }
    }

    @Override
    public void onRightSelect(View view) {
        if (getFocusedChild() instanceof QTextView) {
            QTextView textView = (QTextView) getFocusedChild();
            textView.setRightAlignOperation(view.isSelected());
        }
    }

    @Override
    public void onColorSelect(View view) {
        // The keyboard is hidden while the color button is selected and shown again when it is
        // deselected.
        if (view.isSelected()) {
            hideSoftInput();
        } else {
            showSoftInput();
        }
    }

    public void setScaleValue(float scaleValue) {
        mQGuideLayout.setScaleValue(scaleValue);
    }

    /**
     * Scans from the end, so a trailing empty view or a media object is skipped; null when there
     * is no text view.
     */
    private View findLastTextView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);

            if (view instanceof QTextView) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int childCount = getChildCount();

        // Touch coordinates are adjusted only in editor mode and only when the layout has children
        // and a parent.
        if (childCount > 0 && getParent() != null && mTouchManager != null) {
            if (mTouchManager.getMode() == TouchManager.Mode.EDITOR) {

                float eventX = ev.getX();
                float eventY = ev.getY();
                float maxX;
                float minY = getBottom();

                // If emptyView is exists, we assume that emptyView's height is
                // minY
                View lastView = getChildAt(childCount - 1);
                // The bottom spacer's height is subtracted so the blank area starts where the
                // content ends.
                if (lastView instanceof QEmptyView) {
                    minY -= lastView.getHeight();
                }

                // A touch left of the padding is moved onto it. In RTL languages a touch past the
                // device width minus padding is moved just inside that edge.
                int padding = DimenUtils.getQViewLayoutPadding(mContext);
                maxX = DeviceInfoUtils.getRealDeviceMinSize(mContext) - padding;

                if (eventX < padding) {
                    eventX = padding;
                    ev.setLocation(eventX, eventY);
                } else if ((DeviceInfoUtils.isRTLLanguage() && (eventX > maxX))) {
                    eventX = maxX - 1f;
                    ev.setLocation(eventX, eventY);
                }

                // If eventY is under of emptyView, adjust eventY to last
                // QTextView region
                if (eventY < ((View) getParent()).getBottom() && eventY > minY) {
                    // A touch in the blank area below the content is moved to the bottom trailing
                    // corner of the last text view, one pixel inside. For example, with a bottom
                    // of 2000 and a 600-pixel spacer, a touch at 1600 is moved when the parent's
                    // bottom is below it. Lifting the finger there focuses that text and shows the
                    // keyboard.
                    View lastTextView = findLastTextView();
                    if (lastTextView != null) {
                        QTextView textView = (QTextView) lastTextView;
                        eventY = textView.getBottom();
                        // For checkbox text the target is the edit text's bottom inside the view
                        // rather than the whole view's bottom.
                        if (textView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
                            eventY = textView.getTop() + textView.getQEditText().getBottom();
                        }

                        if (DeviceInfoUtils.isRTLLanguage()) {
                            eventX = textView.getLeft() + 1f;
                        } else {
                            eventX = textView.getRight() - 1f;
                        }

                        ev.setLocation(eventX, (float) eventY - 1);

                        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                            textView.requestFocus();
                            showSoftInput();
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDrawingMode() {
        setTouchableOnChildren(false);
    }

    public void setTextEditMode() {
        setTouchableOnChildren(true);
    }

    private void setTouchableOnChildren(boolean touchable) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child is cast to QView, so a non-QView child would throw here.
            QView view = (QView) getChildAt(i);
            view.setTouchable(touchable);
        }
    }

    private void stopAudioView(View view) {
        if ((view != null) && (view instanceof QAudioView)) {
            QAudioView qAudioView = (QAudioView) view;

            // Stops playback only when audio is playing and this view is the active one, then
            // removes the playback notification.
            if (QAudioManager.isPlaying() && qAudioView.isActive()) {
                QAudioManager.stop();
                QAudioManager.cancelNotification(getContext());
            }
        }
    }

    /**
     * Releases resources held by image and video children.
     */
    private void disposeChildren() {
        // Only image and video children hold resources to release; other types are skipped.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof QImageView) {
                ((QImageView) child).dispose();
            } else if (child instanceof QVideoView) {
                ((QVideoView) child).dispose();
            }
        }
    }

    public void updateCheckbox(long checkboxId, String currValue) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (v instanceof QTextView) {
                QTextView text = (QTextView) v;
                if (text.getObjectId() == checkboxId) {
                    // Only the first text view with a matching object id is updated.
                    // "type_checked_box" checks it and any other value unchecks it.
                    if (currValue.equals("type_checked_box")) {
                        text.setChecked(true);
                    }else {
                        text.setChecked(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Calls to these two bracket a group of operations for the operation manager.
     */
    public void beginBatchOperation() {
        mOperationManager.beginBatchOperation();
    }

    public void endBatchOperation() {
        mOperationManager.endBatchOperation();
    }

    // returns bottom of last view in memo
    public int getChildBottom() {
        // Returns 0 when there are no children or only the empty view.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            // Skip children that are not QViews and the empty view
            if ((view instanceof QView) && ((QView) view).getQViewType() != DataConstant.MemoObject.OBJECT_TYPE_EMPTY_VIEW) {
                return view.getBottom();
            }
        }
        return 0;
    }

    public void highlightText(String str) {
        // Splits on single spaces, so "a  b" yields "a", an empty string and "b", all passed on as
        // highlight terms.
        String[] highlightFilters = str.split(" ");
        setHighlight(new ArrayList<String>(Arrays.asList(highlightFilters)));
    }
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Each text child is registered with the highlighter when added and unregistered when
        // removed, so highlighting follows the current children, including ones restored by undo.
        if (child instanceof QTextView) {
            mHighlighterManager.addHighlighter(((QTextView) child).getQEditText(),
                    (QTextView) child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof QTextView) {
            mHighlighterManager.removeHighlighter(((QTextView) child).getQEditText());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setHighlight(ArrayList<String> highlightList) {
        // Navigation state is reset before the new terms are applied, so next and previous start
        // fresh.
        mHighlighterManager.initNavigateInfo();
        mHighlighterManager.setHighlight(highlightList);
    }

    public void clearHighlights() {
        // Resets navigation and clears the highlights.
        mHighlighterManager.initNavigateInfo();
        mHighlighterManager.clearHighlights();
    }

    public void clearHighlightsListInfo() {
        mHighlighterManager.clear();
    }

    public void selectNext() {
        mHighlighterManager.selectNext();
    }

    public void selectPrevious() {
        mHighlighterManager.selectPrevious();
    }

    public HighlightManager getHighlightManager() {
       return mHighlighterManager;
    }
    /**
     * Types that get selectable listeners when loaded; any other type, such as the empty view, is
     * skipped.
     */
    private boolean isSelectableObject(int type) {
        if (type == DataConstant.MemoObject.OBJECT_TYPE_IMAGE
                || type == DataConstant.MemoObject.OBJECT_TYPE_VIDEO
                || type == DataConstant.MemoObject.OBJECT_TYPE_AUDIO
                || type == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX
                || type == DataConstant.MemoObject.OBJECT_TYPE_TEXT
                || type == DataConstant.MemoObject.OBJECT_TYPE_UNSUPPORTVIEW) {
            return true;
        }
        return false;
    }
}
