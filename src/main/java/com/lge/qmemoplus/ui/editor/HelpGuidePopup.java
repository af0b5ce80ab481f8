/*
 * Shows a one-time editor help dialog and records when the user asks not to see it again. The
 * constructor reads device traits once. show() checks two switches: a per-key app preference and,
 * on VZW models, the system setting "help_settings_qmemo_plus_tips". It then builds either a
 * standard guide dialog or a tablet coach mark. The standard dialog's OK button writes both
 * switches together through writeDoNotShowHistory, while the coach mark writes only the system
 * setting. mInitialGuide is the single dialog instance that show, dismiss and refresh share.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.main.TrashGuidePopup;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class HelpGuidePopup {
    protected PreferenceManager mPreferenceManager;

    protected Dialog mInitialGuide;

    /**
     * Starting state of the "do not show again" checkbox and the value written when OK is pressed.
     * It is true by default and false when SystemPropertyInfoUtils.isATTmodels() reports true, so
     * the box starts unchecked there.
     */
    private boolean mIsDoNotShowGuide = true;
    private boolean mIsTablet = false;
    protected boolean mIsVZWModel = false;
    private boolean mIsLightModel = false;
    private boolean mIsFolderModel = false;

    protected Context mContext;

    public static final String SHAREDPREF_KEY_INIT_GUIDE   ="INIT_GUIDE_CHECK_BOX";
    /**
     * Key under which the "do not show" flag is read and written. The constructor never reads it,
     * so calling setPreferenceKey any time before show() is enough to redirect both the check and
     * the write.
     */
    private String mPreferenceKey = SHAREDPREF_KEY_INIT_GUIDE;

    public static final String PREFERENCE_HELP_GUIDE   ="HELP_GUIDE";

    public HelpGuidePopup(Context context, boolean isTablet) {
        mContext = context;
        mIsTablet = isTablet;
        mIsVZWModel = SystemPropertyInfoUtils.isVZWmodels();
        mIsLightModel = DeviceInfoUtils.isLightVersion(mContext.getApplicationContext());
        mIsFolderModel = DeviceInfoUtils.isFolderSmartPhone(mContext.getApplicationContext());
        if (mPreferenceManager == null) {
            mPreferenceManager = getHelpGuidePref(mContext);
        }
        if (SystemPropertyInfoUtils.isATTmodels()) {
            mIsDoNotShowGuide = false;
        }
    }

    public void setPreferenceKey(String key) {
        mPreferenceKey = key;
    }

    /**
     * Returns false without creating a dialog on light models or when either switch says not to
     * show. Once a dialog is shown, it also writes true into the trash guide's do-not-show
     * history, whatever the user later picks in the checkbox.
     */
    public boolean show() {
        // light model does not have initial guide popup
        if (mIsLightModel || !isEnabledOnPreference()) {
            return false;
        }
        // Only VZW tablets get the coach mark; every other case, including VZW phones, gets the
        // standard guide dialog.
        if(mIsVZWModel && mIsTablet) {
            createTabletCoachMark();
        } else {
            createGuidePopup();
        }
        mInitialGuide.show();
        PreferenceManager manager = TrashGuidePopup.getTrashGuidePref(mContext);
        TrashGuidePopup.writeDoNotShowHistory(manager, true);
        return true;
    }

    protected  boolean isEnabledOnPreference() {
        // Both checks must allow it. On non-VZW models the first check always returns true, so
        // only the app preference decides.
        return isEnabledVZWHelpGuide(mContext) && isEnabledHelpGuide();
    }

    public static synchronized PreferenceManager getHelpGuidePref(Context context) {
        return  new PreferenceManager(context.getApplicationContext(), PREFERENCE_HELP_GUIDE);
    }

    public static synchronized boolean isEnabledVZWHelpGuide(Context context) {
        if(SystemPropertyInfoUtils.isVZWmodels()){
            // If the setting was never written, the default VZW_HELP_TIP_VISIBLE is returned and
            // the tip counts as enabled.
            return Settings.System.getInt(context.getContentResolver(), "help_settings_qmemo_plus_tips", EditorConstant.VZW_HELP_TIP_VISIBLE) == EditorConstant.VZW_HELP_TIP_VISIBLE ? true : false;
        } else {
            return true;
        }
    }

    public  boolean isEnabledHelpGuide() {
        // The stored value means "do not show", so it is negated; a missing entry reads false and
        // the guide is enabled.
        return !mPreferenceManager.getData(mPreferenceKey, false);
    }

    public static synchronized boolean isEnabledEditorHelpGuide(PreferenceManager manager) {
        // Same test as isEnabledHelpGuide, but always on the default key, for callers that hold
        // only a PreferenceManager.
        return !manager.getData(SHAREDPREF_KEY_INIT_GUIDE, false);
    }

    protected int getTitleString(){
        // VZW models take precedence over folder models, so a device that is both gets the tip
        // title.
        if(mIsVZWModel){
            return R.string.tip;
        }else if (mIsFolderModel) {
            return R.string.move_to_trash;
        } else {
            return R.string.app_name;
        }
    }

    private void createGuidePopup() {
        Resources res = mContext.getResources();
        // The theme and layout are looked up by name in the "com.lge" package, so the dialog uses
        // that package's resources rather than this app's.
        mInitialGuide = new Dialog(mContext,
                res.getIdentifier("Theme.LGE.White.Dialog.MinWidth.Initial", "style", "com.lge"));

        if (mInitialGuide != null) {
            Window window = mInitialGuide.getWindow();
            // Window features must be requested before setContentView adds content, so this has to
            // stay ahead of the layout call below. The transparent background leaves all drawing
            // to the layout.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        int layout = res.getIdentifier("dialog_init_guide", "layout", "com.lge");
        mInitialGuide.setContentView(layout);

        // The layout comes from another package, so its views are found through android.R ids
        // instead of this app's R.id.
        TextView titleTextView = (TextView) mInitialGuide.findViewById(android.R.id.title);
        CheckBox checkBox = (CheckBox) mInitialGuide.findViewById(android.R.id.checkbox);
        Button btnA = (Button) mInitialGuide.findViewById(android.R.id.button1);
        if(getTitleString() == -1)
            titleTextView.setVisibility(View.GONE);
        else {
            titleTextView.setText(getTitleString());
            titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        initContents();

        checkBox.setText(R.string.do_not_show_this_again);
        checkBox.setChecked(mIsDoNotShowGuide);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Only tracks the box in memory. Nothing is stored until OK is pressed, so closing
                // the dialog any other way keeps the previously stored state.
                mIsDoNotShowGuide = isChecked;
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnA.setText(res.getString(android.R.string.ok));
        btnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeDoNotShowHistory(mIsDoNotShowGuide);
                mInitialGuide.dismiss();
            }
        });
    }

    /**
     * Keeps the app preference and the system setting in step with opposite meanings. True stores
     * the flag and sets the setting to invisible; false stores false and sets it to visible. The
     * preference write uses whatever mPreferenceKey currently holds.
     */
    protected void writeDoNotShowHistory(boolean b) {
        mPreferenceManager.commitData(mPreferenceKey, b);
        if (b ) {
            Settings.System.putInt(mContext.getContentResolver(), "help_settings_qmemo_plus_tips", EditorConstant.VZW_HELP_TIP_INVISIBLE);
        } else {
            Settings.System.putInt(mContext.getContentResolver(), "help_settings_qmemo_plus_tips", EditorConstant.VZW_HELP_TIP_VISIBLE);
        }
    }

    protected void initContents() {
        // Folder models show text only; other models also fill the image view and size it.
        if (mIsFolderModel) {
            TextView bodyText = (TextView) mInitialGuide.findViewById(android.R.id.message);
            bodyText.setText(getBodyText());
        } else {
            ImageView img = (ImageView) mInitialGuide.findViewById(android.R.id.icon);
            img.setImageResource(getBodyImage());

            TextView bodyText = (TextView) mInitialGuide.findViewById(android.R.id.message);
            bodyText.setText(getBodyText());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The existing params object is edited in place before the dialog is shown, so the
            // first layout picks up the new height. That height is a fixed dimension on a second
            // display and otherwise the image's own height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)img.getLayoutParams();
            if (DeviceInfoUtils.isSecondDisplay(mContext)) {
                params.height = (int) mContext.getResources().getDimension(R.dimen.guide_popup_height_subdisplay);
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    protected String getBodyText() {
        // Folder models get the trash guide text alone; others append a blank line and the drawing
        // scroll hint.
        if (mIsFolderModel)
            return mContext.getString(R.string.trash_memo_guide);
        else
            return mContext.getString(R.string.trash_memo_guide) + "\n\n" + mContext.getString(R.string.initial_guide_scroll_in_drawing2);
    }

    public void dismiss() {
        if (mInitialGuide != null) {
            mInitialGuide.dismiss();
            // Clearing the field makes refresh() do nothing until show() builds a new dialog.
            mInitialGuide = null;
        }
    }

    public void refresh() {
        // Only a guide that is currently showing is rebuilt. show() re-checks both switches, so if
        // the guide was disabled in the meantime it closes and does not come back.
        if (mInitialGuide != null && mInitialGuide.isShowing()) {
            dismiss();
            show();
        }
    }

    private void createTabletCoachMark() {
        // framework dialog theme resource id
        mInitialGuide = new Dialog(mContext, 34210230);
        mInitialGuide.setContentView(R.layout.layout_vzw_coach_mark_editor);
        mInitialGuide.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Touching outside closes the coach mark. Together with the dismiss listener below, any
        // way of closing it writes the invisible value, so isEnabledVZWHelpGuide turns false
        // afterwards; the app preference is not touched.
        mInitialGuide.setCanceledOnTouchOutside(true);

        Button okButton = (Button) mInitialGuide.findViewById(R.id.vzwCoachMarkEditorOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() right after this write also fires the dismiss listener, which writes
                // the same value again.
                Settings.System.putInt(mContext.getContentResolver(),
                        "help_settings_qmemo_plus_tips", EditorConstant.VZW_HELP_TIP_INVISIBLE);
                mInitialGuide.dismiss();
            }
        });

        mInitialGuide.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Settings.System.putInt(mContext.getContentResolver(),
                        "help_settings_qmemo_plus_tips", EditorConstant.VZW_HELP_TIP_INVISIBLE);
            }
        });
    }

    /**
     * Overridable, like the title, body text and content hooks, so a subclass can swap the guide
     * image.
     */
    protected int getBodyImage() {
        return R.drawable.qmemo_help_img_popup;
    }
}
