/*
 * Shows a live preview of a memo widget inside a configuration screen and saves the chosen look
 * for one widget. getWidgetSettingValue loads the stored transparency, background color, title
 * color and alpha. setWidgetView inflates the widget layout and fills it with either an
 * empty-state view or one memo's content pages, and updatePreview reapplies color and transparency
 * to that preview. The memo's sub-contents are turned into Bundles and fed to a QMemoFlipView,
 * with attached files exposed through content Uris. updateAppWidget writes the settings to
 * preferences and broadcasts them to the detail widgets, while most methods requery the memo list
 * from the database instead of caching it.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoEditorFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoEditorContent;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.weather.WeatherConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppWidgetConfigurationActivity extends WidgetConfigurationActivity {
    private static final String TAG = AppWidgetConfigurationActivity.class.getSimpleName();

    /**
     * Caps the total characters of text shown across all sub-contents in the preview, and also
     * caps each single text or checkbox item in buildBundleFor.
     */
    private final static int LIMIT_TEXT_LENGTH = 10000;
    /**
     * At most this many sub-contents of a memo are read when building the preview.
     */
    private final static int LIMIT_DATA_OBJECT_COUNT = 100;

    /**
     * Title color recorded by the last preview refresh or content load; this is the value
     * persisted as the widget title color.
     */
    private int mAdaptiveTextColor;

    private RelativeLayout mAdaptiveLayout;
    private QMemoFlipView mFlipView;
    private TextView mEmptyTextWhite;
    private TextView mEmptyTextBlack;
    private TextView mTitleWhite;
    private TextView mTitleBlack;
    private TextView mCreatedTimeWhite;
    private TextView mCreatedTimeBlack;
    private RelativeLayout mEmptyView;
    private ImageView mLocation;
    private ImageView mWeather;
    private ImageView mBrowser;
    private ImageView mReminder;
    private LinearLayout mTitleView;
    private ImageView mNewMemo;
    private ImageView mSetting;
    private ImageView mBgView;
    private ImageView mBgTop;
    private ImageView mBgBottom;
    private View mTitleDivider;

    /**
     * Id of the memo being previewed and sent with the settings broadcast; -1 until resolved, then
     * replaced by the first memo's id when the launching intent gave none.
     */
    private long mMemoID;
    /**
     * Background opacity in the range 0..1, derived from mTransparency (0..255) by dividing by
     * 255.
     */
    private float mAlpha;

    /**
     * Inflates the layout first because every later step touches its views. With no memos the
     * empty state is shown; otherwise a missing MEMO_ID extra (-1) falls back to the first memo in
     * the list before its content is loaded.
     */
    @Override
    void setWidgetView() {
        initView();
        mMemoID = getIntent().getExtras().getLong("MEMO_ID",
                -1);
        if (isEmptyMemo()) {
            setEmptyContents();
        } else {
            if (mMemoID == -1) {
                mMemoID = getMemoList().get(0).getId();
            }
            loadMemoContents();
        }
    }

    @Override
    void updatePreview() {
        // Maps the 0..255 transparency to a view alpha, e.g. 128 / 255 ≈ 0.50, which
        // setBackgroundColor applies to the background pieces and to the flip view paper.
        mAlpha = ((float) mTransparency) / 255;
        setBackgroundColor();

        setTitle();
        mAdaptiveTextColor = mTextColor;
    }

    /**
     * Persists alpha, background color, title color and raw transparency under this widget id,
     * then broadcasts a settings-change intent carrying the memo id and widget id so the detail
     * widgets can redraw with the new values.
     */
    @Override
    void updateAppWidget() {
        WidgetPreferenceUtils.setDetailWidgetBGAlpha(this, mWidgetId, mAlpha);
        WidgetPreferenceUtils.setDetailWidgetBGColor(this, mWidgetId, mBackgroundColor);
        WidgetPreferenceUtils.setDetailWidgetBGTitleColor(this, mWidgetId, mAdaptiveTextColor);
        WidgetPreferenceUtils.setDetailWidgetTransparency(this, mWidgetId, mTransparency);
        Intent intent = new Intent("com.lge.qmemoplus.action.DETAIL_WIDGET_SETTING_CHANGE");
        intent.putExtra("memo_id", mMemoID);
        intent.putExtra("appWidgetId", mWidgetId);
        MemoChangeBroadcast.sendIntentToDetailWidgets(this, intent);
    }

    @Override
    void getWidgetSettingValue() {
        // default transparency is derived from the stored background color
        int bgColor = WidgetPreferenceUtils.getDetailWidgetBGColor(this, mWidgetId, DEFAULT_BG_COLOR);
        int defaultAlpha = extractTransparencyFromColor(bgColor);
        mTransparency = WidgetPreferenceUtils.getDetailWidgetTransparency(this, mWidgetId, defaultAlpha);
        mBackgroundColor = bgColor;
        mTextColor = WidgetPreferenceUtils.getDetailWidgetTitleColor(this, mWidgetId, Color.WHITE);
        float defaultPageAlpha = ((float) mTransparency) / 255;
        // A stored alpha wins; only when none is stored is it recomputed from the transparency
        // just loaded, so transparency must be read before this line.
        mAlpha = WidgetPreferenceUtils.getDetailWidgetBGAlpha(this, mWidgetId, defaultPageAlpha);
    }

    /**
     * Inflates the widget layout into the stub and caches its views; the three background
     * drawables are set here so setBackgroundColor can later tint them through getBackground().
     */
    private void initView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.widget_stub);
        viewStub.setLayoutResource(R.layout.appwidget_layout);
        mAdaptiveLayout = (RelativeLayout) viewStub.inflate();
        mFlipView = mAdaptiveLayout.findViewById(R.id.flipView);
        mBgView = (ImageView) mAdaptiveLayout.findViewById(R.id.widget_round_bg);
        mBgTop = (ImageView) mAdaptiveLayout.findViewById(R.id.widget_top_bg);
        mBgBottom = (ImageView) mAdaptiveLayout.findViewById(R.id.widget_bottom_bg);
        mTitleView = mAdaptiveLayout.findViewById(R.id.widget_title);
        mCreatedTimeWhite = (TextView) mAdaptiveLayout.findViewById(R.id.textview_edittime);
        mCreatedTimeBlack = (TextView) mAdaptiveLayout.findViewById(R.id.textview_edittime_bk);
        mEmptyTextWhite = (TextView) mAdaptiveLayout.findViewById(R.id.widget_empty_text);
        mEmptyTextBlack = (TextView) mAdaptiveLayout.findViewById(R.id.widget_empty_text_bk);
        mEmptyView = mAdaptiveLayout.findViewById(R.id.emptyView);
        mLocation = mAdaptiveLayout.findViewById(R.id.location);
        mReminder = mAdaptiveLayout.findViewById(R.id.reminder);
        mWeather = mAdaptiveLayout.findViewById(R.id.weather);
        mBrowser = mAdaptiveLayout.findViewById(R.id.browser);
        mTitleDivider = mAdaptiveLayout.findViewById(R.id.title_divider);
        mTitleView.setClickable(false);
        mTitleWhite = (TextView) mAdaptiveLayout.findViewById(R.id.widget_title_text);
        mTitleBlack = (TextView) mAdaptiveLayout.findViewById(R.id.widget_title_text_bk);
        mNewMemo = (ImageView) mAdaptiveLayout.findViewById(R.id.widget_new_memo);
        mSetting = (ImageView) mAdaptiveLayout.findViewById(R.id.widget_setting);

        mBgView.setBackgroundResource(R.drawable.widget_bg);
        mBgTop.setBackgroundResource(R.drawable.widget_top_bg);
        mBgBottom.setBackgroundResource(R.drawable.widget_bottom_bg);
    }

    private boolean isEmptyMemo() {
        return getMemoList().size() == 0;
    }

    /**
     * Runs a fresh database query on every call, so callers that call it repeatedly, like getMemo,
     * pay for a query each time and always see the current list.
     */
    private List<Memo> getMemoList() {
        return new MemoFacade(this).getMemos(AccountManager.getAccount(), 0);
    }

    /**
     * setTitle runs first because it makes a created-time view visible, which this method then
     * hides again along with the flip view and every memo-only indicator.
     */
    private void setEmptyContents() {
        setTitle();
        mEmptyView.setVisibility(View.VISIBLE);
        mFlipView.setVisibility(View.GONE);
        mCreatedTimeWhite.setVisibility(View.GONE);
        mCreatedTimeBlack.setVisibility(View.GONE);
        mLocation.setVisibility(View.GONE);
        mReminder.setVisibility(View.GONE);
        mWeather.setVisibility(View.GONE);
        mBrowser.setVisibility(View.GONE);
        mFlipView.setInfoFinished(true);
    }

    /**
     * The title is set before the content query so colors are right even when no content is found;
     * a null content returns early, leaving background, pages and bottom info unset. setFlipView
     * must run before setContent so the flip view is initialized and given its memo id before
     * sub-contents are added.
     */
    private void loadMemoContents() {
        mEmptyView.setVisibility(View.GONE);
        mFlipView.setVisibility(View.VISIBLE);
        setTitle();
        mAdaptiveTextColor = mTextColor;
        MemoEditorContent content = new MemoEditorFacade(getApplicationContext()).getMemoEditorContent(mMemoID);
        if (content == null) {
            return;
        }

        setBackgroundColor();
        setFlipView(content);
        setBottomInfo(content, mTextColor);
        setContent(content);
        setFlipDirection();
    }

    /**
     * With no memos one rounded background is tinted; otherwise separate top and bottom pieces
     * are. SRC_IN keeps each drawable's shape but fills it with mBackgroundColor, and opacity
     * comes from mAlpha rather than from the color.
     */
    private void setBackgroundColor() {
        if (isEmptyMemo()) {
            mBgView.setVisibility(View.VISIBLE);
            mBgView.getBackground().setColorFilter(new PorterDuffColorFilter(mBackgroundColor,
                    PorterDuff.Mode.SRC_IN));
            mBgView.setAlpha(mAlpha);

            mBgTop.setVisibility(View.GONE);
            mBgBottom.setVisibility(View.GONE);
        } else {
            mBgView.setVisibility(View.GONE);

            mBgTop.setVisibility(View.VISIBLE);
            mBgTop.getBackground().setColorFilter(new PorterDuffColorFilter(mBackgroundColor,
                    PorterDuff.Mode.SRC_IN));
            mBgTop.setAlpha(mAlpha);

            mBgBottom.setVisibility(View.VISIBLE);
            mBgBottom.getBackground().setColorFilter(new PorterDuffColorFilter(mBackgroundColor,
                    PorterDuff.Mode.SRC_IN));
            mBgBottom.setAlpha(mAlpha);
        }

        // Paper alpha is set in both branches so the page matches the background opacity.
        mFlipView.setPaperAlpha(mAlpha);
    }

    /**
     * Only exact Color.WHITE selects white text, white icons and the light divider; any other
     * color, including near-white ones, selects the dark variants. The layout holds a white and a
     * black version of each text and only the matching one is made visible.
     */
    private void setTitle() {
        // The weather icon is tinted directly rather than swapped for another drawable like the
        // other icons.
        mWeather.setColorFilter(mTextColor);
        if(mTextColor == Color.WHITE) {
            mTitleDivider.setBackgroundColor(getResources().getColor(R.color.widget_title_divider, getTheme()));
            mTitleWhite.setVisibility(View.VISIBLE);
            mTitleBlack.setVisibility(View.GONE);

            mEmptyTextWhite.setVisibility(View.VISIBLE);
            mEmptyTextBlack.setVisibility(View.GONE);

            mCreatedTimeWhite.setVisibility(View.VISIBLE);
            mCreatedTimeBlack.setVisibility(View.GONE);

            mNewMemo.setImageResource(R.drawable.appwidget_w_add_button);
            mSetting.setImageResource(R.drawable.appwidget_w_setting_button);
            mBrowser.setImageResource(R.drawable.appwidget_browser_white);
            mReminder.setImageResource(R.drawable.ic_w_s_alarm);
            mLocation.setImageResource(R.drawable.ic_w_s_place);
        } else {
            mTitleDivider.setBackgroundColor(getResources().getColor(R.color.widget_title_divider_dark, getTheme()));
            mTitleWhite.setVisibility(View.GONE);
            mTitleBlack.setVisibility(View.VISIBLE);

            mEmptyTextWhite.setVisibility(View.GONE);
            mEmptyTextBlack.setVisibility(View.VISIBLE);

            mCreatedTimeWhite.setVisibility(View.GONE);
            mCreatedTimeBlack.setVisibility(View.VISIBLE);

            mNewMemo.setImageResource(R.drawable.appwidget_add_button);
            mSetting.setImageResource(R.drawable.appwidget_setting_button);
            mBrowser.setImageResource(R.drawable.ic_s_browser);
            mReminder.setImageResource(R.drawable.ic_w_s_alarm_bk);
            mLocation.setImageResource(R.drawable.ic_w_s_place_bk);
        }
    }

    /**
     * Gives the flip view the memo's device width, paper color and id before any sub-content is
     * added.
     */
    private void setFlipView(MemoEditorContent content) {
        mFlipView.initiate(true);
        mFlipView.setAppwidgetId(mWidgetId);
        mFlipView.setDeviceWidth(content.getDeviceWidth());
        mFlipView.setPaperColor(content.getPaperColor());
        mFlipView.setPaperAlpha(mAlpha);
        mFlipView.setMemoId(content.getMemoId());
    }

    private void setFlipDirection() {
        mFlipView.setFlipDirection(QMemoFlipView.FLIP_NODIR);
        mFlipView.setInfoFinished(false);
    }

    /**
     * Returns the listed memo whose id equals mMemoID, or the first memo if none matches. It needs
     * a non-empty list, which holds because it is only reached from the non-empty branch of
     * setWidgetView; each loop step requeries the list.
     */
    private Memo getMemo() {
        Memo memo = getMemoList().get(0);
        for (int i = 0; i < getMemoList().size(); i++) {
            if (mMemoID == getMemoList().get(i).getId()) {
                memo = getMemoList().get(i);
                break;
            }
        }
        return memo;
    }

    /**
     * Builds a thumbnail entry for the flip view; its Uri points into albumFolder and is null when
     * the file is missing.
     */
    private Bundle makeThumbnailBundle(Memo memo, String fileName, String albumFolder) {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL);
        bundle.putLong("MEMOID", mMemoID);
        bundle.putString("DATAPATH", FileUtils.getDataAbsolutePath(this, mMemoID, 0));
        bundle.putString("FILENAME", fileName);
        bundle.putParcelable("URI", getAttachedFileUri(memo.getId(), fileName, albumFolder));
        return bundle;
    }

    /**
     * A memo with a drawing image is previewed as a single thumbnail; otherwise its sub-contents
     * are added one by one with a top padding.
     */
    private void setContent(MemoEditorContent content) {
        Memo memo = getMemo();
        String contentFileName = memo.getDrawImage();
        ArrayList<MemoEditorSubContent> contentData = content.getSubContents();

        mFlipView.setMemoPaddingStart(0);
        mFlipView.setMemoPaddingEnd(0);
        if (!TextUtils.isEmpty(contentFileName)) {
            mFlipView.setMemoPaddingTop(0);
            // With no preview image and no text, the first stored path's file from the drawings
            // folder replaces the drawing image; a null or empty path list falls back to the
            // drawing image in images.
            if (TextUtils.isEmpty(memo.getPreviewImage()) && !memo.hasTextContents()) {
                MemoFacade memoFacade = new MemoFacade(this);
                final List<MemoPath> list = memoFacade.loadMemoPaths(memo.getId());
                if (list != null && !list.isEmpty()) {
                    contentFileName = list.get(0).getFileName();
                    mFlipView.addSubContent(makeThumbnailBundle(memo, contentFileName, "drawings"));
                    return;
                }
            }
            mFlipView.addSubContent(makeThumbnailBundle(memo, contentFileName, "images"));
        } else {
            mFlipView.setMemoPaddingTop(DimenUtils.getQViewLayoutPadding(this));
            // Only the first 100 sub-contents are considered, e.g. a memo with 150 objects yields
            // at most 100 bundles.
            int listSize = Math.min(LIMIT_DATA_OBJECT_COUNT, contentData.size());
            int textLength = 0;
            boolean objStop = false;
            for (int i = 0; i < listSize; i++) {
                if (objStop) {
                    break;
                }

                MemoEditorSubContent contents = contentData.get(i);
                String memoData = contents.getDesc();

                // Descriptions add to a running total of lengths; items with a null description
                // leave it unchanged.
                if (memoData != null) {
                    textLength += memoData.length();
                    if (textLength > LIMIT_TEXT_LENGTH) {
                        // Keeps only what fits under the cap: with 9,800 characters before and a
                        // 500-character item, textLength is 10,300 and the item is cut to 10,000 −
                        // 10,300 + 500 = 200 characters, so the total is exactly 10,000. The cut
                        // item is still added, and objStop ends the loop on the next pass.
                        memoData = memoData.substring(0, LIMIT_TEXT_LENGTH - textLength + memoData.length());
                        contents.setDesc(memoData);
                        objStop = true;
                    }
                }
                mFlipView.addSubContent(buildBundleFor(mMemoID, contents));
            }
        }
    }

    /**
     * Packs one sub-content into a Bundle for the flip view, common keys first and then
     * type-specific keys; a type not listed in the switch gets only the common keys. MEMOID comes
     * from the content, while DATAPATH and attachment Uris use the memoID argument.
     */
    private Bundle buildBundleFor(long memoID, MemoEditorSubContent content) {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", content.getType());
        bundle.putInt("ORDER", content.getOrder());
        bundle.putLong("MEMOID", content.getMemoId());
        bundle.putString("DATAPATH", FileUtils.getDataAbsolutePath(this, memoID, 0));
        bundle.putInt("Y_COOR", content.getY());
        switch (content.getType()) {
            case DataConstant.MemoObject.OBJECT_TYPE_TEXT:
            case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX:
                String text = content.getDesc();
                // Each text or checkbox item is also capped on its own at 10,000 characters, for
                // both DESC and the HTML built from it.
                if (text != null && text.length() > LIMIT_TEXT_LENGTH) {
                    text = text.substring(0, LIMIT_TEXT_LENGTH);
                }
                bundle.putString("DESC", text);
                bundle.putInt("CHECKED", content.getChecked());
                bundle.putCharSequence("HTML", QHtml.fromHtml(text));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
                bundle.putString("FILENAME", content.getFileName());
                bundle.putInt("WIDTH", content.getWidth());
                bundle.putInt("HEIGHT", content.getHeight());
                bundle.putInt("ROTATION", content.getRotation());
                bundle.putInt("ALIGNMENT", content.getAlignment());
                bundle.putParcelable("URI", getAttachedFileUri(memoID, content.getFileName(), "images"));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
                bundle.putString("FILENAME", content.getFileName());
                bundle.putString("DESC", content.getDesc());
                bundle.putString("DESCRAW", content.getDescRaw());
                bundle.putParcelable("URI", getAttachedFileUri(memoID, content.getFileName(), "audios"));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                bundle.putString("FILENAME", content.getFileName());
                bundle.putParcelable("URI", getAttachedFileUri(memoID, content.getFileName(), "videos"));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_UNSUPPORTVIEW:
                bundle.putInt("WIDTH", content.getWidth());
                bundle.putInt("HEIGHT", content.getHeight());
                break;
        }
        return bundle;
    }

    /**
     * Returns a FileProvider content Uri for an attachment under albumName, or null when no path
     * is resolved or the file does not exist, so bundles may carry a null URI.
     */
    private Uri getAttachedFileUri(long memoID, String fileName, String albumName) {
        String filePath = FileUtils.getAbsolutePath(this, memoID, albumName, fileName, 0);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File rtnfile = new File(filePath);
        if (!rtnfile.exists()) {
            return null;
        }

        Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                "com.lge.files.qmemoplus.fileprovider",
                rtnfile);

        // Grant read permission to the launchers
        grantUriPermission("com.lge.launcher2", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        grantUriPermission("com.lge.launcher3", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        grantUriPermission("com.lge.secondlauncher", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }


    // Bottom area
    private void setBottomInfo(MemoEditorContent content, int bottomTextColor) {
        // Both the white and the black time views get the text, so whichever one setTitle left
        // visible shows it.
        String dateTime = DateTimeUtils.getCreatedTimeString(getBaseContext(), content.getCreatedTime());
        mCreatedTimeWhite.setText(dateTime);
        mCreatedTimeBlack.setText(dateTime);

        // The location, reminder and browser indicators each show only when the content carries
        // that data and are hidden otherwise.
        if (content.hasLocation()) {
            mLocation.setVisibility(View.VISIBLE);
        } else {
            mLocation.setVisibility(View.GONE);
        }

        if (content.hasReminder()) {
            mReminder.setVisibility(View.VISIBLE);
        } else {
            mReminder.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(content.getWeather())) {
            mWeather.setVisibility(View.GONE);
        } else {
            mWeather.setVisibility(View.VISIBLE);
            // The icon is picked from the stored weather string and tinted with the passed text
            // color.
            mWeather.setImageResource(WeatherConstant.getWeatherIconResource(getBaseContext(), content.getWeather()));
            mWeather.setColorFilter(bottomTextColor);
        }

        if (content.hasBrowserUrl()) {
            mBrowser.setVisibility(View.VISIBLE);
        } else {
            mBrowser.setVisibility(View.GONE);
        }
    }
}
