/*
 * Builds the rows of the list widget preview, one row per memo loaded from the database when the
 * adapter is constructed. getView inflates or reuses a row, caches its views in a widgetViewHolder
 * and stores that holder in mViewHolder, which every private helper then writes into, so those
 * helpers only work during a getView call. Each bind resets the row with initLayout, tints its
 * background with the memo color and the current alpha, then lets setLayoutContent pick one
 * presentation for the memo. setBackgroundAlpha changes the shared alpha and rebinds the rows.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.CheckboxCheckedFormatException;
import com.lge.qmemoplus.data.PreviewUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.qmemoplus.weather.WeatherConstant;

import java.util.List;

public class ListAppWidgetAdapter extends BaseAdapter {

    /**
     * Divides the device's largest dimension so a row's content is capped at a third of it.
     */
    private static final int BASE_COLUMN_COUNT = 3;
    /**
     * Caps the checkbox lines rendered per row at 16; further lines are ignored.
     */
    public static final int TEXT_MAX_LINE = 16;
    /**
     * Paint flags given to every content text; checked checkbox items add strike-through on top of
     * them.
     */
    private static final int DEFAULT_PAINT_FLAGS = 1281;

    private Context mContext;
    private MemoFacade mMemoFacade;
    /**
     * Filled once in the constructor; notifyDataSetChanged rebinds rows but does not reload this
     * list.
     */
    private List<Memo> mMemoList;
    private int mMaxHeight;
    private PreferenceManager mPreferenceManager;
    /**
     * Starts fully opaque and is applied to each row background on every bind.
     */
    private float mAlpha = 1.0f;
    /**
     * Holder of the row currently being bound, reassigned on each getView before any helper runs.
     */
    private widgetViewHolder mViewHolder;

    public ListAppWidgetAdapter(Context context) {
        mContext = context;
        mMemoFacade = new MemoFacade(mContext);
        mPreferenceManager = new PreferenceManager(mContext);
        // For example, a largest dimension of 2880 px gives a maximum content height of 960 px.
        mMaxHeight = (int) (DeviceInfoUtils.getRealDeviceMaxSize(mContext) / (double) BASE_COLUMN_COUNT);
        mMemoList = getMemoList();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mMemoList != null ? mMemoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMemoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When storage is unavailable no row is built and null is returned.
        if (!StorageUtils.isAvailableStorage()) {
            return null;
        }

        View view = convertView;
        // Positions outside the list also yield null rather than an exception.
        if (mMemoList.size() == 0 || mMemoList.size() <= position) {
            return null;
        }

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row keeps its looked-up views in a holder stored as the tag, so recycled
            // rows skip the lookups.
            view = inflater.inflate(R.layout.appwidget_list_item, null);
            mViewHolder = new widgetViewHolder();

            mViewHolder.mItemBG = view.findViewById(R.id.widget_item_bg);
            mViewHolder.mCellLayout = view.findViewById(R.id.cell_layout);
            mViewHolder.mContentsLayout = view.findViewById(R.id.contents_layout);
            mViewHolder.mImageAudioVideo = view.findViewById(R.id.image_audio_video);
            mViewHolder.mOnlyMetaInfoContent = view.findViewById(R.id.layout_onlyMetaInfoContent);
            mViewHolder.mOnlyWeather = view.findViewById(R.id.layout_onlyWeather);
            mViewHolder.mWeatherTemp = view.findViewById(R.id.tv_weather_temp);
            mViewHolder.mWeatherContent = view.findViewById(R.id.iv_weather_content);
            mViewHolder.mLocationContent = view.findViewById(R.id.tv_location_content);
            view.setTag(mViewHolder);
        } else {
            // A recycled row reuses its holder, so the helpers below write into this row's views.
            mViewHolder = (widgetViewHolder) view.getTag();
        }

        Memo memo = mMemoList.get(position);
        // initLayout must run first: a recycled row may still hold old children or a contents
        // layout hidden by setIconOnly.
        initLayout();
        setBackground(memo);
        setLayoutContent(memo);

        return view;
    }

    /**
     * Undoes everything a previous bind may have changed: clears added children, reapplies the
     * height cap, hides the icon and meta views and shows the contents layout again.
     */
    private void initLayout() {
        mViewHolder.mContentsLayout.removeAllViews();
        mViewHolder.mContentsLayout.setMaxHeight(mMaxHeight);
        mViewHolder.mImageAudioVideo.setVisibility(View.GONE);
        mViewHolder.mOnlyMetaInfoContent.setVisibility(View.GONE);
        mViewHolder.mContentsLayout.setVisibility(View.VISIBLE);
    }

    private void setBackground(Memo memo) {
        mViewHolder.mItemBG.setImageResource(R.drawable.widget_center_bg);
        // The memo color tints the shared center background drawable.
        mViewHolder.mItemBG.setColorFilter(memo.getColor());
        mViewHolder.mItemBG.setAlpha(mAlpha);
    }

    public void setBackgroundAlpha(float alpha) {
        mAlpha = alpha;
        // Rebinding the rows is what applies the new alpha, since setBackground reads mAlpha on
        // each bind.
        notifyDataSetChanged();
    }

    /**
     * Picks exactly one presentation; the first matching case wins.
     */
    private void setLayoutContent(Memo memo) {
        String objectOrder;

        // Content-less memos show the URL host, a reminder icon or weather and location; if none
        // of these applies, the checks below still run.
        if (memo.hasNoContent()) {
            if (!TextUtils.isEmpty(memo.getBrowserUrl())) {
                setMetaTextOnly(StringUtils.getHostNameFromURL(memo.getBrowserUrl()));
                return;
            } else if (memo.hasReminderText()) {
                setIconOnly(R.drawable.qmemo_column_reminder);
                return;
            } else if (memo.hasMetaInfo()) {
                setOnlyWeatherAndLocation(memo);
                return;
            }
        }

        objectOrder = memo.getObjectOrder();

        // Drawings come first: a drawing with no preview image and no text is rendered from its
        // stroke file, otherwise the stored draw image is used.
        if (!TextUtils.isEmpty(memo.getDrawImage())) {
            if (TextUtils.isEmpty(memo.getPreviewImage()) && !memo.hasTextContents()) {
                setDrawPreview(memo);
            } else {
                setImagePreview(memo, memo.getDrawImage(), true);
            }
            mViewHolder.mContentsLayout.setMemoType(ContentsLayout.MEMO_TYPE_DRAW);
        } else if (!TextUtils.isEmpty(memo.getPreviewImage()) && !memo.hasTextContents()) {
            setImagePreview(memo, memo.getPreviewImage(), false);
            mViewHolder.mContentsLayout.setMemoType(ContentsLayout.MEMO_TYPE_IMAGE_ONLY);
        } else if ("A".equals(objectOrder) || "V".equals(objectOrder)) {
            setAudioVideoIcon(objectOrder);
        } else if (!TextUtils.isEmpty(memo.getPreviewImage())) {
            setImageTextView(memo);
            mViewHolder.mContentsLayout.setMemoType(ContentsLayout.MEMO_TYPE_MIXED);
        } else {
            // Everything else is rendered as text and checkboxes.
            setTextPreview(memo);
            mViewHolder.mContentsLayout.setMemoType(ContentsLayout.MEMO_TYPE_TEXT_ONLY);
        }
    }

    private void setOnlyWeatherAndLocation(Memo memo){
        // The meta container is shown first, then weather and location are each shown only when
        // present.
        mViewHolder.mOnlyMetaInfoContent.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(memo.getWeather())) {
            mViewHolder.mOnlyWeather.setVisibility(View.VISIBLE);
            mViewHolder.mWeatherContent.setImageResource(WeatherConstant.getPreviewWeatherIconResource(mContext, memo.getWeather()));
            mViewHolder.mWeatherTemp.setText(WeatherConstant.appendTempIcon(memo.getTemperature()));
        } else {
            mViewHolder.mOnlyWeather.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(memo.getLocation())){
            mViewHolder.mLocationContent.setVisibility(View.VISIBLE);
            mViewHolder.mLocationContent.setText(memo.getLocation());
        } else {
            mViewHolder.mLocationContent.setVisibility(View.GONE);
        }
    }

    private void setImageTextView(Memo memo) {
        String order = memo.getObjectOrder();

        // An order starting with "I" and longer than one character puts the image above the text;
        // "IT" gives image then text, while "TI" or an empty order gives text then image.
        if (TextUtils.isEmpty(order) || order.length() <= 1 || ! order.subSequence(0, 1).equals("I")) {
            setTextPreview(memo);
            setImagePreview(memo, memo.getPreviewImage(), false);
        } else {
            setImagePreview(memo, memo.getPreviewImage(), false);
            setTextPreview(memo);
        }
    }

    private void setMetaTextOnly(CharSequence htmlContents) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textlyLayout = inflater.inflate(R.layout.appwidget_list_contents_text, null);
        // The host name goes into the first text slot.
        addTextContents(htmlContents, textlyLayout, 0);
        mViewHolder.mContentsLayout.addView(textlyLayout);
    }

    private void setTextPreview(Memo memo) {
        String objectOrder = memo.getObjectOrder();
        // A memo with no object order gets no text layout at all.
        if (TextUtils.isEmpty(objectOrder)) {
            return;
        }
        LayoutInflater inflater;

        View textlyLayout;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textlyLayout = inflater.inflate(R.layout.appwidget_list_contents_text, null);

        int startOrder = 0;
        int endOrder;
        // A leading image object is skipped so the next object decides the order; substring(0, 1)
        // is safe because the string is non-empty here.
        if ("I".equals(objectOrder.substring(0, 1))) {
            startOrder = 1;
        }
        endOrder = startOrder + 1;

        // Only the first object after a leading image decides the text/checkbox order
        if (startOrder < objectOrder.length()) {
            String order = objectOrder.substring(startOrder, endOrder);

            // Checkboxes first: they take slots 0 to n-1 and the description lands in slot n;
            // three checkbox lines put the text in slot 3.
            if ("C".equals(order)) {
                int checkBoxCount;
                checkBoxCount = addCheckBoxContents(memo, textlyLayout, 0);
                addTextContents(memo.getHtmlStripedDesc(), textlyLayout, checkBoxCount);
            } else if ("T".equals(order)) {
                int textCount;
                textCount = addTextContents(memo.getHtmlStripedDesc(), textlyLayout, 0);
                if (!TextUtils.isEmpty(memo.getCheckboxDesc())) {
                    addCheckBoxContents(memo, textlyLayout, textCount);
                }
            }
        }
        // The layout is added even when neither "C" nor "T" matched, for example when the order is
        // just "I".
        mViewHolder.mContentsLayout.addView(textlyLayout);
    }

    private void setAudioVideoIcon(String objectOrder) {
        if ("A".equals(objectOrder)) {
            setIconOnly(R.drawable.qmemo_column_music);
        } else {
            setIconOnly(R.drawable.qmemo_column_video);
        }
    }

    /**
     * Hides the contents layout; initLayout shows it again on the next bind.
     */
    private void setIconOnly(int icon_resource) {
        mViewHolder.mImageAudioVideo.setVisibility(View.VISIBLE);
        mViewHolder.mImageAudioVideo.setImageResource(icon_resource);
        mViewHolder.mContentsLayout.setVisibility(View.GONE);
    }

    private void setImagePreview(Memo memo, String fileName, boolean hasImage) {
        Bitmap previewBitmap;
        int viewId;
        String filePath;

        viewId = R.layout.appwidget_list_contents_image;

        // The file is resolved under the "images" folder for drawings as well.
        filePath = FileUtils.getAbsolutePath(mContext, memo.getId(), "images", fileName, 0);

        int imageWidth = 0;
        int imageHeight = 0;
        int imageAngle = 0;

        if (!hasImage) { // if hasImage is true, it is draw item
            MemoFacade memoFacade = new MemoFacade(mContext);
            // Size and angle come from the first stored object matching the preview image name;
            // with no match they stay 0.
            List<MemoObject> list = memoFacade.loadMemoObjects(memo.getId(), memo.getPreviewImage());
            if (list != null && list.size() > 0) {
                imageWidth = list.get(0).getWidth();
                imageHeight = list.get(0).getHeight();
                imageAngle = list.get(0).getAngle();
            }
        }

        if (hasImage) {
            // Drawings use their own preview layout.
            viewId = R.layout.appwidget_list_contents_draw;
        }

        previewBitmap = PreviewUtils.getPreviewImage(filePath, hasImage, imageAngle, imageWidth, imageHeight);

        LayoutInflater inflater;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View previewLayout = inflater.inflate(viewId, null);

        ImageView previewView = previewLayout.findViewById(R.id.image_layout);
        previewView.setImageBitmap(previewBitmap);

        mViewHolder.mContentsLayout.addView(previewLayout);
    }

    /**
     * Renders a drawing from the file of its first stored path under the "drawings" folder.
     */
    private void setDrawPreview(Memo memo) {
        MemoFacade memoFacade;
        String filePath = null;
        List<MemoPath> paths;

        memoFacade = new MemoFacade(mContext);
        paths = memoFacade.loadMemoPaths(memo.getId());

        if (paths != null && !paths.isEmpty()) {
            String fileName = paths.get(0).getFileName();
            if (fileName != null && !fileName.isEmpty()) {
                filePath = FileUtils.getAbsolutePath(
                        mContext, memo.getId(), "drawings", fileName, 0);
                Bitmap previewBitmap = PreviewUtils.getPreviewImage(filePath, true, 0, 0, 0);

                LayoutInflater inflater;
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View previewLayout = inflater.inflate(R.layout.appwidget_list_contents_draw, null);

                ImageView previewView = previewLayout.findViewById(R.id.image_layout);
                previewView.setImageBitmap(previewBitmap);

                mViewHolder.mContentsLayout.addView(previewLayout);
            } else {
                // An empty file name, or no stored paths at all, falls back to the stored draw
                // image.
                setImagePreview(memo, memo.getDrawImage(), true);
            }
        } else {
            setImagePreview(memo, memo.getDrawImage(), true);
        }
    }

    /**
     * Resolves the TextView by its name "tv_content_text_<count>", so the layout must define
     * consecutive slot ids. It returns the next free slot: count 2 fills tv_content_text_2 and
     * returns 3, while empty contents return count unchanged.
     */
    private int addTextContents(CharSequence htmlContents, View textlyLayout, int count) {
        if (htmlContents == null || htmlContents.length() == 0) {
            return count;
        }

        int viewId = mContext.getResources().getIdentifier(
                "tv_content_text_" + String.valueOf(count), "id", mContext.getPackageName());
        TextView contentText = textlyLayout.findViewById(viewId);
        contentText.setVisibility(View.VISIBLE);
        contentText.setCompoundDrawablePadding(0);
        contentText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        contentText.setText(htmlContents);
        contentText.setSingleLine(false);
        contentText.setPaintFlags(DEFAULT_PAINT_FLAGS);

        return ++count;
    }

    private int addCheckBoxContents(Memo memo, View textlyLayout, int count) {
        // Each newline-separated line becomes one checkbox row.
        String[] checboxsplit = memo.getCheckboxDesc().split("\n");

        int line;
        // Slots start at count; the returned line count includes lines skipped for format errors,
        // so 20 lines from slot 0 fill slots 0 to 15 and return 16.
        for (line = 0; line < checboxsplit.length && line < TEXT_MAX_LINE; line++) {
            String text;
            int contentTextId;
            int contentCheckBoxId;

            text = checboxsplit[line];
            Resources resources = mContext.getResources();
            int index = line + count;
            contentTextId = resources.getIdentifier(
                    "tv_content_text_" + String.valueOf(index),
                    "id", mContext.getPackageName());
            contentCheckBoxId = mContext.getResources().getIdentifier(
                    "tv_content_checkbox_" + String.valueOf(index),
                    "id", mContext.getPackageName());

            TextView contentText = textlyLayout.findViewById(contentTextId);
            ImageView contentCheckBox = textlyLayout.findViewById(contentCheckBoxId);

            boolean isChecked = false;
            // Views are made visible before parsing, so a malformed line leaves a visible slot
            // whose text is not set by this loop.
            contentText.setVisibility(View.VISIBLE);
            contentCheckBox.setVisibility(View.VISIBLE);
            contentText.setSingleLine(true);

            try {
                isChecked = PreviewUtils.isCheckboxChecked(text);
            } catch (CheckboxCheckedFormatException e) {
                continue;
            }

            // The first character of the line is dropped before HTML parsing.
            Spanned spannedText = QHtml.fromHtml(text.substring(1));

            if (!isChecked) {
                contentCheckBox.setImageResource(R.drawable.qmemo_todo_check_off_n);
                contentText.setPaintFlags(DEFAULT_PAINT_FLAGS);
            } else {
                contentCheckBox.setImageResource(R.drawable.appwidget_checkbox_on);
                contentText.setPaintFlags(DEFAULT_PAINT_FLAGS | Paint.STRIKE_THRU_TEXT_FLAG);

                // In Checkbox ON. case, make the text half transparent.
                SpannableStringBuilder str = new SpannableStringBuilder(spannedText);
                // If color span is not already, set color span.
                if (str.getSpans(0, str.length(), ForegroundColorSpan.class).length == 0) {
                    // Uncolored text gets a default black span so the dimming below applies to it
                    // too.
                    str.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.default_black_color)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ForegroundColorSpan[] spans = str.getSpans(0, str.length(), ForegroundColorSpan.class);
                // In color spans, replace the alpha with 0x80 in front of the color string.
                for (ForegroundColorSpan span : spans) {
                    // For example, 0xFF336699 gives "#336699" and then "#80336699", whose alpha
                    // 0x80 of 0xFF is about 50%.
                    String colorHexWold = String.format("#%06X", 0xFFFFFF & span.getForegroundColor());
                    String colorHex80Percent = "#80" + colorHexWold.substring(1);
                    int spanStart = str.getSpanStart(span);
                    int spanEnd = str.getSpanEnd(span);
                    str.removeSpan(span);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex80Percent)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannedText = str;
            }
            contentText.setText(spannedText);
        }

        return line;
    }

    private List<Memo> getMemoList() {
        // The list uses the same sort preference as elsewhere, defaulting to 0, for the current
        // account.
        int sortedBy = mPreferenceManager.getData("preference_sort_by", 0);
        return mMemoFacade.getMemos(AccountManager.getAccount(), sortedBy);
    }


    /**
     * Views of one row, looked up once after inflation and kept in the row's tag.
     */
    public class widgetViewHolder {
        ImageView   mItemBG;
        LinearLayout mCellLayout;
        ContentsLayout mContentsLayout;
        ImageView mImageAudioVideo;
        LinearLayout mOnlyMetaInfoContent;
        LinearLayout mOnlyWeather;
        ImageView mWeatherContent;
        TextView mWeatherTemp;
        TextView mLocationContent;
    }

}
