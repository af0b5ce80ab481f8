/*
 * Groups the views of one favorite pen slot with a delete-selection flag, so callers can pass a
 * slot around as one object. The slot has a whole-slot container, add and delete images, and a
 * preview made of icon, band and ink images. It holds references only: setters replace a reference
 * without touching any layout, and no view is created or inflated here.
 */
package com.lge.qmemoplus.ui.editor.toolbar.favorite;

import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FavoritePenButton {
    private RelativeLayout mFullButton;
    private RelativeLayout mButtonPreview;
    private ImageView mButtonAdd;
    private ImageView mButtonPreviewIcon;
    private ImageView mButtonPreviewIconBand;
    private ImageView mButtonPreviewInk;
    private ImageView mButtonDelete;
    /**
     * Starts unchecked; only setDeleteCheckBox changes it, and it is not linked to the delete
     * view's appearance.
     */
    private boolean isCheckedDeleteBox = false;


    /**
     * Parameter order differs from field order: the add image comes second and the preview
     * container third, so callers must pass views in that order.
     */
    public FavoritePenButton(RelativeLayout mFullButton, ImageView mButtonAdd,
                             RelativeLayout mButtonPreview, ImageView mButtonPreviewIcon
            , ImageView mButtonPreviewIconBand, ImageView mButtonPreviewInk, ImageView mButtonDelete) {
        this.mFullButton = mFullButton;
        this.mButtonAdd = mButtonAdd;
        this.mButtonPreview = mButtonPreview;
        this.mButtonPreviewIcon = mButtonPreviewIcon;
        this.mButtonPreviewIconBand = mButtonPreviewIconBand;
        this.mButtonPreviewInk = mButtonPreviewInk;
        this.mButtonDelete = mButtonDelete;
    }

    public RelativeLayout getFullButton() {
        return mFullButton;
    }

    public void setFullButton(RelativeLayout Button) {
        this.mFullButton = Button;
    }

    public RelativeLayout getButtonPreview() {
        return mButtonPreview;
    }

    public void setButtonPreview(RelativeLayout Button) {
        this.mButtonPreview = Button;
    }

    public ImageView getButtonAdd() {
        return mButtonAdd;
    }

    public void setButtonAdd(ImageView Button) {
        this.mButtonAdd = Button;
    }

    public ImageView getButtonPreviewIcon() {
        return mButtonPreviewIcon;
    }

    public void setButtonPreviewIcon(ImageView Button) {
        this.mButtonPreviewIcon = Button;
    }

    public ImageView getButtonPreviewIconBand() {
        return mButtonPreviewIconBand;
    }

    public void setButtonPreviewIconBand(ImageView Button) {
        this.mButtonPreviewIconBand = Button;
    }

    public ImageView getButtonPreviewInk() {
        return mButtonPreviewInk;
    }

    public void setButtonPreviewInk(ImageView Button) {
        this.mButtonPreviewInk = Button;
    }

    public ImageView getButtonDelete() {
        return mButtonDelete;
    }


    public void setButtonDelete(ImageView Button) {
        this.mButtonDelete = Button;
    }


    public boolean isCheckedDeleteBox() {
        return isCheckedDeleteBox;
    }


    /**
     * Stores the flag only; any change to how the delete view looks is up to the caller.
     */
    public void setDeleteCheckBox(boolean checked_box) {
        this.isCheckedDeleteBox = checked_box;
    }

}
