/*
 * Drives the attachment chooser grid of the quick tray: it fills the grid from the supplied
 * adapter. A tap either binds the matching built-in item (image or video) into the tray or hands
 * off to external apps. The class also implements INotch, so NotchUtil.setNotchPadding can inset
 * the tray layout by the notch height. Padding, resizing and the visibility-based active check
 * apply only when the tray type is ThumbnailQuickTrayItem.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.AttachManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class QuickTrayManager implements AdapterView.OnItemClickListener, INotch {
    private static final String TAG = QuickTrayManager.class.getSimpleName();

    /**
     * Static, so the type passed to the most recently constructed manager governs the checks of
     * every instance.
     */
    private static QuickTrayType mQuickTrayType;
    private Context mContext;
    private GridView mAttachmentItemGridView;
    private ViewGroup mQuickTrayLayout;
    private SparseArray<QuickTrayItem> mQuickTrayItems;
    private QuickTrayItem mCurrentQuickTrayItem;
    private AttachmentTypeSelectorAdapter mAttachmentTypeSelectorAdapter;
    private IQuickTrayHolder mQuickTrayHolder;
    private boolean mIsMultiWindowMode;
    private static final int COLUMN_WIDTH_FOR_LOW_DENSITY = 90;

    public QuickTrayManager(IQuickTrayHolder quickTrayHolder, AttachmentTypeSelectorAdapter attachmentTypeSelectorAdapter, boolean isMultiWindowMode, boolean isPresentationMode, QuickTrayType type) {
        mIsMultiWindowMode = isMultiWindowMode;
        mQuickTrayHolder = quickTrayHolder;
        mAttachmentTypeSelectorAdapter = attachmentTypeSelectorAdapter;
        mContext = quickTrayHolder.getContext();
        mQuickTrayLayout = quickTrayHolder.getQuickTrayLayout();
        mQuickTrayType = type;

        mAttachmentItemGridView = (GridView) mQuickTrayLayout.findViewById(R.id.attach_gridview);

        // On screens below middle density, the grid column width is fixed at 90 dp, converted to
        // pixels.
        boolean isUnderMiddleDensity = DeviceInfoUtils.getCurrentDensityDpi(mContext.getResources()) < DeviceInfoUtils.getMiddleDensity(mContext);
        if (isUnderMiddleDensity) {
            mAttachmentItemGridView.setColumnWidth(dipToPx(mContext, COLUMN_WIDTH_FOR_LOW_DENSITY));
        }

        mAttachmentItemGridView.setAdapter(attachmentTypeSelectorAdapter);
        mAttachmentItemGridView.setOnItemClickListener(this);

        mQuickTrayItems = new SparseArray<QuickTrayItem>();
        // Only image and video items are registered; onItemClick sends any other command to
        // external apps.
        mQuickTrayItems.put(AttachManager.ATTACH_IMAGE,
                new ImageQuickTrayItem(mQuickTrayHolder, mIsMultiWindowMode, isPresentationMode));
        mQuickTrayItems.put(AttachManager.ATTACH_VIDEO,
                new VideoQuickTrayItem(mQuickTrayHolder, mIsMultiWindowMode, isPresentationMode));
    }

    /**
     * Returns unchanged if the holder, its context or its resources are missing; when the layout
     * has no params yet, new ones with MATCH_PARENT width are created.
     */
    private void resizeQuickTrayLayoutHeight(int height) {
        if (mQuickTrayHolder == null) return;
        Context context = mQuickTrayHolder.getContext();
        if (context == null) return;

        if (context.getResources() == null) return;

        ViewGroup.LayoutParams layoutParams = mQuickTrayLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.height = height;
        }
        mQuickTrayLayout.setLayoutParams(layoutParams);
    }

    public static int dipToPx(Context context, float dipValue) {
        // The int cast truncates toward zero; for example, 90 dp at a 0.75 scale is 67.5 and is
        // returned as 67.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    public void resize(boolean isMultiWindowMode, boolean isPresentationMode, int quickTrayLayoutHeight) {
        if (mQuickTrayType != QuickTrayType.ThumbnailQuickTrayItem) return;
        mIsMultiWindowMode = isMultiWindowMode;
        resizeQuickTrayLayoutHeight(quickTrayLayoutHeight);
        // The current item is resized only after onItemClick has chosen one.
        if (mCurrentQuickTrayItem != null) {
            mCurrentQuickTrayItem.resize(isMultiWindowMode, isPresentationMode);
        }
    }

    @Override
    public void removeAllPadding() {
        if (mQuickTrayType != QuickTrayType.ThumbnailQuickTrayItem) return;
        mQuickTrayLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public void addPaddingToStart() {
        if (mQuickTrayType != QuickTrayType.ThumbnailQuickTrayItem) return;
        int notchPadding = NotchUtil.getNotchHeight(mContext);
        mQuickTrayLayout.setPadding(notchPadding, 0, 0, 0);
    }

    @Override
    public void addPaddingToEnd() {
        if (mQuickTrayType != QuickTrayType.ThumbnailQuickTrayItem) return;
        int notchPadding = NotchUtil.getNotchHeight(mContext);
        mQuickTrayLayout.setPadding(0, 0, notchPadding, 0);
    }

    public boolean isActive() {
        if (QuickTrayManager.mQuickTrayType == QuickTrayType.ThumbnailQuickTrayItem) {
            // Thumbnail trays count as active while the layout is visible, image-keyboard trays
            // once an item has been chosen, and any other or null type never.
            return mQuickTrayLayout != null && (mQuickTrayLayout.getVisibility() == View.VISIBLE);
        } else if (QuickTrayManager.mQuickTrayType == QuickTrayType.ImageKeyboardItem) {
            return mCurrentQuickTrayItem != null;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter maps the tapped position to a command that also serves as the key into
        // mQuickTrayItems.
        int quickTrayCommand = mAttachmentTypeSelectorAdapter.buttonToCommand(position);

        mCurrentQuickTrayItem = mQuickTrayItems.get(quickTrayCommand);
        if (mCurrentQuickTrayItem != null) {

            // An item that rejects landscape gives way to external apps while the device is in
            // landscape; the base QuickTrayItem accepts landscape.
            if (!mCurrentQuickTrayItem.isSupportLandscape()
                    && Configuration.ORIENTATION_LANDSCAPE == view.getResources().getConfiguration().orientation) {
                mQuickTrayHolder.startExternalApps(position);
            } else {
                executeQuickTray(mCurrentQuickTrayItem);
            }
        } else {
            mQuickTrayHolder.startExternalApps(position);
        }
        // The chooser grid is hidden after every tap, whichever path was taken.
        mAttachmentItemGridView.setVisibility(View.GONE);
    }

    private void executeQuickTray(QuickTrayItem quickTrayItem) {
        // Binding comes first, so the layout is in the tray before the delayed focus request runs.
        quickTrayItem.bind();
        quickTrayItem.requestFocus();
    }
}
