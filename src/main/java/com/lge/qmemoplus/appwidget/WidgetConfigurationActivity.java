/*
 * Base activity for a widget settings screen where the user picks a white or black background and
 * a transparency, and the text color follows from those two choices. onCreate loads the layout,
 * wires the controls in initViews, then reads the widget id and stored values in initValues. The
 * seek bar and radio group listeners keep mTransparency, mBackgroundColor and mTextColor in step
 * and call updatePreview. Subclasses supply loading, preview, view setup and the final widget
 * update through the four abstract hooks. On display 1 the window background may be replaced with
 * a wallpaper image fetched from a content provider.
 */
package com.lge.qmemoplus.appwidget;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lge.os.Build;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.DesignUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;

/*package*/ abstract class WidgetConfigurationActivity extends Activity {

    private static final String TAG = WidgetConfigurationActivity.class.getSimpleName();

    private static final String URI_COVER_WALL_PAPER = "content://com.lge.secondlauncher.coverwallpaper";
    private static final String METHOD_GET_ADAPTIVETEXT_COLOR = "getAdaptiveTextColor";
    private static final String METHOD_GET_COVER_WALLPAPER_PATH = "getCoverWallpaperPath";

    private Button mButtonApply;
    private Button mButtonCancel;
    private RadioGroup mColorRadioGroup;
    private SeekBar mSeekBar;


    protected final int COLOR_WHITE = 0xffffffff;
    protected final int COLOR_BLACK = 0xff000000;
    private final int TRANSPARENT_MAX = 255;
    protected final int COLOR_WHITE_BG = 0xfffafafa;
    protected final int COLOR_BLACK_BG = 0xff262626;

    private final int COLOR_WHITE_WITHOUT_ALPHA = 16448250;
    private final int MASK_ALPHA = 0xFF000000;

    protected final int DEFAULT_TEXT_COLOR = COLOR_WHITE;
    private final int DEFAULT_BG_TRANSPARENCY = 51;
    /**
     * Alpha 51 in the top byte with no color bits, so 0x33000000: black at 51 of 255 opacity.
     */
    protected final int DEFAULT_BG_COLOR = DEFAULT_BG_TRANSPARENCY << 24;

    protected int mWidgetId = 0;

    protected int mBackgroundColor = DEFAULT_BG_COLOR;
    /**
     * Alpha value of the background, kept as the inverse of the seek bar progress.
     */
    protected int mTransparency = DEFAULT_BG_TRANSPARENCY;
    protected int mTextColor = DEFAULT_TEXT_COLOR;

    /**
     * Set by getWidgetId once a nonzero app widget id extra is found; nothing here clears it, so a
     * later onNewIntent without the extra keeps it true.
     */
    private boolean mFromConfigure = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display id 4 gets a separate layout; any other display uses the default one.
        if (getDisplay().getDisplayId() == 4) {
            setContentView(R.layout.activity_widget_setting_sub);
        } else {
            setContentView(R.layout.activity_widget_setting);
        }
        // initViews must run first, because initValues writes to the seek bar and radio group it
        // looks up.
        initViews();
        initValues();
        // When launched to configure a new widget, backing out must report cancel so the host
        // drops the widget; the Apply button replaces this result with RESULT_OK.
        if (mFromConfigure) {
            setResult(RESULT_CANCELED);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getWindow().setNavigationBarColor(getColor(R.color.widget_bg_settings_background_color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity picks up the new widget id and stored values; the views are not
        // rebuilt.
        initValues(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCoverWidgetBackground();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCoverWidgetBackground();
    }

    /**
     * Runs on attach and on every configuration change. It asks the provider for a wallpaper Uri,
     * briefly takes a persistable read grant to decode a sampled bitmap from it, releases the
     * grant, and sets the bitmap as the window background; a null Uri leaves the background as it
     * was.
     */
    private void setCoverWidgetBackground() {
        Display display = getDisplay();
        // display id 1 is the cover display
        if (display.getDisplayId() != 1) {
            Logd.d(TAG, "skip set background . display is not cover.");
            return;
        }
        // Skipped when the platform UI release value is above 92.
        if (Build.LGUI_VERSION.RELEASE > 92) {
            Logd.d(TAG, "skip set background image. ui version is over than or equal to 9.3");
            return;
        }
        Logd.d(TAG, "use old way bg");

        Uri uri = Uri.parse(URI_COVER_WALL_PAPER);
        Bundle bundle = getContentResolver().call(uri, METHOD_GET_COVER_WALLPAPER_PATH, null, null);
        Uri wallPaperUri = bundle.getParcelable(METHOD_GET_COVER_WALLPAPER_PATH);
        if (wallPaperUri != null) {
            try {
                // A SecurityException here is only logged, and decoding is still tried.
                getContentResolver().takePersistableUriPermission(wallPaperUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromContentUri(getApplicationContext(), wallPaperUri);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            try {
                getContentResolver().releasePersistableUriPermission(wallPaperUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            getWindow().setBackgroundDrawable(drawable);
        }
    }

    private void initViews() {
        mButtonApply = (Button) findViewById(R.id.btn_apply);
        mButtonCancel = (Button) findViewById(R.id.btn_cancel);
        mColorRadioGroup = (RadioGroup) findViewById(R.id.color_radio_group);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar_transparent);

        // Apply reports RESULT_OK with the widget id only in the configuration flow, then lets the
        // subclass push the settings to the widget before closing.
        mButtonApply.setOnClickListener(v -> {
            if (mFromConfigure) {
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
                setResult(RESULT_OK, resultValue);
            }
            updateAppWidget();
            finish();
        });

        mButtonCancel.setOnClickListener(v -> {
            finish();
        });


        mColorRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_btn_white:
                    // ORs the transparency, shifted into the alpha byte, with the chosen base
                    // color; the text color is recomputed because it depends on both.
                    mBackgroundColor = (mTransparency << 24) | COLOR_WHITE_BG;
                    break;
                case R.id.radio_btn_black:
                    mBackgroundColor = (mTransparency << 24) | COLOR_BLACK_BG;
                    break;
            }
            mTextColor = calculateTextColor();
            updatePreview();
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs opposite to opacity: progress 204 gives mTransparency 51, the
                // default.
                mTransparency = TRANSPARENT_MAX - progress;
                mBackgroundColor = (mTransparency << 24) | mBackgroundColor;
                mTextColor = calculateTextColor();
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Subclass view setup runs after all listeners are attached.
        setWidgetView();
    }

    private void initValues() {
        initValues(getIntent());
    }

    private void initValues(Intent intent) {
        mWidgetId = getWidgetId(intent);
        getWidgetSettingValue();
        // 255 minus the transparency mirrors the listener's mapping. Setting the progress and
        // checking a radio button can fire the listeners above, which recompute the colors and
        // refresh the preview.
        mSeekBar.setProgress(TRANSPARENT_MAX - mTransparency);
        mColorRadioGroup.check(mBackgroundColor == COLOR_WHITE_BG ? R.id.radio_btn_white : R.id.radio_btn_black);
    }

    private int getWidgetId(Intent intent) {
        int widgetId = 0;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // With no extras, or with the extra absent, the id is 0, the value of
        // AppWidgetManager.INVALID_APPWIDGET_ID. In that case it is parsed from the intent data
        // string, which must then be a plain integer. A nonzero extra marks the configuration
        // flow.
        if (widgetId == 0) {
            String scheme = intent.getData().toString();
            widgetId = Integer.parseInt(scheme);
        } else {
            mFromConfigure = true;
        }
        return widgetId;
    }

    /**
     * Converts an alpha value to percent transparent using integer division: alpha 51 gives (204 *
     * 100) / 255 = 80, and alpha 255 gives 0.
     */
    private int getBackgroundTransparentPercentage(int transparent) {
        return (((TRANSPARENT_MAX - transparent) * 100) / TRANSPARENT_MAX);
    }

    private int calculateTextColor() {
        int textColor = COLOR_WHITE;

        // Alpha 127 or lower counts as at least 50 percent transparent (127 gives 50, 128 gives
        // 49), so an adaptive color is used. Otherwise the text contrasts with the background:
        // black on the white background and white in any other case.
        if (getBackgroundTransparentPercentage(mTransparency) >= 50) {
            if (getDisplay().getDisplayId() == 1) {
                Uri uri = Uri.parse("content://com.lge.secondlauncher.coverwallpaper");
                Bundle bundle = getContentResolver().call(uri, "getAdaptiveTextColor", null, null);
                textColor = bundle.getInt("getAdaptiveTextColor");
            } else {
                textColor = DesignUtils.getAdaptiveTextColor(this);
            }
        } else {
            textColor = mBackgroundColor == COLOR_WHITE_BG ? COLOR_BLACK : COLOR_WHITE;
        }

        return textColor;
    }

    /**
     * Masks the top byte and shifts unsigned, so 0xff000000 yields 255 rather than a negative
     * number, and DEFAULT_BG_COLOR yields 51.
     */
    protected int extractTransparencyFromColor(int intColor) {
        return (MASK_ALPHA & intColor) >>> 24;
    }

    /**
     * Hooks for subclasses: updateAppWidget runs on Apply, updatePreview after each color change,
     * setWidgetView at the end of initViews, and getWidgetSettingValue in initValues before the
     * controls are set from the fields.
     */
    abstract void updateAppWidget();

    abstract void updatePreview();

    abstract void setWidgetView();

    abstract void getWidgetSettingValue();

}
