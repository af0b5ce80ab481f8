/*
 * Shows a memo as QTextView children, one per MemoObjectParcelable, and relays checkbox changes to
 * an OnDataSendListener. loadMemoFromMemoObjectParcelable rebuilds all children. Each checkbox row
 * is tagged with its object id as a Long, which updateMemoObject later uses to find and replace
 * that row. When a row's checkbox changes, its tag and type are stored before onDataSend fires, so
 * the listener reads getViewTag and getViewType afterwards. Ambient mode calls are passed to every
 * child.
 */
package com.lge.qmemoplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.qmemoplus.data.MemoDataConstant;
import com.lge.qmemoplus.data.MemoObjectParcelable;

import java.util.ArrayList;

public class QDisplayView extends LinearLayout {
    private String TAG = QDisplayView.class.getSimpleName();
    protected OnDataSendListener mOnDataSendListener;
    /**
     * Becomes true once the first non-text row is built, so getFirstCheckboxView keeps that first
     * row.
     */
    private boolean mIsFirstCheckBox = false;
    private View mFirstCheckBoxView;
    private Long mViewTag;
    private String mViewType;

    private Context mContext;

    public interface OnDataSendListener {
        void onDataSend();
    }

    public void setOnDataSendListener(OnDataSendListener listener) {
        mOnDataSendListener = listener;
    }

    public QDisplayView(Context context) {
        this(context, null, 0);
    }

    public QDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
    }


    public void loadMemoFromMemoObjectParcelable(ArrayList<MemoObjectParcelable> memo) {
        removeAllViews();

        Log.d(TAG, "[loadMemoFromMemoObjectParcelable]");

        for (int i = 0; i < memo.size(); i++) {
            String desc = memo.get(i).getDesc();
            String type = memo.get(i).getType();
            long memoId = memo.get(i).getId();

            loadMemoObject(desc, type, memoId);
        }

        requestLayout();
        invalidate();
    }

    /**
     * Rebuilds the row tagged objectId with the new type, reusing its saved HTML text so the
     * checkbox state and strikethrough follow the type. The replacement is inserted at the same
     * index and gets a fresh tag and listener. If no child has that tag, nothing changes.
     */
    public void updateMemoObject(long objectId, String type, boolean isAmbientMode) {
        Log.d(TAG, "[updateMemoObject]");

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (Long.valueOf(objectId).equals(view.getTag())) {
                View v;
                v = new QTextView(mContext);
                ((QTextView)v).onLoad(((QTextView)view).getSavedText(), type, objectId, isAmbientMode);

                removeViewAt(i);
                v.setTag(Long.valueOf(objectId));
                // The listener is attached after onLoad, so the setChecked done while loading does
                // not trigger onDataSend.
                setOnCheckedListener(v);
                addView(v, i);
                break;
            }
        }
    }

    private void loadMemoObject(String desc, String type, long memoId) {
        View view = getView(desc, type, memoId);

        // Text rows arrive with -1 and stay untagged, so updateMemoObject never matches them.
        if (memoId != -1) {
            view.setTag(Long.valueOf(memoId));
        }
        addView(view);
        setOnCheckedListener(view);
    }

    private View getView(String desc, String type, long memoId) {
        View view = new QTextView(mContext);
        ((QTextView)view).onLoad(desc, type, memoId, false);

        // Example: for rows text, unchecked, checked, the unchecked row is recorded as the first
        // checkbox view.
        if (!type.equals(MemoDataConstant.MAP_KEY_TYPE_TEXT) && !mIsFirstCheckBox) {
            setFirstCheckboxView(view);
            mIsFirstCheckBox = true;
        }

        return view;
    }

    private void setFirstCheckboxView(View view) {
        mFirstCheckBoxView = view;
    }

    public View getFirstCheckboxView() {
        return mFirstCheckBoxView;
    }

    private void setOnCheckedListener(final View view) {
        ((QTextView) view).setOnCheckedListener(new QTextView.OnCheckedListener() {
            @Override
            public void onCheckBoxChanged() {
                // Stored before notifying so the listener can read which row changed and its new
                // type.
                setViewTag(view);
                setViewType(view);

                if (mOnDataSendListener != null) {
                    mOnDataSendListener.onDataSend();
                }
            }
        });
    }

    private void setViewTag(View view) {
        mViewTag = (Long) view.getTag();
    }
    public Long getViewTag() {
        return mViewTag;
    }

    private void setViewType(View view) {
        mViewType = ((QTextView) view).getType();
    }
    public String getViewType() {
        return mViewType;
    }

    public void exitAmbientMode() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                QTextView view = (QTextView) getChildAt(i);
                view.exitAmbientMode();
            }
        }
    }

    public void enterAmbientMode() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                QTextView view = (QTextView) getChildAt(i);
                view.enterAmbientMode();
            }
        }
    }
}
