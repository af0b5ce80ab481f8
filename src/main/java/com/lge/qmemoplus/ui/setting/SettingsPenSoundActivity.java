/*
 * Builds a settings screen where the user turns pen sound on or off and picks, for each pen type,
 * which sound a stroke plays. One radio row per sound type is built at runtime, with the first
 * five rows placed in the default group and the rest in the other group. Choosing a pen button
 * switches the PenManager type, checks the sound stored for that type and plays a short preview
 * stroke. Choosing a row stores its index under PREF_PEN_SOUND_TYPE plus the type code, then tells
 * PenSoundGenerator to refresh. onCreate must create the generator before findView, because the
 * row arrays are sized from its sound count, and initViews fills those arrays.
 */
package com.lge.qmemoplus.ui.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.core.widget.NestedScrollView;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting.PenType;
import com.lge.qmemoplus.ui.editor.toolbar.IPenPreview;
import com.lge.qmemoplus.ui.editor.toolbar.PenPreview;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.PenSoundGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Settings activity for pen sound; everything is built in onCreate, and the sound generator it
 * creates there is released in onDestroy.
 */
public class SettingsPenSoundActivity extends BackgroundThemeActivity {
    private static final String TAG = SettingsPenSoundActivity.class.getSimpleName();

    /**
     * Looked up as the PenPreview view in findView; it is given mPenManager so it draws with the
     * currently selected pen.
     */
    private IPenPreview mPreview = null;
    private View mSelectedPenButton;
    private View mSwitchRootView;
    /**
     * Holds the current pen type and width; the preview, the sound calls and the per-type
     * preference key all read the type from here.
     */
    private PenManager mPenManager = new PenManager();
    /**
     * Maps pen button view IDs to pen types; its keys are also used to find every pen button when
     * enabling or disabling them.
     */
    private HashMap<Integer, PenType> mPenMap;
    private PreferenceManager mPreferenceManager;
    private Switch mPenSoundSwitch;
    private TextView mSwitchText;
    private View mPenLayout;
    private RadioGroup mRadioSoundGroupDefault;
    private RadioGroup mRadioSoundGroupOther;
    private TextView mDescTextView;
    private TextView mDefaultSubTitle;
    private TextView mOtherSubTitle;
    private View mBottomView;
    private NestedScrollView mScrollView;
    /**
     * Parallel arrays sized by getSoundTypeCount: entry i in each belongs to the same sound, and i
     * is the value written to preferences.
     */
    private RadioButton[]  mRadioButtons;
    private LinearLayout[]  mPenSoundRowLayout;
    private TextView[] mTextViewSoundName;
    private PenSoundGenerator mPenSoundGen;
    /**
     * True while a preview stroke is running; further previews and pen button clicks are ignored
     * until it is cleared.
     */
    private boolean mIsSoundPlay = false;
    /**
     * Pause after each simulated touch event: the nine steps of a preview take about 9 × 20 = 180
     * ms.
     */
    private static final int PREVIEW_TOUCH_DELAY_MS = 20;
    private Locale mLocale;
    /**
     * Cached switch state, used to pick the on or off label again after a locale change.
     */
    private boolean mIsEnablePenSound;

    /**
     * Only the middle seven values (87 to 31) are passed to touchMove; the first and last slots
     * just mark the touch down and touch up steps, so their values are never read.
     */
    private static final int[] PREVIEW_DISTANCE = { 56, 87, 125, 160, 178, 200, 350, 31, 0 };
    private AppBarLayout mAppBarLayout;

    /**
     * Prefix of the per-pen-type key; the type code is appended, so each pen type keeps its own
     * sound index.
     */
    public static final String PREF_PEN_SOUND_TYPE = "pref_pen_sound_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and wired before super.onCreate runs; initPenSound must come before
        // findView, which sizes the arrays from the generator's count.
        setContentView(R.layout.setting_pen_sound_layout);
        setDynamicActionBar();
        mPreferenceManager = new PreferenceManager(this);
        initPenSound();
        findView();
        initViews();
        mLocale = Locale.getDefault();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Re-reads the stored on/off value on each resume; isEnablePenSound also reapplies the
        // label, alpha and enabled state of the pen buttons and rows.
        if (mPenSoundSwitch != null) {
            mIsEnablePenSound = isEnablePenSound();
            mPenSoundSwitch.setChecked(mIsEnablePenSound);
        }
        super.onResume();
        CommonUtils.updateSystemUiVisibility(this);
    }

    private void findView() {
        mPreview = findViewById(R.id.pslPenPreview);
        ((PenPreview) mPreview).setPenManager(mPenManager);
        mSwitchText = findViewById(R.id.setting_switch_bar_text);
        mSwitchRootView = findViewById(R.id.setting_switch_root);
        mPenSoundSwitch = findViewById(R.id.setting_switch);
        mPenLayout = findViewById(R.id.pslPenLayout);
        mRadioSoundGroupDefault = findViewById(R.id.radio_sound_group_default);
        mRadioSoundGroupOther = findViewById(R.id.radio_sound_group_other);
        // The three arrays start empty and are filled with views by addRadioButton.
        mRadioButtons = new RadioButton[mPenSoundGen.getSoundTypeCount()];
        mTextViewSoundName = new TextView[mPenSoundGen.getSoundTypeCount()];
        mPenSoundRowLayout = new LinearLayout[mPenSoundGen.getSoundTypeCount()];
        mDescTextView = findViewById(R.id.sound_desc);
        mDefaultSubTitle = findViewById(R.id.sub_title_basic);
        mOtherSubTitle = findViewById(R.id.sub_title_other);
        mBottomView = findViewById(R.id.bottom_view);
        mScrollView = findViewById(R.id.scroll_layout);
    }

    private void addRadioButton() {

        // radio_margin sets both side margins of each radio button and the right margin of each
        // divider; paddingSpace sets the vertical margin around each name.
        final int radio_margin = getResources().getDimensionPixelSize(R.dimen.radio_padding);
        final int paddingSpace = getResources().getDimensionPixelSize(R.dimen.list_item_height_margin);

        RadioGroup.LayoutParams radioGroupLayoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams radioLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        radioLayoutParams.setMargins(radio_margin, 0, radio_margin, 0);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textLayoutParams.setMargins(0, paddingSpace, 0, paddingSpace);

        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        separatorLayoutParams.setMargins(0, 0, radio_margin, 0);

        // Each row is a horizontal layout: the radio button first, then a vertical layout holding
        // the name and, for most rows, a divider.
        for (int index = 0; index < mRadioButtons.length; index++) {
            mPenSoundRowLayout[index] = new LinearLayout(this);
            mPenSoundRowLayout[index].setOrientation(LinearLayout.HORIZONTAL);

            mRadioButtons[index] = new RadioButton(this);
            // The radio button is hidden from accessibility so that the row's delegate reads the
            // name and checked state as one item.
            mRadioButtons[index].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // Click sounds are turned off so they do not mix with the pen sound preview.
            mRadioButtons[index].setSoundEffectsEnabled(false);
            mRadioButtons[index].setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout penSoundNameLayout = new LinearLayout(this);
            penSoundNameLayout.setOrientation(LinearLayout.VERTICAL);

            mTextViewSoundName[index] = new TextView(this);
            mTextViewSoundName[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.setting_pen_sound_text_size));
            // SOUND_NAME is read with the same index, so it needs at least getSoundTypeCount
            // entries.
            final String soundName = getString(PenSoundGenerator.SOUND_NAME[index]);
            mTextViewSoundName[index].setText(soundName);
            mTextViewSoundName[index].setGravity(Gravity.CENTER_VERTICAL);
            penSoundNameLayout.addView(mTextViewSoundName[index], textLayoutParams);

            // no divider below the last row of each group
            if (4 != index && mRadioButtons.length - 1 != index) {
                // Index 4 is the last row of the default group and length − 1 is the last row of
                // the other group; every other row gets a theme divider under its name.
                View line = new View(this);
                final TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.dividerHorizontal, outValue, true);
                line.setBackgroundResource(outValue.resourceId);
                penSoundNameLayout.addView(line, separatorLayoutParams);
            }

            mPenSoundRowLayout[index].addView(mRadioButtons[index], radioLayoutParams);
            mPenSoundRowLayout[index].addView(penSoundNameLayout, radioGroupLayoutParams);

            mPenSoundRowLayout[index].setSoundEffectsEnabled(false);
            final int clickedIndex = index;
            // Tapping anywhere on the row behaves like tapping its radio button: that row alone is
            // checked, stored and previewed.
            mPenSoundRowLayout[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioButtonsClearAll(clickedIndex);

                    // savePenSoundType finds the index by comparing view references, so the row's
                    // radio button is passed, not the row itself.
                    savePenSoundType(mPenManager.getType().getTypeCode(), mRadioButtons[clickedIndex]);

                    playSoundEffect();
                }

            });

            // Both callbacks read child 0 of the row, which is the radio button added first.
            mPenSoundRowLayout[index].setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    ViewGroup group = (ViewGroup) host;
                    RadioButton checkButton = (RadioButton) group.getChildAt(0);
                    boolean isChecked = checkButton.isChecked();
                    info.setContentDescription(soundName + ", " + getCheckedString(isChecked));
                }

                @Override
                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    super.onPopulateAccessibilityEvent(host, event);
                    // On a click it announces "name, checked" only if the row ended up checked.
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        ViewGroup vg = (ViewGroup) host;
                        RadioButton v = (RadioButton) vg.getChildAt(0);
                        boolean isChecked = v.isChecked();
                        if (isChecked) {
                            CharSequence text = soundName + ", " + getCheckedString(isChecked);
                            host.announceForAccessibility(text);
                        }
                    }
                }
            });

            // Uses the theme's selectable background so the whole row shows touch feedback.
            final TypedValue outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            mPenSoundRowLayout[index].setBackgroundResource(outValue.resourceId);

            // Rows 0–4 go into the default group and rows 5 and up into the other group; the same
            // limit of 5 is used in clearRadioButton.
            if (5 > index) {
                mRadioSoundGroupDefault.addView(mPenSoundRowLayout[index], radioGroupLayoutParams);
            } else {
                mRadioSoundGroupOther.addView(mPenSoundRowLayout[index], radioGroupLayoutParams);
            }
        }
    }

    /**
     * The radio buttons sit inside row layouts rather than directly in a RadioGroup, so this
     * method keeps only one checked: it unchecks every button, then checks the one at index.
     */
    private void radioButtonsClearAll(final int index) {
        for (int position = 0; position < mRadioButtons.length; position++) {
            if (mRadioButtons[position].isChecked()) {
                mRadioButtons[position].setChecked(false);
            }
        }
        mRadioButtons[index].setChecked(true);
    }

    private void setDesc() {
        // The format string takes two arguments: the app name and the title of the screen-off memo
        // setting.
        String format = getString(R.string.drawing_sound_desc4);
        String desc = String.format(format, getString(R.string.app_name),
                getString(R.string.pref_title_active_memo_lcd_off));
        mDescTextView.setText(desc);
    }

    private void initViews() {
        addRadioButton();
        setDesc();

        // The preview starts as the normal pen at width 20, which matches pslPathPen being marked
        // selected below.
        mPenManager.setType(PenType.NORMAL);
        mPenManager.getPenSetting().setWidth(20);

        mPenMap = new HashMap<>();
        mPenMap.put(R.id.pslPathPen, PenType.NORMAL);
        mPenMap.put(R.id.pslCalligraphicPen, PenType.CALLIGRAPHIC_PEN);
        mPenMap.put(R.id.pslBallPen, PenType.BALL_PEN);
        mPenMap.put(R.id.pslHighlightPen, PenType.HIGHLIGHT);
        mPenMap.put(R.id.pslCharcoalPen, PenType.CHARCOAL);

        Set<Integer> keys = mPenMap.keySet();
        Iterator<Integer> keysIterator = keys.iterator();

        // Each pen button starts unselected, with click sounds off, and shares one click listener.
        while (keysIterator.hasNext()) {
            int key = keysIterator.next();
            View view = mPenLayout.findViewById(key);
            view.setSelected(false);
            view.setSoundEffectsEnabled(false);
            view.setOnClickListener(mOnPenClickListener);
        }

        mSelectedPenButton = mPenLayout.findViewById(R.id.pslPathPen);
        mSelectedPenButton.setSelected(true);

        mIsEnablePenSound = isEnablePenSound();
        mPenSoundSwitch.setChecked(mIsEnablePenSound);

        String keyPrefPenSound = "pref_pen_sound";
        boolean isPenSoundItemChecked = mPreferenceManager.getData(keyPrefPenSound, true);
        String keyPrefPenSoundType = PREF_PEN_SOUND_TYPE + mPenManager.getPenSetting().getType();
        // Defaults to index 1 when nothing is stored; the value is used directly as an array
        // index, so it must be less than the sound count.
        int penSoundIndex = mPreferenceManager.getData(keyPrefPenSoundType, 1);
        mRadioButtons[penSoundIndex].setChecked(true);

        // Toggling the switch saves the value and updates the enabled state of the screen.
        mPenSoundSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkPenSound(isChecked);
            }
        });

        mSwitchRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the switch bar flips the switch, which in turn fires the
                // change listener above, and gives haptic feedback.
                mPenSoundSwitch.setChecked(!mPenSoundSwitch.isChecked());
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        });

        // Direct taps on a radio button do the same as the row click: check it alone, save the
        // choice and play a preview.
        for (int index = 0; index < mRadioButtons.length; index++) {
            final int clickedIndex = index;
            mRadioButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioButtonsClearAll(clickedIndex);

                    savePenSoundType(mPenManager.getType().getTypeCode(), view);

                    playSoundEffect();
                }

            });
        }

        // One-shot listener: sizes are measured by the first pre-draw, so the bottom spacer can be
        // sized then. It removes itself, and returning false skips this frame so the next draw
        // uses the new height.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                setBottomViewHeight();
                return false;
            }
        });
    }

    /**
     * Sizes the bottom spacer to fill the screen below the app bar and the scroll content, for
     * example 2160 − 300 − 1500 = 360 px in portrait.
     */
    private void setBottomViewHeight() {
        Display display;
        DisplayMetrics metrics = new DisplayMetrics();
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        int screenHeight;
        // The shorter side is taken in landscape and the longer side in portrait, so the value is
        // the height in the current orientation whichever order the metrics report.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        } else {
            screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        int bottomHeight = screenHeight - mAppBarLayout.getMeasuredHeight() - mScrollView.getMeasuredHeight();
        ViewGroup.LayoutParams bottomDisplayParams = mBottomView.getLayoutParams();
        if (bottomDisplayParams != null) {
            bottomDisplayParams.height = bottomHeight;
            mBottomView.setLayoutParams(bottomDisplayParams);
        }
    }

    /**
     * Besides reading the stored value (default true), this applies setItemStatus, so the pen map
     * and row arrays must already exist when it is called.
     */
    private boolean isEnablePenSound() {
        final String keyPrefPenSound = "pref_pen_sound";
        final boolean isEnablePenSound = mPreferenceManager.getData(keyPrefPenSound, true);
        setItemStatus(isEnablePenSound);
        return isEnablePenSound;
    }

    /**
     * Created only once; onDestroy releases this same instance.
     */
    public void initPenSound() {
        if (mPenSoundGen == null) {
            mPenSoundGen = new PenSoundGenerator(this);
        }
    }

    /**
     * Finds the index by matching the view against the radio buttons, saves it under the key for
     * penType and logs it; refreshSoundIndex is called even when no match is found.
     */
    private void savePenSoundType(final int penType, final View view) {
        for (int index = 0; index < mRadioButtons.length; index++) {
            if (mRadioButtons[index] == view) {
                clearRadioButton(index);
                CommonUtils.addMLTLog(this, "Qmemo_PenSound_Type", index);

                String keyPrefPenSoundType = PREF_PEN_SOUND_TYPE + penType;
                mPreferenceManager.putData(keyPrefPenSoundType, index);
                break;
            }
        }

        mPenSoundGen.refreshSoundIndex();
    }

    /**
     * Reads the index the generator holds for this pen type, then makes that row the only checked
     * one.
     */
    private void loadPenSoundType(final int penType) {
        int soundIndex = mPenSoundGen.getSoundIndex(penType);

        clearRadioButton(soundIndex);
        radioButtonsClearAll(soundIndex);
    }

    /**
     * Re-entry guard: a second call while the flag is set returns at once. The stroke is posted to
     * a Handler, so it runs after the current click handling returns.
     */
    private void playSoundEffect() {
        Log.d(TAG, "[playSoundEffect] " + mIsSoundPlay);
        if (mIsSoundPlay) {
            return;
        }
        mIsSoundPlay = true;
        Handler penSoundHandler = new Handler();
        penSoundHandler.post(new Runnable() {

            @Override
            public void run() {
                // simulate a short stroke: touch down, a series of moves, then touch up
                for (int index = 0; index < PREVIEW_DISTANCE.length; index++) {
                    // The first step calls touchUp to end any earlier stroke, then starts a new
                    // one with the current pen's type code.
                    if (index == 0) {
                        mPenSoundGen.touchUp();
                        mPenSoundGen.touchDown(mPenManager.getType().getTypeCode());
                    } else if (index == PREVIEW_DISTANCE.length - 1) {
                        mPenSoundGen.touchUp();
                    } else {
                        mPenSoundGen.touchMove(PREVIEW_DISTANCE[index]);
                    }
                    try {
                        Thread.sleep(PREVIEW_TOUCH_DELAY_MS);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "[playSoundEffect] " + e.getMessage());
                    }
                }
                mIsSoundPlay = false;
            }
        });
    }

    /**
     * When on, the label reads "on" in the accent color and all controls show at full alpha; when
     * off, it uses the primary text color and half alpha. Both cases add fake bold, and every pen
     * button, radio button and row is enabled or disabled to match.
     */
    private void setItemStatus(final boolean isEnable) {
        if (isEnable) {
            mSwitchText.setText(getString(R.string.using_on));
            mSwitchText.setPaintFlags(mSwitchText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            mSwitchText.setTextColor(getColor(R.color.app_accent_color));
            mPenLayout.setAlpha(1.0f);
            mRadioSoundGroupDefault.setAlpha(1.0f);
            mRadioSoundGroupOther.setAlpha(1.0f);
        } else {
            mSwitchText.setText(getString(R.string.using_off));
            mSwitchText.setPaintFlags(mSwitchText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            mSwitchText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorPrimary));
            mPenLayout.setAlpha(.5f);
            mRadioSoundGroupDefault.setAlpha(.5f);
            mRadioSoundGroupOther.setAlpha(.5f);
        }
        for (int key : mPenMap.keySet()) {
            mPenLayout.findViewById(key).setEnabled(isEnable);
        }
        for (int index = 0; index < mRadioButtons.length; index++) {
            mRadioButtons[index].setEnabled(isEnable);
            mPenSoundRowLayout[index].setEnabled(isEnable);
        }
    }

    /**
     * Logs the new state, saves it under pref_pen_sound, restyles the screen and updates the
     * cached flag used when strings are refreshed.
     */
    private void checkPenSound(boolean isChecked) {
        String logStr = isChecked ? "On" : "Off";
        CommonUtils.addMLTLog(this, "Qmemo_PenSound", logStr);
        mPreferenceManager.putData("pref_pen_sound", isChecked);
        setItemStatus(isChecked);
        mIsEnablePenSound = isChecked;
    }

    private void updatePreview() {
        if (null == mPreview) {
            return;
        }

        mPreview.updatePreview();
    }

    /**
     * Clicks are ignored while a preview plays or if the ID is not in the map. Highlighter and
     * charcoal get width 40 and other pens get 20; then the selection moves, the preview redraws,
     * the stored sound for the type is checked and a preview plays.
     */
    private final View.OnClickListener mOnPenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsSoundPlay) {
                return;
            }
            int id = v.getId();
            PenType type = mPenMap.get(id);
            if (type == null) {
                return;
            }
            mPenManager.setType(type);
            if (type == IPenSetting.PenType.HIGHLIGHT || type == PenType.CHARCOAL) {
                mPenManager.getPenSetting().setWidth(40);
            } else {
                mPenManager.getPenSetting().setWidth(20);
            }
            mSelectedPenButton.setSelected(false);
            v.setSelected(true);
            mSelectedPenButton = v;
            updatePreview();
            loadPenSoundType(type.getTypeCode());
            playSoundEffect();
        }
    };

    /**
     * Calls clearCheck on the group that does not hold index: index 2 clears the other group and
     * index 7 clears the default group.
     */
    private void clearRadioButton(int index) {
        if (index < 5) {
            mRadioSoundGroupOther.clearCheck();
        } else {
            mRadioSoundGroupDefault.clearCheck();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home button closes the screen and is reported as handled; other items go to the base
        // class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the sound generator after the base class has run its own teardown.
        super.onDestroy();
        mPenSoundGen.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Strings are reloaded only when the locale has actually changed; the new locale is then
        // stored for the next comparison.
        if (!mLocale.equals(newConfig.locale)) {
            setDesc();
            setPenSoundString();
            mLocale = newConfig.locale;
        }
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    /**
     * Re-reads the subtitles, every sound name and the on/off label in the current locale.
     */
    private void setPenSoundString() {
        mDefaultSubTitle.setText(getString(R.string.writing_instruments));
        mOtherSubTitle.setText(getString(R.string.miscellaneous));
        if (null != mTextViewSoundName) {
            for (int index = 0; index < mTextViewSoundName.length; index++) {
                mTextViewSoundName[index].setText(getString(PenSoundGenerator.SOUND_NAME[index]));
            }
        }
        if (mIsEnablePenSound) {
            mSwitchText.setText(getString(R.string.using_on));
        } else {
            mSwitchText.setText(getString(R.string.using_off));
        }
    }

    /**
     * The toolbar is optional, but getActionBar is then used with no null check. The app bar shows
     * the activity title, starts collapsed and gets a listener whose callbacks are empty;
     * setBottomViewHeight later reads its measured height.
     */
    private void setDynamicActionBar() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            setActionBar(toolbar);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        mAppBarLayout = findViewById(R.id.app_bar);
        if (mAppBarLayout != null) {
            mAppBarLayout.setAppBarTitle(getTitle().toString());
            mAppBarLayout.setExpanded(false);
            mAppBarLayout.setAppBarSubTitleVisible(false);
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                }

                @Override
                public void onTitlePaddingChanged(AppBarLayout appBarLayout, int left, int right) {
                }
            });
        }
    }

    /**
     * Returns the spoken state text that the accessibility delegate adds after each sound name.
     */
    private String getCheckedString(boolean isChecked) {
        if (isChecked) {
            return getResources().getString(R.string.talkback_checked);
        }
        return getResources().getString(R.string.talkback_notchecked);
    }

}
