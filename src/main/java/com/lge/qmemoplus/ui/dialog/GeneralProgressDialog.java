/*
 * Builds non-cancelable progress dialogs from "dialog_c_15" and "dialog_c_22" layouts looked up by
 * name in the "com.lge" package resources. The horizontal form shows a count, a percentage, a bar
 * and a message; the spinner form shows a message and hides its text1 view. Only the last dialog
 * built is held in mDialog, and progressUpdate, setMessageText and dismissProcessingDialog act on
 * the views and dialog from the latest build.
 */
package com.lge.qmemoplus.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.text.NumberFormat;

public class GeneralProgressDialog {
    private Context mContext;
    private AlertDialog mDialog;
    private TextView mItemCountText;
    private TextView mPercentText;
    private TextView mMessageText;
    private ProgressBar mProgressBar;

    public GeneralProgressDialog(Context context) {
        mContext = context;
    }

    private void initHorizontalProgressDialog(View parent) {
        // The layout is expected to hold the standard android text1, text2, progress and message
        // IDs; text1 shows the count and text2 the percentage.
        mItemCountText = (TextView) parent.findViewById(android.R.id.text1);
        mPercentText = (TextView) parent.findViewById(android.R.id.text2);
        mPercentText.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) parent.findViewById(android.R.id.progress);
        mMessageText = (TextView) parent.findViewById(android.R.id.message);
        mMessageText.setTypeface(null, Typeface.NORMAL);
    }

    private void initSpinnerProgressDialog(View parent) {
        mMessageText = (TextView) parent.findViewById(android.R.id.message);
        mMessageText.setTypeface(null, Typeface.NORMAL);
        TextView percentText = (TextView) parent.findViewById(android.R.id.text1);
        percentText.setVisibility(View.GONE);
    }

    public View getHorizontalDialogView(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        // getIdentifier returns 0 when no such layout exists in that package.
        int dialogResId = context.getResources().getIdentifier("dialog_c_22", "layout", "com.lge");
        return factory.inflate(dialogResId, null);
    }

    public View getSpinnerDialogView(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        int dialogResId = context.getResources().getIdentifier("dialog_c_15", "layout", "com.lge");
        return factory.inflate(dialogResId, null);
    }

    public void showHorizontalProgressDialog(int titleId, int messageId, int maxSize) {
        // The earlier mDialog reference is replaced without being dismissed.
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(false);

        View view = getHorizontalDialogView(mContext);
        initHorizontalProgressDialog(view);
        mDialog.setTitle(mContext.getString(titleId));
        mDialog.setView(view);
        mProgressBar.setMax(maxSize);
        mMessageText.setText(mContext.getString(messageId));
        // Starts the display at "0/max" and 0% before the dialog is shown.
        progressUpdate(0, maxSize);
        mDialog.show();
    }

    public AlertDialog makeHorizontalDialog() {
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(false);

        View view = getHorizontalDialogView(mContext);
        initHorizontalProgressDialog(view);
        mDialog.setView(view);
        return mDialog;
    }

    public AlertDialog makeSpinnerDialog() {
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(false);

        View view = getSpinnerDialogView(mContext);
        initSpinnerProgressDialog(view);
        mDialog.setView(view);
        return mDialog;
    }

    public void progressUpdate(int progress, int maxSize) {
        // The bar is set only by initHorizontalProgressDialog, so updates do nothing until a
        // horizontal dialog has been built.
        if (mProgressBar == null) {
            return;
        }

        mProgressBar.setProgress(progress);
        String currentStr = NumberFormat.getNumberInstance().format(progress);
        String maxStr = NumberFormat.getNumberInstance().format(maxSize);
        String displayStr = currentStr + "/" + maxStr;
        // For Arabic the order is reversed: progress 3 of 10 shows "10/3".
        if (DeviceInfoUtils.isArabicLanguage()) {
            displayStr = maxStr + "/" + currentStr;
        }
        mItemCountText.setText(displayStr);

        // Integer division truncates: 2 of 3 gives 66%. A max of 0 shows 100% instead of dividing
        // by zero.
        int percent = (maxSize != 0) ? (progress * 100 / maxSize) : 100;
        String percentTextformat = String.format("%d", percent);
        mPercentText.setText(percentTextformat + "%");
    }

    /**
     * Needs a dialog built first, since mMessageText is set only during init.
     */
    public void setMessageText(int resId) {
        mMessageText.setText(mContext.getString(resId));
    }

    public void setProgressbarMax(int maxSize) {
        mProgressBar.setMax(maxSize);
    }

    public void dismissProcessingDialog() {
        // A dialog that was built but never shown is neither dismissed nor released here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Returns null when no dialog is held, for example after dismissProcessingDialog.
     */
    public Window getWindow() {
        if (mDialog != null) {
            return mDialog.getWindow();
        }
        return null;
    }
}
