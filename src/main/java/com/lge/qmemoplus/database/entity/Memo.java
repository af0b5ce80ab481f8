/*
 * Holds one memo row: ids, timestamps, text and checkbox content, image names, layout sizes, sync
 * and lock flags, and ordering, mapped to JSON keys by Gson annotations. Beyond plain accessors,
 * it answers content questions: whether the memo has reminder text, meta info, checkbox items or
 * nothing at all. Those checks read the raw fields and a lazily stripped form of the HTML
 * description. equals compares almost every field while hashCode uses only the id, so memos equal
 * under equals always share a hash.
 */
package com.lge.qmemoplus.database.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lge.qmemoplus.ui.editor.text.QHtml;

/**
 * Entity representing Memo table.
 */
public class Memo {
    @SerializedName("Id") private long mId;
    @SerializedName("CategoryId") private long mCategoryId;
    @SerializedName("CreatedTime") private long mCreatedTime;
    @SerializedName("ModifiedTime") private long mModifiedTime;
    @SerializedName("ReminderText") private String mReminderText;
    @SerializedName("Weather") private String mWeather;
    @SerializedName("Temperature") private String mTemperature;
    @SerializedName("Location") private String mLocation;
    /**
     * Preview image, draw image and description start as empty strings rather than null, so the
     * emptiness checks below see "" on a fresh memo.
     */
    @SerializedName("PreviewImage") private String mPreviewImage = "";
    @SerializedName("DrawImage") private String mDrawImage = "";
    @SerializedName("Desc") private String mDesc = "";
    @SerializedName("CheckboxDesc") private String mCheckboxDesc;
    /**
     * A string of letter codes; hasCheckBoxContents looks for a "C" anywhere in it, while
     * hasNoContent compares the whole string with "A" and with "V".
     */
    @SerializedName("ObjectOrder") private String mObjectOrder;
    @SerializedName("DeviceWidth") private int mDeviceWidth;
    @SerializedName("DrawLayoutHeight") private int mDrawLayoutHeight;
    @SerializedName("BrowserUrl") private String mBrowserUrl;
    @SerializedName("FontSizePx") private int mFontSizePx;
    @SerializedName("IsLocked") private int mIsLocked;
    @SerializedName("DriveId") private String mDriveId;
    @SerializedName("IsSynced") private int mIsSynced;
    @SerializedName("Uid") private String mUid;
    @SerializedName("EvernoteId") private String mEvernoteId;
    @SerializedName("Order") private int mOrder;
    @SerializedName("IsAutolinked") private int mIsAutolinked;
    @SerializedName("Style") private int mStyle;
    @SerializedName("Color") private int mColor;
    /**
     * The only non-transient field without a SerializedName key. DrawingArt.createMemo sets it to
     * 1 for a new drawing memo, and equals does not compare it.
     */
    private int mIsEmpty;
    /**
     * DrawingArt.createMemo fills this with the type it is given, such as the coloring type that
     * Coloring passes.
     */
    @SerializedName("Type") private int mType;
    @SerializedName("OrderInList") private int mOrderInList;

    /**
     * Gson skips transient fields by default. This one caches the stripped description, and ""
     * means it has not been parsed yet.
     */
    private transient CharSequence mHtmlStripedDesc = "";
    /**
     * Also transient, yet equals still compares it, so two memos whose stored fields all match are
     * unequal if their search texts differ.
     */
    private transient String mSearchText;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(long createdTime) {
        mCreatedTime = createdTime;
    }

    public long getModifiedTime() {
        return mModifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        mModifiedTime = modifiedTime;
    }

    public int getIsLocked() {
        return mIsLocked;
    }

    public void setIsLocked(int isLocked) {
        mIsLocked = isLocked;
    }

    public String getPreviewImage() {
        return mPreviewImage;
    }

    public void setPreviewImage(String previewImage) {
        mPreviewImage = previewImage;
    }

    public String getDrawImage() {
        return mDrawImage;
    }

    public void setDrawImage(String drawImage) {
        mDrawImage = drawImage;
    }

    public String getDriveId() {
        return mDriveId;
    }

    public void setDriveId(String driveId) {
        mDriveId = driveId;
    }

    public String getEvernoteId() {
        return mEvernoteId;
    }

    public void setEvernoteId(String evernoteId) {
        mEvernoteId = evernoteId;
    }

    public int getIsSynced() {
        return mIsSynced;
    }

    public void setIsSynced(int isSynced) {
        mIsSynced = isSynced;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public String getWeather() {
        return mWeather;
    }

    public void setWeather(String weather) {
        mWeather = weather;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getReminderText() {
        return mReminderText;
    }

    public void setReminderText(String text) {
        mReminderText = text;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
        // Keeping this reset next to the assignment stops getHtmlStripedDesc from returning text
        // stripped from the previous description.
        mHtmlStripedDesc = "";
    }

    public String getCheckboxDesc() {
        return mCheckboxDesc;
    }

    public void setCheckboxDesc(String checkboxDesc) {
        mCheckboxDesc = checkboxDesc;
    }

    public String getObjectOrder() {
        return mObjectOrder;
    }

    public void setObjectOrder(String objectOrder) {
        mObjectOrder = objectOrder;
    }

    public String getTemperature() {
        return mTemperature;
    }

    public void setTemperature(String temperature) {
        mTemperature = temperature;
    }

    public int getDeviceWidth() {
        return mDeviceWidth;
    }

    public void setDeviceWidth(int deviceWidth) {
        mDeviceWidth = deviceWidth;
    }

    public String getBrowserUrl() {
        return mBrowserUrl;
    }

    public void setBrowserUrl(String browserUrl) {
        mBrowserUrl = browserUrl;
    }

    public int getDrawLayoutHeight() {
        return mDrawLayoutHeight;
    }

    public void setDrawLayoutHeight(int drawLayoutHeight) {
        mDrawLayoutHeight = drawLayoutHeight;
    }

    public int getFontSizePx() {
        return mFontSizePx;
    }

    public void setFontSizePx(int fontSizePx) {
        mFontSizePx = fontSizePx;
    }

    public int getIsEmpty() { return this.mIsEmpty; }

    public void setIsEmpty(int isEmpty) { this.mIsEmpty = isEmpty; }

    public int getIsAutoLinked() {return this.mIsAutolinked;}

    public void setIsAutoLinked(int isAutolinked) {this.mIsAutolinked = isAutolinked;}

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setSearchText(String text) {
        this.mSearchText = text;
    }

    public String getSearchText() {
        return this.mSearchText;
    }

    public int getOrderInList() {
        return mOrderInList;
    }

    public void setOrderInList(int orderInList) {
        this.mOrderInList = orderInList;
    }

    @Override
    public String toString() {
        String str = "Memo {";

        str += " Id=" + this.mId;
        // Reports only the id and the draw layout height.
        str += ", drawlayoutHeight=" + this.mDrawLayoutHeight;
        str += " }";

        return str;
    }

    // HTML-stripped description, parsed lazily on first access
    public CharSequence getHtmlStripedDesc() {
        // An empty result counts as not parsed, so a description that strips to nothing is parsed
        // again on every call. setDesc resets this cache.
        if (mHtmlStripedDesc.length() == 0) {
            mHtmlStripedDesc = QHtml.fromHtml(mDesc);
        }
        return mHtmlStripedDesc;
    }

    public boolean hasReminderText() {
        // TextUtils.isEmpty treats null and "" alike, so either one means there is no reminder.
        return !TextUtils.isEmpty(mReminderText);
    }

    public boolean hasMetaInfo() {
        // Only weather and location count; a memo with just a temperature has no meta info here.
        return !TextUtils.isEmpty(mWeather) || !TextUtils.isEmpty(mLocation);
    }

    public boolean hasCheckBoxContents() {
        // Needs non-empty checkbox text and an object order holding "C". For example, order "TC"
        // with checkbox text gives true, while order "T" or empty checkbox text gives false.
        if (TextUtils.isEmpty(mCheckboxDesc)) {
            return false;
        }
        if (TextUtils.isEmpty(mObjectOrder)) {
            return false;
        }
        // contains is case-sensitive, so a lowercase "c" does not count.
        return mObjectOrder.contains("C");
    }

    public boolean hasNoContent() {
        // True only if every check below holds, and calling it may fill the stripped-description
        // cache. An object order of "AV" matches neither "A" nor "V", so such a memo still counts
        // as empty when the other fields are empty.
        return TextUtils.isEmpty(getHtmlStripedDesc()) && !hasCheckBoxContents()
                && TextUtils.isEmpty(mPreviewImage) && TextUtils.isEmpty(mDrawImage)
                && !"A".equals(mObjectOrder)
                && !"V".equals(mObjectOrder);
    }

    public boolean hasTextContents() {
        // Checks the raw HTML description rather than the stripped form, so any non-empty markup
        // counts as text even if stripping leaves nothing.
        return !TextUtils.isEmpty(mDesc) || hasCheckBoxContents();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isSimilar = false;
        if (obj != null && obj instanceof Memo) {
            Memo memo = ((Memo)obj);
            // Numbers are compared with == and strings with TextUtils.equals, which treats two
            // nulls as equal. mIsEmpty and the cached stripped text are left out.
            if (mId == memo.mId &&
                mCategoryId == memo.mCategoryId &&
                mColor == memo.mColor &&
                mCreatedTime == memo.mCreatedTime &&
                mDeviceWidth == memo.mDeviceWidth &&
                mDrawLayoutHeight == memo.mDrawLayoutHeight &&
                mFontSizePx == memo.mFontSizePx &&
                mIsAutolinked == memo.mIsAutolinked &&
                mIsLocked == memo.mIsLocked &&
                mIsSynced == memo.mIsSynced &&
                mModifiedTime == memo.mModifiedTime &&
                mOrder == memo.mOrder &&
                mStyle == memo.mStyle &&
                mType == memo.mType &&
                mOrderInList == memo.mOrderInList &&
                TextUtils.equals(mBrowserUrl, memo.mBrowserUrl) &&
                TextUtils.equals(mCheckboxDesc, memo.mCheckboxDesc) &&
                TextUtils.equals(mDesc, memo.mDesc) &&
                TextUtils.equals(mDrawImage, memo.mDrawImage) &&
                TextUtils.equals(mDriveId, memo.mDriveId) &&
                TextUtils.equals(mEvernoteId, memo.mEvernoteId) &&
                TextUtils.equals(mLocation, memo.mLocation) &&
                TextUtils.equals(mObjectOrder, memo.mObjectOrder) &&
                TextUtils.equals(mPreviewImage, memo.mPreviewImage) &&
                TextUtils.equals(mReminderText, memo.mReminderText) &&
                TextUtils.equals(mTemperature, memo.mTemperature) &&
                TextUtils.equals(mUid, memo.mUid) &&
                TextUtils.equals(mWeather, memo.mWeather) &&
                TextUtils.equals(mSearchText, memo.mSearchText)) {
                isSimilar = true;
            }
        }
        return isSimilar;
    }

    @Override
    public int hashCode() {
        // Built only from the id, which equals also compares, so equal memos hash alike; memos
        // that share an id but differ elsewhere collide.
        return Long.valueOf(mId).hashCode();
    }
}
