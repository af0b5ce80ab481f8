/*
 * Renders a memo preview card as a custom View that draws laid-out text, a list of one-line
 * checkbox rows, or both, stacked in the order given by an object-order string. Callers set the
 * text, checkbox description, order and height budget, and set the shared width and column mode
 * through static setters. computeLayoutHeight or onDraw then runs setStaticLayout, which rebuilds
 * the StaticLayouts only when the text was reset, checkbox rows are still unparsed, or the shared
 * width changed. Single-column mode caps text plus rows at three lines. Multi-column mode fills
 * the height budget and ellipsizes text to fit, and onMeasure reports the height from the last
 * build.
 */
package com.lge.qmemoplus.ui.staggered.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.CheckboxCheckedFormatException;
import com.lge.qmemoplus.data.PreviewUtils;
import com.lge.qmemoplus.ui.editor.text.EmojiUtilWrapper;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.ArrayList;

public class TextPreview extends View {
    /**
     * Default for sMinFontSize; setTextSize multiplies it by sScaledDensity, and setMinFontSize
     * changes it for every instance at their next layout rebuild.
     */
    private static final float MIN_FONT_SIZE = 16;
    private static float sMinFontSize = MIN_FONT_SIZE;

    private static final int RES_ID_CHECK = R.drawable.qmemo_todo_check_on_n;
    private static final int RES_ID_UNCHECK = R.drawable.qmemo_todo_check_off_n;

    // Use 22px to CHECK_RIGHT_MARGIN
    private static final int CHECK_RIGHT_MARGIN_PX = 22;

    public static final float WINEPHONE_FONTSIZE = 25;

    /**
     * Shared by every preview and written only by setSizeInfo; each instance notices a width
     * change by comparing sPreviewWidth with its own mPreViewWidth.
     */
    private static boolean sIsSingleColumn;
    private static int sPreviewWidth;
    /**
     * Width reserved for the check icon: adding the 22px margin gives the indent of checkbox text,
     * and the same sum is taken from the width of each checkbox row; stays 0 unless assigned.
     */
    public static int sCheckImageWidth;

    /**
     * Content heights exclude padding: mLayoutHeight is what onMeasure reports, mLayoutHeightMax
     * is the budget from setLayoutHeightMax, and mCheckHeight is the summed height of the parsed
     * checkbox rows.
     */
    private int mLayoutHeight;
    private int mLayoutWidth;
    private int mLayoutHeightMax;
    private int mCheckHeight;
    /**
     * Last sPreviewWidth this instance built layouts for; a mismatch forces a rebuild in
     * setStaticLayout.
     */
    private int mPreViewWidth;

    private float mTextSize;
    /**
     * Set to true only by getEllipsisStaticLayout when multi-column text was cut, and cleared by
     * setOriginText.
     */
    private boolean mIsEllipsized;

    /**
     * The styled text is what gets laid out; the plain string is only tested for being empty or
     * blank after trim.
     */
    private CharSequence mOriginSpanText;
    private String mOriginRawText;

    private StaticLayout mStaticLayout = null;

    private String mObjectOrder = null;
    private String mCheckboxDesc = null;

    private static final String ELLIPSIS = "...";
    private static final int SINGLE_COLUMN_MAX_LINE = 3;
    /**
     * Null means no checkbox rows are parsed, which makes onDraw draw the text alone.
     */
    private ArrayList<CheckObject> mCheckObjectList = null;
    private Paint mCheckBoxPaint = new Paint();
    private Rect mCheckSrcRect = new Rect();
    private Rect mCheckDestRect = new Rect();
    private TextPaint mTextPaint = new TextPaint();

    private static final String TAG = TextPreview.class.getSimpleName();
    /**
     * Zero means the density has not been read yet; the first constructed preview fills it once
     * for all instances.
     */
    public static float sScaledDensity = 0;

    public TextPreview(Context context) {
        this(context, null);
    }

    public TextPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setAntiAlias(true);
        if (sScaledDensity == 0) {
            sScaledDensity = DeviceInfoUtils.getScreenDensity(context);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: width is always the shared sPreviewWidth and height is
        // the last mLayoutHeight plus vertical padding, so setStaticLayout must have run first for
        // the height to be current.
        setMeasuredDimension(sPreviewWidth, mLayoutHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * OnDraw function.<br>
     * Draws the text layout and the check boxes in the order given by the object order.<br>
     * Margin between check box and text box is 22px.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layouts are built before drawing, then the canvas is moved by the padding so every
        // layout can be drawn from the origin.
        setStaticLayout();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (mCheckObjectList == null) {
            if (mStaticLayout != null) {
                mStaticLayout.draw(canvas);
            }
            // staticLayout is null and checkObjectList is not null
        } else if (mStaticLayout == null && mCheckObjectList != null) {
            onDrawCheckBox(canvas, 0);
            // staticLayout is not null and checkObjectList is not null
        } else if (mStaticLayout != null && mCheckObjectList != null) {
            // Without "TC" or "TIC" in the order, rows are drawn at the top and the text is
            // shifted below them by mCheckHeight plus half the top padding (rows 120px, padding 16
            // gives 128); the translate back restores the canvas. Otherwise the text comes first
            // and rows start below its height plus the same half padding.
            if (TextUtils.isEmpty(mObjectOrder)
                    || (!mObjectOrder.contains("TC") && !mObjectOrder.contains("TIC"))) {
                onDrawCheckBox(canvas, 0);
                int offset = mCheckHeight + getPaddingTop() / 2;
                canvas.translate(0, offset);
                mStaticLayout.draw(canvas);
                canvas.translate(0, -offset);
            } else {
                mStaticLayout.draw(canvas);
                onDrawCheckBox(canvas, mStaticLayout.getHeight() + getPaddingTop() / 2);
            }
        }
    }

    public static void setMinFontSize(float minFontSize) {
        sMinFontSize = minFontSize;
    }

    /**
     * A BitmapDrawable is decoded again from its resource id, a VectorDrawable is rasterized at
     * its intrinsic size, and any other drawable type throws IllegalArgumentException.
     */
    private Bitmap setCheckBoxBitmap(Drawable drawable, int drawableId) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        } else if (drawable instanceof VectorDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
        return bitmap;
    }

    private void onDrawCheckBox(Canvas canvas, int top) {
        Bitmap checkedBitmap = setCheckBoxBitmap(getContext().getDrawable(RES_ID_CHECK), RES_ID_CHECK);
        Bitmap uncheckedBitmap = setCheckBoxBitmap(getContext().getDrawable(RES_ID_UNCHECK), RES_ID_UNCHECK);
        // In left-to-right text each row is indented by the icon width plus 22px (40 + 22 = 62)
        // with the icon at x 0; in RTL the row text is not indented and the icon moves right, e.g.
        // canvas 400, icon 40, left padding 10 gives x = 400 - 40 - 20 = 340.
        int checkBoxMargin = sCheckImageWidth + CHECK_RIGHT_MARGIN_PX;
        float bitmapX = 0;
        if (DeviceInfoUtils.isRTLLanguage()) {
            checkBoxMargin = 0;
            bitmapX = canvas.getWidth() - sCheckImageWidth - 2 * getPaddingLeft();
        }
        Bitmap bitmap;
        for (CheckObject checkObject : mCheckObjectList) {
            int height = checkObject.mStaticLayout.getHeight();
            // Checked icons are tinted with the theme accent color through SRC_IN; the filter is
            // cleared after each draw so the next unchecked icon is drawn untinted.
            if (checkObject.mIsCheck) {
                bitmap = checkedBitmap;
                mCheckBoxPaint.setColorFilter(new PorterDuffColorFilter(
                        ThemeUtils.getAccentColorFromTheme(getContext()), PorterDuff.Mode.SRC_IN));
            } else {
                bitmap = uncheckedBitmap;
            }
            mCheckSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // By default the icon is scaled into a square as tall as its row; an icon shorter than
            // the row keeps its own size and is centered, e.g. row 60 and icon 40 give a 10px
            // offset.
            mCheckDestRect.set((int) bitmapX, top, (int) bitmapX + height, top + height);

            if (bitmap.getHeight() < height) {
                int bitmapY = top + (height - bitmap.getHeight()) / 2;
                int rightX = (int) bitmapX + bitmap.getWidth();
                int bottom = bitmapY + bitmap.getHeight();
                mCheckDestRect.set((int) bitmapX, bitmapY, rightX, bottom);
            }
            canvas.drawBitmap(bitmap, mCheckSrcRect, mCheckDestRect, mCheckBoxPaint);
            mCheckBoxPaint.setColorFilter(null);

            // Each row layout is drawn at the indent and current top, the translate is undone, and
            // top advances by the row height for the next row.
            canvas.translate(checkBoxMargin, top);
            checkObject.mStaticLayout.draw(canvas);
            canvas.translate(-checkBoxMargin, -top);
            top += checkObject.mStaticLayout.getHeight();
        }
    }

    public boolean isEllipsized() {
        return mIsEllipsized;
    }

    private void setStaticLayout() {
        boolean isSizeChanged = false;
        // The width is reapplied on every call, but layouts are rebuilt only under the conditions
        // below, so other setter changes alone do not take effect.
        if (sPreviewWidth != mPreViewWidth) {
            mPreViewWidth = sPreviewWidth;
            isSizeChanged = true;
        }
        setLayoutWidth(sPreviewWidth);
        // first enter : mStaticLayout == null
        // check box contents not parsed yet : hasCheckBoxContents() is true && mCheckObjectList == null
        // size changed : isSizeChanged is true
        if (mStaticLayout == null || (hasCheckBoxContents() && mCheckObjectList == null) || isSizeChanged) {
            setTextSize();
            if (sIsSingleColumn) {
                setStaticLayoutForSingleColumn();
            } else {
                setStaticLayoutForMultiColumn();
            }
        }
    }

    private void setTextSize() {
        // Text size in pixels, e.g. 16 × 3.0 density = 48px; it also sets the row and multi-column
        // thresholds below.
        mTextSize = sMinFontSize * sScaledDensity;
        mTextPaint.setTextSize(mTextSize);
    }

    private void setStaticLayoutForSingleColumn() {
        // With blank text and no checkbox description nothing is built, so mStaticLayout stays as
        // it was and mLayoutHeight keeps its previous value.
        if (TextUtils.isEmpty(mOriginRawText) || TextUtils.isEmpty(mOriginRawText.trim())) {
            if (TextUtils.isEmpty(mCheckboxDesc)) {
                return;
            }
        }
        // Without checkbox content the text alone gets up to three lines.
        if (TextUtils.isEmpty(mObjectOrder) || TextUtils.isEmpty(mCheckboxDesc) || !mObjectOrder.contains("C")) {
            mStaticLayout = getEllipsedFixedSizeStaticLayout(mOriginSpanText, mLayoutWidth - getPaddingLeft(), false, SINGLE_COLUMN_MAX_LINE);
            mLayoutHeight = mStaticLayout.getHeight();
            return;
        }
        // check_desc is not null && order isn't null && order has "C" value
        if (mCheckObjectList != null) {
            mCheckObjectList.clear();
        } else {
            mCheckObjectList = new ArrayList<>();
        }
        ArrayList<CheckObject> checkObjectList = mCheckObjectList;
        // Text first: it takes up to three lines and rows fill what is left, e.g. two text lines
        // leave room for one row; the height budget in saveParseCheckDesc can stop rows sooner.
        if (mObjectOrder.contains("TC")) {
            mStaticLayout = getEllipsedFixedSizeStaticLayout(mOriginSpanText, mLayoutWidth - getPaddingLeft(), false, SINGLE_COLUMN_MAX_LINE);
            mLayoutHeight = mStaticLayout.getHeight();

            int remainLine = SINGLE_COLUMN_MAX_LINE - mStaticLayout.getLineCount();
            if (remainLine <= 0) {
                return;
            }
            saveParseCheckDesc(mCheckboxDesc, checkObjectList, remainLine);
            // Assumes every checkbox row has the first row's height, since each row is laid out to
            // one line. When no row was added, the height stays the text's.
            if (!checkObjectList.isEmpty()) {
                mLayoutHeight += checkObjectList.get(0).mStaticLayout.getHeight() * checkObjectList.size();
            }
        } else if (mObjectOrder.contains("CT")) {
            saveParseCheckDesc(mCheckboxDesc, checkObjectList, SINGLE_COLUMN_MAX_LINE);
            mLayoutHeight = checkObjectList.isEmpty() ? 0
                    : checkObjectList.get(0).mStaticLayout.getHeight() * checkObjectList.size();
            int remainLine = SINGLE_COLUMN_MAX_LINE - checkObjectList.size();
            if (remainLine <= 0) {
                return;
            }
            mStaticLayout = getEllipsedFixedSizeStaticLayout(mOriginSpanText, mLayoutWidth - getPaddingLeft(), false, remainLine);
            mLayoutHeight += mStaticLayout.getHeight();
        } else {
            // The order contains "C" but neither "TC" nor "CT", so only rows are shown and the
            // text is dropped.
            mStaticLayout = null;
            saveParseCheckDesc(mCheckboxDesc, checkObjectList, SINGLE_COLUMN_MAX_LINE);
            mLayoutHeight = checkObjectList.isEmpty() ? 0
                    : checkObjectList.get(0).mStaticLayout.getHeight() * checkObjectList.size();
        }
    }

    private void setStaticLayoutForMultiColumn() {
        if (TextUtils.isEmpty(mOriginRawText) || TextUtils.isEmpty(mOriginRawText.trim())) {
            setStaticLayoutForMultiColumnEmptyText();
        } else {
            setStaticLayoutForMultiColumnHasText();
        }

        // Height is text plus rows, floored at one empty line of the current text size so an empty
        // card still has a line of height.
        mLayoutHeight = 0;
        if (mStaticLayout != null) {
            mLayoutHeight += mStaticLayout.getHeight();
        }
        Log.d(TAG, "[HEIGHT] static " + mLayoutHeight + " check " + mCheckHeight);
        mLayoutHeight += mCheckHeight;

        StaticLayout minLayout = getMinLayout(mTextSize);
        int minHeight = minLayout.getHeight();
        if (mLayoutHeight < minHeight) {
            mLayoutHeight = minHeight;
        }
    }

    /**
     * Rows are parsed only if more than two text sizes of height remain after the other part, e.g.
     * text size 48 needs over 96px left. In the non-"TC" branch the text is laid out only under
     * the same rule.
     */
    private void setStaticLayoutForMultiColumnHasText() {
        if (hasCheckBoxContents()) {
            // check_desc, order isn't null && order has "C" value
            if (mCheckObjectList != null) {
                mCheckObjectList.clear();
            } else {
                mCheckObjectList = new ArrayList<>();
            }
            if (mObjectOrder.contains("TC")) {
                setTextDescLayout();
                // setTextDescLayout has just laid out the text against the budget minus the
                // current mCheckHeight; rows then get whatever height the text leaves.
                int useableHeight = mLayoutHeightMax;
                if (mStaticLayout != null) {
                    useableHeight -= mStaticLayout.getHeight();
                }
                if (useableHeight > mTextSize * 2) {
                    saveParseCheckDesc(mCheckboxDesc, mCheckObjectList, 0);
                }
            } else {
                saveParseCheckDesc(mCheckboxDesc, mCheckObjectList, 0);
                if (mLayoutHeightMax - mCheckHeight > mTextSize * 2) {
                    setTextDescLayout();
                }
            }
        } else {
            setTextDescLayout();
        }
    }

    private void setStaticLayoutForMultiColumnEmptyText() {
        // Blank text shows rows only; with no rows either, an empty one-line layout keeps the card
        // from collapsing.
        if (hasCheckBoxContents()) {
            Log.d(TAG, " setStaticLayoutForMultiColumnEmptyText ");
            if (mCheckObjectList != null) {
                mCheckObjectList.clear();
            } else {
                mCheckObjectList = new ArrayList<>();
            }
            saveParseCheckDesc(mCheckboxDesc, mCheckObjectList, 0);
            mStaticLayout = null;
        } else {
            mStaticLayout = getMinLayout(mTextSize);
        }
    }

    private void setTextDescLayout() {
        int useableStaticLayoutHeight = mLayoutHeightMax - mCheckHeight;
        CharSequence textDesc = mOriginSpanText;
        mStaticLayout = new StaticLayout(
                textDesc, mTextPaint, mLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        // Lines that fit the budget, using integer line height: budget 200 with a 150px, 3-line
        // layout gives 50px per line and 4 lines; at least one line is always kept, and cutting
        // happens only when the text has more lines than fit.
        int maxLine = (int) ((float) useableStaticLayoutHeight / (mStaticLayout.getHeight() / mStaticLayout.getLineCount()));
        if (maxLine <= 0) {
            maxLine = 1;
        }
        if (maxLine < mStaticLayout.getLineCount()) {
            mStaticLayout = getEllipsisStaticLayout(mStaticLayout, maxLine, textDesc);
        }
    }

    // empty layout giving the height of a single line
    private StaticLayout getMinLayout(float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        return new StaticLayout(
                "", textPaint, mLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    /**
     * Rebuilds the text cut after line maxLine with "..." appended. When the last kept line has at
     * least three characters, end is stepped back from the line's end with
     * EmojiUtilWrapper.getCharStartPosition once per ellipsis character. A shorter line is kept
     * whole, e.g. "ab" spanning 40 to 42 gives text[0,42) + "...".
     */
    private StaticLayout getEllipsisStaticLayout(StaticLayout staticLayout,
            int maxLine, CharSequence text) {
        mIsEllipsized = false;
        if (maxLine < staticLayout.getLineCount()) {
            int lastLineIndex = maxLine - 1;
            int lastLineStart = staticLayout.getLineStart(lastLineIndex);
            int lastLineEnd = staticLayout.getLineVisibleEnd(lastLineIndex);
            CharSequence resultText;

            CharSequence lastLine = text.subSequence(lastLineStart, lastLineEnd);
            if (lastLine.length() >= ELLIPSIS.length()) {
                int end = lastLine.length();

                for (int i = 1; i <= ELLIPSIS.length(); i++) {
                    end = EmojiUtilWrapper.getCharStartPosition(lastLine, end - 1);
                }
                end = lastLineStart + end;

                // A cut point outside the text falls back to an empty layout instead of a failing
                // subSequence.
                if (end < 0 || end >= text.length()) {
                    resultText = "";
                    Log.d(TAG, "lastLineStart + end : " + String.valueOf(end));
                    Log.d(TAG, "text.length() : " + text.length());
                } else {
                    SpannableStringBuilder checkedSpans = new SpannableStringBuilder();
                    checkedSpans.append(text.subSequence(0, end));
                    checkedSpans.append(ELLIPSIS);
                    resultText = checkedSpans;
                }
            } else {
                SpannableStringBuilder checkedSpans = new SpannableStringBuilder();
                checkedSpans.append(text.subSequence(0, lastLineEnd));
                checkedSpans.append(ELLIPSIS);
                resultText = checkedSpans;
            }
            staticLayout = new StaticLayout(
                    resultText, mTextPaint, mLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            // Only a real cut sets the flag; a call that fits returns the layout unchanged with
            // the flag cleared.
            mIsEllipsized = true;
        }
        return staticLayout;
    }

    public void setOriginText(CharSequence originText) {
        // originText must be non-null since toString is called on it. Clearing the layout and
        // dropping the row list to null forces the next setStaticLayout to rebuild, and keeps
        // onDraw from drawing old rows.
        mIsEllipsized = false;
        mOriginSpanText = originText;
        mOriginRawText = originText.toString();
        mStaticLayout = null;
        if (mCheckObjectList != null) {
            mCheckObjectList.clear();
            mCheckObjectList = null;
        }
        mCheckHeight = 0;
    }

    public CharSequence getOriginText() {
        return mOriginSpanText;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public int computeLayoutHeight() {
        // Builds the layouts, then writes the padded height into the layout params; the view must
        // already hold RelativeLayout.LayoutParams, or the cast fails.
        setStaticLayout();
        int layoutHeight = mLayoutHeight + getPaddingTop() + getPaddingBottom();
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.height = layoutHeight;
        setLayoutParams(layoutParams);
        return layoutHeight;
    }

    public void setLayoutWidth(int layoutWidth) {
        // Content width inside horizontal padding, e.g. 300 - 12 - 12 = 276, clamped to 1 so the
        // layouts always get a positive width.
        mLayoutWidth = layoutWidth - getPaddingLeft() - getPaddingRight();
        if (mLayoutWidth <= 0) {
            mLayoutWidth = 1;
        }
    }

    public void setLayoutHeightMax(int layoutHeightMax) {
        // Stored without padding, e.g. 400 - 16 - 16 = 368, to match the heights it is compared
        // with.
        mLayoutHeightMax =
                layoutHeightMax - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Applies to every preview: columnType 1 selects single-column mode and any other value
     * multi-column mode; a width change triggers rebuilds at each instance's next layout pass.
     */
    public static void setSizeInfo(int previewWidth, int columnType) {
        sPreviewWidth = previewWidth;
        sIsSingleColumn = columnType == 1;
    }

    public void setObjectOrder(String objectOrder) {
        mObjectOrder = objectOrder;
    }

    public void setCheckDesc(String checkboxDesc) {
        mCheckboxDesc = checkboxDesc;
    }

    /**
     * True when description and order are both non-empty and the order contains "C", which any of
     * "TC", "CT" or "TIC" satisfies.
     */
    private boolean hasCheckBoxContents() {
        if (TextUtils.isEmpty(mCheckboxDesc)) {
            return false;
        }
        if (TextUtils.isEmpty(mObjectOrder)) {
            return false;
        }
        if (mObjectOrder.contains("C")) {
            return true;
        }
        return false;
    }

    /**
     * Makes one row per newline-separated line: PreviewUtils reads the check state, and lines that
     * throw CheckboxCheckedFormatException are skipped uncounted. A row is dropped, ending the
     * loop, if it would bring the total to the budget minus the current text height: budget 150
     * with 50px rows keeps two, since 150 <= 100 + 50. Returns false only for an empty
     * description, leaving mCheckHeight unchanged.
     */
    private boolean saveParseCheckDesc(String checkboxnDesc, ArrayList<CheckObject> checkObjectList, int maxCheckLine) {
        if (TextUtils.isEmpty(checkboxnDesc)) {
            return false;
        }
        String[] strings = checkboxnDesc.split("\n");
        int checkWidth = mLayoutWidth - (sCheckImageWidth + CHECK_RIGHT_MARGIN_PX);
        int maxHeight = mLayoutHeightMax;
        if (mStaticLayout != null) {
            maxHeight -= mStaticLayout.getHeight();
        }

        int totalHeight = 0;
        for (String s : strings) {
            boolean isCheckBoxChecked;
            try {
                isCheckBoxChecked = PreviewUtils.isCheckboxChecked(s);
            } catch (CheckboxCheckedFormatException e) {
                Log.d(TAG, "[parseCheckDesc] parse fail : " + s);
                continue;
            }

            CharSequence checkBoxDesc;
            // The rest after the first character is parsed as HTML; a line with nothing after that
            // character gets a single space so its row still has a line of height.
            if (s.length() > 1) {
                checkBoxDesc = QHtml.fromHtml(s.substring(1, s.length()));
            } else {
                checkBoxDesc = " ";
            }

            StaticLayout checkBoxDescLayout = getEllipsedFixedSizeStaticLayout(checkBoxDesc, checkWidth, isCheckBoxChecked, 1);
            if (maxHeight <= totalHeight + checkBoxDescLayout.getHeight()) {
                break;
            }
            CheckObject checkObject = new CheckObject(
                    isCheckBoxChecked, checkBoxDesc, checkBoxDescLayout);
            checkObjectList.add(checkObject);
            totalHeight += checkBoxDescLayout.getHeight();
            // 0 means no limit on the number of check lines
            if (maxCheckLine != 0 && checkObjectList.size() >= maxCheckLine) {
                break;
            }
        }
        mCheckHeight = totalHeight;
        return true;
    }

    // Start: QuickMemo+ Ellipsize_code
    private StaticLayout getEllipsedFixedSizeStaticLayout(CharSequence desc, int fixedWidth, boolean checked, int allowedLine) {
        TextPaint tempPaint = new TextPaint();
        tempPaint.setFlags(mTextPaint.getFlags());
        tempPaint.setTextSize(mTextPaint.getTextSize());

        CharSequence displayText = desc;
        if (checked) {
            CharSequence tempDesc = new SpannableStringBuilder(desc);
            // if there is no span, add default-color-span
            if (((SpannableStringBuilder) tempDesc).getSpans(0, tempDesc.length(), ForegroundColorSpan.class).length == 0) {
                ((SpannableStringBuilder) tempDesc).setSpan(new ForegroundColorSpan(getContext().getColor(R.color.default_black_color)), 0, tempDesc.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // apply alpha 0x80 to foreground color
            for (ForegroundColorSpan foreground: ((SpannableStringBuilder) tempDesc).getSpans(0, tempDesc.length(), ForegroundColorSpan.class)) {
                // Keeps the RGB and sets alpha to 0x80: 0xFF336699 masks to 0x336699, formats as
                // "#336699", and parses "#80336699".
                int foregroundColor = foreground.getForegroundColor() & 0x00FFFFFF;
                foregroundColor = Color.parseColor("#80" + String.format("#%06X", foregroundColor).substring(1));

                int start = ((SpannableStringBuilder) tempDesc).getSpanStart(foreground);
                int end = ((SpannableStringBuilder) tempDesc).getSpanEnd(foreground);
                ((SpannableStringBuilder) tempDesc).removeSpan(foreground);
                ((SpannableStringBuilder) tempDesc).setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tempPaint.setStrikeThruText(true);
            displayText = tempDesc;
        }

        StaticLayout staticLayout = new StaticLayout(displayText, tempPaint, fixedWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        String text = displayText.toString();
        if (staticLayout.getLineCount() > allowedLine) {
            Rect bounds = new Rect();
            // The cut point is an estimate: glyph widths are summed until they pass fixedWidth ×
            // allowedLine, e.g. width 100, one line and 10px glyphs give index 10; word wrapping
            // can still need more lines, which the loop below corrects.
            tempPaint.getTextBounds(text, 0, text.length(), bounds);
            float textSum = 0;
            int ellipsisIndex = 0;
            int length = text.length();
            float[] widths = new float[length];
            // calculate length until number of line equals allowedLine
            tempPaint.getTextWidths(text, widths);
            for (int i = 0; i < length; ++i) {
                textSum += widths[i];
                if (textSum > fixedWidth * allowedLine) {
                    // i is the position that should show ellipsis
                    ellipsisIndex = i;
                    break;
                }
            }
            // if the whole text fits in the allowed width
            if (ellipsisIndex == 0) {
                ellipsisIndex = displayText.length();
            }
            displayText = displayText.subSequence(0, ellipsisIndex);
            SpannableStringBuilder ellipsisText = new SpannableStringBuilder(ELLIPSIS);
            // The new builder holds no spans yet, so it always starts black; the color of the span
            // returned last by getSpans on the kept text then replaces it.
            if (ellipsisText.getSpans(0, ellipsisText.length(), ForegroundColorSpan.class).length == 0) {
                ellipsisText.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.default_black_color)), 0, ellipsisText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // copy the last foreground color of the text to the ellipsis
            SpannableStringBuilder ss = new SpannableStringBuilder(displayText);
            Integer color = null;
            for (ForegroundColorSpan foreground : ss.getSpans(0, ss.length(), ForegroundColorSpan.class)) {
                color = foreground.getForegroundColor();
            }
            if (color != null) {
                ellipsisText.setSpan(new ForegroundColorSpan(color), 0, ellipsisText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // if ellipsis text don't fit, reduce shown text
            while (staticLayout.getLineCount() > allowedLine) {
                int charStartPosition = EmojiUtilWrapper.getCharStartPosition(displayText, ellipsisIndex);
                if (charStartPosition < 0) {
                    break;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(displayText.subSequence(0, charStartPosition));
                builder.append(ellipsisText);
                displayText = builder;
                staticLayout = new StaticLayout(displayText, tempPaint, fixedWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                // Moves the cut one further back so the next pass, if needed, drops more text.
                ellipsisIndex = charStartPosition - 1;
            }
            if (checked) {
                // Repeats the alpha pass so the appended ellipsis also gets half alpha; masking
                // off the old alpha first means spans already at 0x80 stay at 0x80.
                CharSequence tempDesc = new SpannableStringBuilder(displayText);
                // apply alpha 0x80 to foreground color
                for (ForegroundColorSpan foreground: ((SpannableStringBuilder) tempDesc).getSpans(0, tempDesc.length(), ForegroundColorSpan.class)) {
                    int foregroundColor = foreground.getForegroundColor() & 0x00FFFFFF;
                    foregroundColor = Color.parseColor("#80" + String.format("#%06X", foregroundColor).substring(1));

                    int foregroundStart = ((SpannableStringBuilder) tempDesc).getSpanStart(foreground);
                    int foregroundEnd = ((SpannableStringBuilder) tempDesc).getSpanEnd(foreground);
                    ((SpannableStringBuilder) tempDesc).removeSpan(foreground);
                    ((SpannableStringBuilder) tempDesc).setSpan(new ForegroundColorSpan(foregroundColor), foregroundStart, foregroundEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The final checked layout is built from the tinted copy; its line count is not
                // checked again.
                staticLayout = new StaticLayout(tempDesc, tempPaint, fixedWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            }
        }
        return staticLayout;
    }
    // End: QuickMemo+ Ellipsize_code

    public class CheckObject {
        public boolean mIsCheck;
        public CharSequence mEllipsedDesc;
        public StaticLayout mStaticLayout;

        CheckObject(boolean isCheck, CharSequence ellipsedDesc, StaticLayout staticLayout) {
            mIsCheck = isCheck;
            mEllipsedDesc = ellipsedDesc;
            mStaticLayout = staticLayout;
        }
    }
}
