/*
 * Binds one memo into a cell of a staggered RecyclerView grid, picking among a drawing or image,
 * text with checkboxes, an audio/video or reminder icon, or a weather-and-location-only view, and
 * adding optional reminder, meta-info and search rows at the bottom. Grid-wide sizes live in
 * static fields set by setSizeInfo, so every holder sees the same preview width, column count and
 * orientation. A bind needs setItem first and then setLayout. setLayout starts a height budget
 * equal to the preview width, and each bottom row and the text preview subtract their heights from
 * it before images are sized. ViewStubs for the optional rows are inflated at most once per holder
 * and then only toggled between VISIBLE and GONE.
 */
package com.lge.qmemoplus.ui.staggered.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.RoundImageView;
import com.lge.qmemoplus.data.CheckboxCheckedFormatException;
import com.lge.qmemoplus.data.PreviewUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.ui.main.rearrange.ItemTouchHelperViewHolder;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.qmemoplus.weather.WeatherConstant;

import java.io.File;

/**
 * Holder reused across memos, so every bind must reset or overwrite any view state a previous memo
 * may have left behind.
 */
public class PreviewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private static final float META_LOCATION_LEFT_PADDING_DP = 5f;
    private static final int ONE_COLUMN_IMAGE_HEIGHT_DP = 150;

    /**
     * Shared by all holders and written only by setSizeInfo; it is both the cell width and the
     * starting height budget in initLayout.
     */
    private static int sPreviewWidth;
    /**
     * Pixels per dp-like unit, used for the margins and the one-column image height; it is copied
     * into TextPreview when a holder is built, so it must be set before holders are created.
     */
    public static float sScaledDensity;
    private static int sColCount;
    private static int sOrientation;

    /**
     * Stay -1 until computeBitmapSize has run for an image of the current memo.
     */
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    /**
     * Height still free in the cell, in pixels; bottom rows and the text preview subtract from it,
     * and image sizing reads what is left.
     */
    private int mRemainHeight;
    /**
     * Set once any bottom row is shown; it controls the bottom margin view and whether an image
     * below the text gets rounded bottom corners.
     */
    private boolean mIsShowBottomLayout;

    private Context mContext;
    private View mItemView;
    private Memo mItem;

    private RelativeLayout mCellLayout;
    private LinearLayout mPreviewLayout;
    private RelativeLayout mLayoutContents;
    private TextPreview mTextPreview;
    private ImagePreview mImagePreview;
    private LinearLayout mLayoutMetaInfo;
    private LinearLayout mLayoutReminder;
    private LinearLayout mLayoutReminderAndTime;
    private LinearLayout mLayoutSearchText;
    private LinearLayout mOnlyWeatherLayout;
    private LinearLayout mOnlyMetaInfoContent;
    private ImageView mOnlyWeatherContent;
    private TextView mOnlyLocationContent;
    private TextView mOnlyWeatherTempText;
    private ViewStub mReminderViewStub;
    private ViewStub mMetaInfoViewStub;
    private ViewStub mOnlyMetaInfoViewStub;
    private ViewStub mSearchTextViewStub;

    private ImageView mImageOnlyAudioVideo;
    private ImageView mImageViewWeatherIcon;
    private ImageView mImageViewLocationIcon;
    private TextView mTextViewTempInfo;
    private TextView mTextViewLocationInfo;

    private TextView mTextViewReminder;
    private TextView mTextViewEditTime;
    private TextView mTextViewSearchText;

    private CheckBox mCheckBox;
    private FrameLayout mCheckBoxLayout;
    private View mContentBottomMarginView;
    /**
     * Filled by setContentDescription; checkbox selection state is appended only when it is read,
     * so it stays current.
     */
    private String mContentDescription;
    public PreviewHolder(View item){
     super(item);
        mContext = item.getContext();
        // setViewItem reads mContext, so the context must be stored before this call.
        setViewItem(item);
        mItemView = item;
    }

    private void setViewItem(View item) {

        mCellLayout = item.findViewById(R.id.cell_layout);
        mPreviewLayout = item.findViewById(R.id.preview_layout);
        mLayoutContents = item.findViewById(R.id.contents_layout);
        mTextPreview = item.findViewById(R.id.tv_content);
        mImagePreview = item.findViewById(R.id.image_layout);
        mLayoutMetaInfo = item.findViewById(R.id.layout_metainfo);
        mReminderViewStub = item.findViewById(R.id.preview_reminder_stub);
        mMetaInfoViewStub = item.findViewById(R.id.preview_metainfo_stub);
        mOnlyMetaInfoViewStub = item.findViewById(R.id.preview_onlymetainfo_stub);
        mSearchTextViewStub = item.findViewById(R.id.abba_search_text);
        mImageOnlyAudioVideo = item.findViewById(R.id.image_audio_video);
        mCheckBox = item.findViewById(R.id.selectCheckBox);
        mCheckBoxLayout = item.findViewById(R.id.check_box_layout);
        mContentBottomMarginView = item.findViewById(R.id.content_bottom_margin_view);

        // These statics are shared by every TextPreview, so each new holder overwrites them with
        // the same grid-wide values.
        TextPreview.sScaledDensity = sScaledDensity;
        TextPreview.sCheckImageWidth = mContext.getResources().getDrawable(R.drawable.qmemo_todo_check_off_n).getIntrinsicWidth();

        // Folder phones get a fixed minimum of 25; others take the editor font size in pixels
        // divided by density, turning it into dp.
        if(DeviceInfoUtils.isFolderSmartPhone(mContext))
            TextPreview.setMinFontSize(25);
        else
            TextPreview.setMinFontSize((float)DimenUtils.getEditorFontSizeInStyle(mContext) / mContext.getResources().getDisplayMetrics().density);

        mCellLayout.setLongClickable(true);
        mCellLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 0 is HapticFeedbackConstants.LONG_PRESS; returning false leaves the long click
                // unconsumed so other handlers still receive it.
                v.performHapticFeedback(0);
                return false;
            }
        });
    }

    /**
     * Must be called before setLayout, which dereferences mItem throughout.
     */
    public void setItem(final Memo item) {
        mItem = item;
    }

    public Memo getItem() {
        return mItem;
    }

    public void setLayout() {
        // Order matters: initLayout resets the budget, the three bottom rows take their heights
        // from it, and only then does content sizing use the remainder.
        initLayout();
        setReminder();
        setMetaInfo();
        setSearchKeyword();

        // The item background is a layer list; only its backgroundColor layer is recoloured, using
        // a fixed color for texture-style memos and the memo's own color otherwise.
        Drawable drawable = mContext.getDrawable(R.drawable.staggered_preview_item_background_color);
        GradientDrawable backColor = (GradientDrawable) ((LayerDrawable)drawable).findDrawableByLayerId(R.id.backgroundColor);

        if(mItem.getStyle() == DataConstant.Memo.MEMO_STYLE_TEXTURE)
        {
            backColor.setColor(mContext.getResources().getColor(R.color.staggered_preview_item_color));
        }
        else
        {
            backColor.setColor(mItem.getColor());
        }

        mPreviewLayout.setBackground(drawable);

        // Clips children to the background outline so images and text follow the item's shape.
        mPreviewLayout.setClipToOutline(true);

        // Content is laid out after the bottom rows, so it sees the reduced mRemainHeight.
        setLayoutContents(mItem.getHtmlStripedDesc());

        // Padding runs last because it reads mIsShowBottomLayout, which only the bottom-row
        // setters set.
        setContentDescription();

        setContentPadding();
    }

    public CheckBox getCheckBox()
    {
        return mCheckBox;
    }

    public ViewGroup getCheckBoxLayout()
    {
        return mCheckBoxLayout;
    }

    public ViewGroup getCellLayout()
    {
        return mCellLayout;
    }

    public ViewGroup getPreviewLayout()
    {
        return mPreviewLayout;
    }

    private void initLayout()
    {
        // Each bind restarts from a budget equal to the preview width and hides every content
        // variant, so only the variant chosen below shows.
        mRemainHeight = sPreviewWidth;
        mIsShowBottomLayout = false;
        mImageOnlyAudioVideo.setVisibility(View.GONE);
        mTextPreview.setVisibility(View.GONE);
        mImagePreview.resetImage();
        mImagePreview.setVisibility(View.GONE);
        // The meta-only view exists only after its stub was inflated by an earlier bind.
        if (mOnlyMetaInfoContent != null)
            mOnlyMetaInfoContent.setVisibility(View.GONE);
        mLayoutContents.setVisibility(View.VISIBLE);
    }

    /**
     * Only reached for "A" or "V"; "A" picks the music icon and any other value the video icon.
     */
    private void setAudioVideoIcon(String objectOrder) {
        if ("A".equals(objectOrder)) {
            setIconOnly(R.drawable.qmemo_column_music);
        } else {
            setIconOnly(R.drawable.qmemo_column_video);
        }
    }
    /**
     * Hides the whole content layout, so the icon is the only content shown.
     */
    void setIconOnly(int res) {
        mLayoutContents.setVisibility(View.GONE);
        mImageOnlyAudioVideo.setVisibility(View.VISIBLE);
        mImageOnlyAudioVideo.setImageResource(res);
    }

    /**
     * Empty memos are resolved first: a browser URL becomes the host name shown as text, otherwise
     * a reminder shows its icon, otherwise meta info shows the weather/location view. An empty
     * memo with none of these falls through with the given title. After that, a drawing image
     * wins, then a preview image with no text, then audio/video, then image plus text, and plain
     * text last.
     */
    void setLayoutContents(final CharSequence title) {
        CharSequence contentView = title;
        String objectOrder = null;
        if(mItem.hasNoContent()) {
            if(!TextUtils.isEmpty(mItem.getBrowserUrl())) {
                contentView = StringUtils.getHostNameFromURL(mItem.getBrowserUrl());
            } else if (mItem.hasReminderText()) {
                setIconOnly(R.drawable.qmemo_column_reminder);
                return;
            } else if(mItem.hasMetaInfo()) {
                setOnlyWeatherAndLocation();
                return;
            }
        }
        objectOrder = mItem.getObjectOrder();
        if (!TextUtils.isEmpty(mItem.getDrawImage())) {
            setImagePreview(mItem.getDrawImage(), true);
            mImagePreview.setRoundType(RoundImageView.CORNER_ALL);
            mTextPreview.setVisibility(View.GONE);
            mTextPreview.setOriginText("");
        } else if (!TextUtils.isEmpty(mItem.getPreviewImage()) && !mItem.hasTextContents()) {
            setImagePreview(mItem.getPreviewImage(), false);
            mImagePreview.setRoundType(RoundImageView.CORNER_ALL);
            mTextPreview.setVisibility(View.GONE);
            mTextPreview.setOriginText("");
        } else if ("A".equals(objectOrder) || "V".equals(objectOrder)) {
            setAudioVideoIcon(objectOrder);
        } else if (!TextUtils.isEmpty(mItem.getPreviewImage())) {
            setImageTextView(contentView);
        } else {
            // Plain text may use the whole remaining budget, since no image competes for space.
            setTextPreview(contentView, mRemainHeight);
        }
    }

    /**
     * Builds the spoken description. For text memos the object order decides placement: when it
     * contains "TC" or "TIC" the text comes before the checkbox lines, otherwise after. For
     * non-text memos, any "A", "V" or "I" in the order picks a multimedia string, and a drawing
     * image switches to the handwriting variants.
     */
    public void setContentDescription() {
        String objectOrder = mItem.getObjectOrder();
        if (mItem.hasTextContents()) {
            if(!TextUtils.isEmpty(objectOrder) &&
                    (objectOrder.contains("TC") || objectOrder.contains("TIC"))) {
                mContentDescription =  mItem.getHtmlStripedDesc().toString()
                        + ", " + getCheckBoxDescription(mItem.getCheckboxDesc());
            } else {
                mContentDescription = getCheckBoxDescription(mItem.getCheckboxDesc())
                        + ", " + mItem.getHtmlStripedDesc().toString();
            }
        } else {
            if(!TextUtils.isEmpty(objectOrder) && (mItem.getObjectOrder().contains("A")
                    || mItem.getObjectOrder().contains("V") || mItem.getObjectOrder().contains("I"))) {
                if(!TextUtils.isEmpty(mItem.getDrawImage())) {
                    mContentDescription =  mContext.getString(R.string.talkback_handwriting_multimedia);
                } else {
                    mContentDescription =  mContext.getString(R.string.talkback_only_multimedia);
                }
            } else {
                if(!TextUtils.isEmpty(mItem.getDrawImage())) {
                    mContentDescription =  mContext.getString(R.string.talkback_only_handwriting);
                } else {
                    mContentDescription =  mContext.getString(R.string.talkback_only_meta);
                }
            }
        }
    }

    /**
     * Adds the selection checkbox state only while that checkbox is not GONE; otherwise it returns
     * an empty string.
     */
    private String addCheckBoxDescription(){
        String description = "";
        if (mCheckBox != null) {
            if (mCheckBox.getVisibility() != View.GONE) {
                description = getAccessibilityCheckBox(mCheckBox.isChecked());
            }
        }
        return description;
    }

    private String getAccessibilityCheckBox(boolean checked) {
        String status = mContext.getApplicationContext().getString(R.string.talkback_notchecked);
        if(checked) {
            status = mContext.getApplicationContext().getString(R.string.talkback_checked);
        }
        return mContext.getApplicationContext().getString(R.string.talkback_checkbox) + " " +
                status + " ";
    }

    /**
     * Splits the checkbox description into lines; lines PreviewUtils cannot parse are skipped. For
     * each parsed line the text after the first character is converted from HTML, and a
     * one-character line gives " ". Two valid lines give "<checkbox> <checked> first, <checkbox>
     * <not checked> second, " from the string resources. Empty or null input returns "".
     */
    private String getCheckBoxDescription(String desc){
        String description = "";
        if(TextUtils.isEmpty(desc))
            return description;

        String[] split_desc = desc.split("\n");
        String temp = "";
        boolean isCheck = false;
        for(String check : split_desc){
            try {
                isCheck = PreviewUtils.isCheckboxChecked(check);
            } catch (CheckboxCheckedFormatException e) {
                continue;
            }
            if(check.length() > 1)
                temp = QHtml.fromHtml(check.substring(1, check.length())).toString();
            else
                temp = " ";

            String status = mContext.getString(R.string.talkback_notchecked);
            if(isCheck) {
                status = mContext.getString(R.string.talkback_checked);
            }
            description += mContext.getString(R.string.talkback_checkbox) + " " + status + " " +temp + ", ";
        }
        return description;
    }

    /**
     * Each bottom row spans the full preview width, uses the content padding at both sides and the
     * margin as top padding, and takes its height from the remaining budget.
     */
    private void setBottomInfoHeight(View view, int height, int topMargin){
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)view.getLayoutParams();
        param.width = sPreviewWidth;
        param.height = height;
        view.setPaddingRelative(getContentPadding(), topMargin, getContentPadding(), 0);
        view.setLayoutParams(param);
        mRemainHeight -= param.height;
    }

    /**
     * Meta-only view for memos with nothing but weather or location. The column count is floored
     * at 2, so a one-column grid sizes like two. For example, with 3 columns and a 90px icon, the
     * icon is 60px high, its row 90px, and the temperature text 75/3 = 25. Location text 40/3 = 13
     * is raised to the floor of 16; both sizes are sp values.
     */
    private void setOnlyWeatherAndLocation() {
        if (mOnlyMetaInfoContent ==null) {
            mOnlyMetaInfoContent = (LinearLayout) mOnlyMetaInfoViewStub.inflate();
            mOnlyWeatherLayout = mOnlyMetaInfoContent.findViewById(R.id.layout_onlyWeather);
            mOnlyWeatherTempText = mOnlyMetaInfoContent.findViewById(R.id.tv_weather_temp);
            mOnlyWeatherContent = mOnlyMetaInfoContent.findViewById(R.id.iv_weather_content);
            mOnlyWeatherContent.setColorFilter(mContext.getColor(R.color.preview_meta_text));
            mOnlyLocationContent = mOnlyMetaInfoContent.findViewById(R.id.tv_location_content);
        }

        mOnlyMetaInfoContent.setVisibility(View.VISIBLE);
        mLayoutContents.setVisibility(View.GONE);

        int colCount = sColCount < 2? 2 : sColCount;

        if (!TextUtils.isEmpty(mItem.getWeather())) {
            mOnlyWeatherLayout.setVisibility(View.VISIBLE);
            Drawable previewWeatherIcon = WeatherConstant.getPreviewWeatherIcon(mContext, mItem.getWeather());
            mOnlyWeatherContent.setImageDrawable(previewWeatherIcon);
            mOnlyWeatherTempText.setText(WeatherConstant.appendTempIcon(mItem.getTemperature()));

            int imageViewHeight = mContext.getResources().getDrawable(R.drawable.ic_c_weather_cloudy).getIntrinsicHeight();
            int imageViewWidth = mContext.getResources().getDrawable(R.drawable.ic_c_weather_cloudy).getIntrinsicWidth();
            float weatherContentHeight = imageViewHeight * 2.0f / colCount;

            // Base text size divided by the column count; 75/2 = 37.5 in a two-column grid.
            int originHeight = 75;
            float weatherTempTextSize = (float) ((double) originHeight / colCount);

            // The row is 1.5 times the icon height, leaving room for the temperature text beside
            // it.
            mOnlyWeatherLayout.getLayoutParams().height = (int)(1.5 * weatherContentHeight);
            mOnlyWeatherContent.getLayoutParams().height = (int) weatherContentHeight;
            mOnlyWeatherContent.getLayoutParams().width = (int)(imageViewWidth * 2.0f / colCount);
            mOnlyWeatherTempText.setTextSize(weatherTempTextSize< 16? 16:weatherTempTextSize);
        } else {
            mOnlyWeatherLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(mItem.getLocation())) {
            mOnlyLocationContent.setVisibility(View.VISIBLE);
            mOnlyLocationContent.setText(mItem.getLocation());

            int originHeight = 40;
            int locationTextSize = (int)(originHeight / colCount);
            mOnlyLocationContent.setTextSize(locationTextSize < 16? 16:locationTextSize);
        } else {
            mOnlyLocationContent.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when the grid allows bottom rows and the memo has weather or location. The
     * condition on hasReminderText or one column mirrors setReminder, which then shows a row above
     * this one; in that case the height shrinks by 3.5 scaled units, which become the top padding.
     */
    private void setMetaInfo() {
        if (isVisibleBottomLayout() && mItem.hasMetaInfo()){
            //Metainfo layout resource view
            if (mLayoutMetaInfo == null) {
                mLayoutMetaInfo = (LinearLayout) mMetaInfoViewStub.inflate();
                mImageViewWeatherIcon = mLayoutMetaInfo.findViewById(R.id.iv_weather_icon);
                mImageViewWeatherIcon.setColorFilter(mContext.getColor(R.color.preview_meta_text));
                mTextViewTempInfo = mLayoutMetaInfo.findViewById(R.id.tv_temp_info);
                mImageViewLocationIcon = mLayoutMetaInfo.findViewById(R.id.iv_location_icon);
                mTextViewLocationInfo = mLayoutMetaInfo.findViewById(R.id.tv_location_info);
            }
            mLayoutMetaInfo.setVisibility(View.VISIBLE);

            //Set Layout height, remain height
            int metainfoItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.staggered_preview_content_bottom_info_height);
            int margin = 0;
            if (mItem.hasReminderText() || sColCount == 1){
                margin = (int)(sScaledDensity * 3.5);
                metainfoItemHeight -= margin;
            }
            setBottomInfoHeight(mLayoutMetaInfo, metainfoItemHeight, margin);

            //weather icon, temp info
            if (!TextUtils.isEmpty(mItem.getWeather())) {
                mImageViewWeatherIcon.setVisibility(View.VISIBLE);
                mTextViewTempInfo.setVisibility(View.VISIBLE);
                mTextViewTempInfo.setText(WeatherConstant.appendTempIcon(mItem.getTemperature()));

                Drawable previewMetaInfoWeatherIcon = WeatherConstant.getPreviewMetaInfoWeatherIcon(mContext, mItem.getWeather());
                mImageViewWeatherIcon.setImageDrawable(previewMetaInfoWeatherIcon);
            } else {
                mImageViewWeatherIcon.setVisibility(View.GONE);
                mTextViewTempInfo.setVisibility(View.GONE);
            }

            // set location icon, location info
            if (!TextUtils.isEmpty(mItem.getLocation())) {
                // Adds a gap before the location icon only when a weather icon sits in front of
                // it.
                int locationLeftPadding = !TextUtils.isEmpty(mItem.getWeather())
                        ? (int) (sScaledDensity * META_LOCATION_LEFT_PADDING_DP) : 0;
                mImageViewLocationIcon.setPaddingRelative(locationLeftPadding,0,0,0);
                mImageViewLocationIcon.setVisibility(View.VISIBLE);
                mTextViewLocationInfo.setVisibility(View.VISIBLE);
                mTextViewLocationInfo.setText(mItem.getLocation());
            } else {
                mImageViewLocationIcon.setVisibility(View.GONE);
                mTextViewLocationInfo.setVisibility(View.GONE);
            }

            // Marks that a bottom row exists, for padding and image corner rounding.
            mIsShowBottomLayout = true;
        } else {
            if (mLayoutMetaInfo != null ) {
                mLayoutMetaInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs before setMetaInfo. The row appears for a reminder, or always in one column to show the
     * edit time. When meta info follows, the row shrinks by 5.5 scaled units and gets 1.5 of top
     * padding.
     */
    private void setReminder() {
        if (isVisibleBottomLayout() && (mItem.hasReminderText() || sColCount == 1)){
            //Reminder, EditTime layout resource getId to view
            if (mLayoutReminderAndTime ==  null) {
                mLayoutReminderAndTime = (LinearLayout) mReminderViewStub.inflate();
                mLayoutReminder = mLayoutReminderAndTime.findViewById(R.id.layout_reminder);
                mTextViewReminder = mLayoutReminderAndTime.findViewById(R.id.tv_reminder);
                mTextViewEditTime = mLayoutReminderAndTime.findViewById(R.id.tv_edittime);
            }
            mLayoutReminderAndTime.setVisibility(View.VISIBLE);

            //Set Layout height
            int reminderEdittimeItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.staggered_preview_content_bottom_info_height);
            int margin = 0;
            if (mItem.hasMetaInfo()) {
                reminderEdittimeItemHeight -= (int) (sScaledDensity * 5.5);
                margin = (int) (sScaledDensity * 1.5);
            }
            setBottomInfoHeight(mLayoutReminderAndTime, reminderEdittimeItemHeight, margin);

            // Edit time shows only in one-column mode, which has room for it.
            if (sColCount == 1) {
                mTextViewEditTime.setVisibility(View.VISIBLE);
                String timeInfo = DateTimeUtils.getDisplayTimeString(mContext.getApplicationContext(),
                        mItem.getModifiedTime(), mItem.getCreatedTime());
                mTextViewEditTime.setText(timeInfo);
            } else {
                mTextViewEditTime.setVisibility(View.GONE);
            }

            if (mItem.hasReminderText()) {
                mLayoutReminder.setVisibility(View.VISIBLE);
                String reminderDate = getReminderTextInMemo(mContext, mItem.getReminderText());
                mTextViewReminder.setText(reminderDate);
            } else {
                mLayoutReminder.setVisibility(View.GONE);
            }
            mIsShowBottomLayout = true;
        } else {
            if (mLayoutReminderAndTime != null) {
                mLayoutReminderAndTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other two rows, the search keyword row does not check isVisibleBottomLayout, so
     * it shows at any column count whenever the memo carries search text.
     */
    private void setSearchKeyword() {
        if (!TextUtils.isEmpty(mItem.getSearchText())) {
            if (mLayoutSearchText ==  null) {
                mLayoutSearchText = (LinearLayout) mSearchTextViewStub.inflate();
                mTextViewSearchText = mLayoutSearchText.findViewById(R.id.tv_searchtext);
            }
            mLayoutSearchText.setVisibility(View.VISIBLE);

            int searchTextItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.staggered_preview_content_bottom_info_height);
            int margin = 0;
            if (mItem.hasMetaInfo()) {
                searchTextItemHeight -= (int)(sScaledDensity * 5.5);
                margin = (int)(sScaledDensity * 1.5);
            }
            setBottomInfoHeight(mLayoutSearchText, searchTextItemHeight, margin);
            mTextViewSearchText.setText(mItem.getSearchText());
            mIsShowBottomLayout = true;
        } else {
            if (mLayoutSearchText !=  null) {
                mLayoutSearchText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bottom rows fit only in narrow grids: up to 2 columns in portrait and up to 3 in landscape.
     */
    private boolean isVisibleBottomLayout(){
        return (sOrientation == Configuration.ORIENTATION_PORTRAIT && sColCount < 3)
                || (sOrientation == Configuration.ORIENTATION_LANDSCAPE && sColCount < 4);
    }

    /**
     * With no usable storage it returns early, so the image stays GONE from initLayout. The path
     * is resolved from the memo id, the "images" folder and the lock flag.
     */
    private void setImagePreview(String imgPath, boolean isdrawImg) {
        if(StorageUtils.isAvailableStorage() == false)
            return;

        if(!TextUtils.isEmpty(imgPath)) {
            final String imgAbsolutePath = FileUtils.getAbsolutePath(
                    mContext, mItem.getId(), "images", imgPath, mItem.getIsLocked());
            if(TextUtils.isEmpty(imgAbsolutePath)) {
                mImagePreview.setVisibility(View.GONE);
                return;
            }
            // Reads the image dimensions first so the two height helpers below can use them.
            computeBitmapSize(imgAbsolutePath);
            // The image width excludes the item padding on both sides.
            int previewWidth = sPreviewWidth - mContext.getResources().getDimensionPixelSize(R.dimen.staggered_preview_item_padding) * 2;
            mImagePreview.setImageBitmap(imgAbsolutePath, imgPath, getImageHeightMin(), isdrawImg, previewWidth, getLimitedImageViewHeight(), mItem.getId());
            mImagePreview.setVisibility(View.VISIBLE);
        } else {
            mImagePreview.setVisibility(View.GONE);
        }
    }

    /**
     * Scales the image height to the preview width. For example, a 1000x2000 image in a 300px cell
     * needs 600px; that is capped at the remaining budget. One column uses a fixed 150-unit
     * height, and the result is never below getImageHeightMin.
     */
    private int getLimitedImageViewHeight() {
        int maxImageHeight = (int) (mImageHeight * ((float) sPreviewWidth / (float) mImageWidth));
        maxImageHeight = maxImageHeight > mRemainHeight ? mRemainHeight : maxImageHeight;
        if (sColCount == 1) {
            maxImageHeight = (int) (ONE_COLUMN_IMAGE_HEIGHT_DP * sScaledDensity);
        }
        return maxImageHeight < getImageHeightMin() ? getImageHeightMin() : maxImageHeight;
    }

    /**
     * The minimum is three quarters of the width, or the fixed one-column height. If less budget
     * remains, half of it is used; for example, width 400 gives 300, but with 250 left it gives
     * 125.
     */
    private int getImageHeightMin() {
        int imageHeightMin = (int)(sPreviewWidth * 0.75f);
        if (sColCount == 1) {
            imageHeightMin = (int)(ONE_COLUMN_IMAGE_HEIGHT_DP * sScaledDensity);
        }
        return mRemainHeight < imageHeightMin ? mRemainHeight/2 : imageHeightMin;
    }

    /**
     * inJustDecodeBounds reads only the dimensions without allocating pixels. A missing file falls
     * back to the device's short and long sides as a portrait-shaped size.
     */
    private void computeBitmapSize(String imgPath) {
        if (new File(imgPath).exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            mImageWidth = options.outWidth;
            mImageHeight = options.outHeight;
        } else {
            mImageWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            mImageHeight = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        }
    }
    /**
     * Object order and checkbox text are passed only when the memo has checkboxes, and cleared
     * otherwise so a reused TextPreview does not keep old values. Its measured height is then
     * charged to the budget.
     */
    private void setTextPreview(CharSequence content, int maxTextPreviewHeight) {
        mTextPreview.setVisibility(View.VISIBLE);
        mTextPreview.setOriginText(content);
        if(!TextUtils.isEmpty(mItem.getCheckboxDesc())) {
            mTextPreview.setObjectOrder(mItem.getObjectOrder());
            mTextPreview.setCheckDesc(mItem.getCheckboxDesc());
        } else {
            mTextPreview.setObjectOrder(null);
            mTextPreview.setCheckDesc(null);
        }
        mTextPreview.setLayoutHeightMax(maxTextPreviewHeight);
        mRemainHeight -= mTextPreview.computeLayoutHeight();
    }

    /**
     * Text is capped at the budget minus the minimum image height, so an image still fits; it is
     * laid out first, and the image then uses what the text left. When the object order starts
     * with "I" and has more entries, the image goes on top with rounded top corners. Otherwise the
     * text goes first and the image below, with rounded bottom corners only when no bottom row
     * follows.
     */
    private void setImageTextView(CharSequence content) {
        setTextPreview(content, mRemainHeight - getImageHeightMin());
        setImagePreview(mItem.getPreviewImage() ,false);
        String objectOrder = mItem.getObjectOrder();
        if(!TextUtils.isEmpty(objectOrder) && objectOrder.length() > 1
                && objectOrder.subSequence(0, 1).equals("I")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImagePreview.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            layoutParams = (RelativeLayout.LayoutParams) mTextPreview.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.image_layout);
            mImagePreview.setRoundType(RoundImageView.LEFT_TOP | RoundImageView.RIGHT_TOP);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextPreview.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            layoutParams = (RelativeLayout.LayoutParams) mImagePreview.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_content);
            int roundType = !mIsShowBottomLayout
                    ? RoundImageView.RIGHT_BOTTOM | RoundImageView.LEFT_BOTTOM : RoundImageView.CORNER_NONE;
            mImagePreview.setRoundType(roundType);
        }
    }

    /**
     * Read from resources on each call; it is used as start/end padding for text and bottom rows.
     */
    private int getContentPadding(){
        return mContext.getResources().getDimensionPixelSize(R.dimen.staggered_preview_content_padding);
    }

    /**
     * Reapplies horizontal padding to rows that already exist while keeping the top padding set by
     * setBottomInfoHeight, and shows the bottom margin view only when a bottom row is visible.
     */
    private void setContentPadding(){
        int padding = getContentPadding();
        mImageOnlyAudioVideo.setPaddingRelative(0,0,0,0);
        mTextPreview.setPaddingRelative(padding,padding,padding,padding);
        if (mLayoutMetaInfo != null)
            mLayoutMetaInfo.setPaddingRelative(padding, mLayoutMetaInfo.getPaddingTop(), padding, 0);
        if (mLayoutReminderAndTime != null)
            mLayoutReminderAndTime.setPaddingRelative(padding, mLayoutReminderAndTime.getPaddingTop(), padding, 0);

        if (mIsShowBottomLayout) {
            mContentBottomMarginView.setVisibility(View.VISIBLE);
        } else {
            mContentBottomMarginView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before binding, because holders read these statics during setLayout. One column on
     * a screen above FHD also tells ImagePreview to decode reduced bitmaps.
     */
    public static void setSizeInfo(Context context, int previewWidth, int colCount, int rowCount, int orientation) {
        sPreviewWidth = previewWidth;
        sColCount = colCount;
        sOrientation = orientation;
        TextPreview.setSizeInfo(previewWidth, colCount);
        if (sColCount == 1 && DeviceInfoUtils.isOverFHD(context)) {
            ImagePreview.setReduceBitmapSize(true);
        } else {
            ImagePreview.setReduceBitmapSize(false);
        }
    }

    /**
     * Appends the live checkbox state at call time, so it reflects selections made after the bind.
     */
    public CharSequence getContentDescription() {
        return mContentDescription + " " + addCheckBoxDescription();
    }

    /**
     * Pushes the description onto the cell layout, the view that receives long clicks.
     */
    public void updateContentDescription() {
        mCellLayout.setContentDescription(getContentDescription());
    }

    /**
     * Drag-selection callbacks are accepted without changing the view.
     */
    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {

    }

    /**
     * The first character of the record gives its type. For "T" the rest is parsed as a timestamp
     * and formatted in the system time format; if parsing fails, or for any other type, the rest
     * is returned unchanged. The record must have at least one character for substring(0, 1).
     */
    public static String getReminderTextInMemo(Context context, String record) {
        String resultStr = null;
        String timeType = record.substring(0, 1);

        if ("T".equals(timeType)) {
            try {
                long timeStamp = Long.parseLong(record.substring(1));
                resultStr = DateTimeUtils.changeSystemTotalTimeFormat(context, timeStamp);
            } catch (NumberFormatException e) {
                resultStr = record.substring(1);
            }
        } else
            resultStr = record.substring(1);

        return resultStr;
    }
}
