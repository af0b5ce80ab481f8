/*
 * Supplies the rows of a collection widget that lists memos on the home screen. The service gives
 * each bind request a new factory. The factory loads the memo list with the saved sort order when
 * it is created and again on each data change. For each position it builds a row whose background
 * is tinted with the memo's color and faded by this widget's stored alpha. A chain of checks on
 * the memo's fields and its object-order string then picks the row body: a host name, a reminder
 * icon, an audio or video icon, weather and location, a drawing, an image, a checklist, text, or a
 * mix of these.
 */
package com.lge.qmemoplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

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

public class QMemoPlusListAppWidgetService extends RemoteViewsService {

    private static final int ALPHA_40 = 100;
    /**
     * These are names of view methods that RemoteViews calls by name when the row is applied, so
     * each must match a public setter on the target view that takes the argument type passed.
     */
    private static final String METHOD_SET_ALPHA = "setAlpha";
    private static final String METHOD_SET_COLOR_FILTER = "setColorFilter";
    private static final String METHOD_SET_BACKGROUND_COLOR = "setBackgroundColor";
    private static final String METHOD_SET_IMAGE_RESOURCE = "setImageResource";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call gets a new factory bound to the application context and the intent, and the
        // intent's widget id selects this widget's settings.
        return new ListRemoteViewsFactory(getApplicationContext(), intent);
    }

    /**
     * As a non-static inner class it calls the service's getPackageName, getResources and getColor
     * directly.
     */
    class ListRemoteViewsFactory implements RemoteViewsFactory {
        private static final String TAG = "ListRemoteViewsFactory";

        /**
         * The row height cap is the device size divided by this count; for example, a size of 2560
         * gives 853 after the int cast.
         */
        private static final int BASE_COLUMN_COUNT = 3;
        /**
         * This is null until onCreate runs, and onDataSetChanged replaces it as a whole.
         */
        private List<Memo> mMemoList;
        private MemoFacade mMemoFacade;
        private Context mApplicationContext;
        /**
         * This is the widget this factory serves, or INVALID_APPWIDGET_ID when the intent has
         * none, and it keys the per-widget background alpha.
         */
        private int mWidgetId;
        private int mMaxHeight;
        // ANTI_ALIAS | DEV_KERN_TEXT | EMBEDDED_BITMAP_TEXT
        private static final int DEFAULT_PAINT_FLAGS = 1281;

        private PreferenceManager mPreferenceManager;
        /**
         * This caps the checklist lines drawn per row; lines past it are not shown.
         */
        public static final int TEXT_MAX_LINE = 16;

        public ListRemoteViewsFactory(Context context, Intent intent) {
            mApplicationContext = context;
            mMaxHeight = (int) (DeviceInfoUtils.getRealDeviceMaxSize(context) / (double) BASE_COLUMN_COUNT);
            mPreferenceManager = new PreferenceManager(mApplicationContext);
            mWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
            // The facade must exist before getMemoList runs, because that method queries through
            // it, and the framework calls onCreate before onDataSetChanged or getViewAt.
            mMemoFacade = new MemoFacade(mApplicationContext);
            mMemoList = getMemoList();
        }

        @Override
        public void onDataSetChanged() {
            Log.d(TAG, "ListRemoteViewsFactory#onDataSetChanged()");
            // Replacing the list here keeps getCount and getViewAt in step for the next rendering
            // pass.
            mMemoList = getMemoList();
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "ListRemoteViewsFactory#onDestroy()");
            mMemoList.clear();
        }

        @Override
        public int getCount() {
            int count;

            // A list that was never loaded counts as empty.
            if (mMemoList != null) {
                count = mMemoList.size();
            } else {
                count = 0;
            }

            Log.d(TAG, "ListRemoteViewsFactory#getCount() : " + count);
            return count;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.d(TAG, "ListRemoteViewsFactory#getViewAt() : " + position);
            // No row is built when storage is unavailable or when the position is past the end of
            // the list, so no memo files are read in those cases.
            if (!StorageUtils.isAvailableStorage()) {
                return null;
            }

            if (mMemoList.size() != 0 && mMemoList.size() > position) {
                Memo memo = mMemoList.get(position);
                // Each row gets a fresh RemoteViews, and initLayout sets the starting state that
                // setLayoutContents then changes.
                RemoteViews item = new RemoteViews(mApplicationContext.getPackageName(), R.layout.appwidget_list_item);
                initLayout(item);
                item.setImageViewResource(R.id.widget_item_bg, R.drawable.widget_center_bg);
                item.setInt(R.id.widget_item_bg, METHOD_SET_COLOR_FILTER, memo.getColor());
                // The stored alpha is a fraction, scaled to 0..255 and truncated; for example, 0.5
                // gives 127, and with no stored value the default 0.0 gives 0.
                int backgroundAlpha = (int)(WidgetPreferenceUtils.getListWidgetBGAlpha(mApplicationContext, mWidgetId, 0.0f) * 255.0f);
                item.setInt(R.id.widget_item_bg, METHOD_SET_ALPHA, backgroundAlpha);
                setLayoutContents(memo, item);

                final Intent fillInIntent = new Intent();
                // Only the memo id travels with a click on the cell, and it is merged into the
                // pending-intent template set on the list.
                fillInIntent.putExtra("memo_id", Long.valueOf(memo.getId()));
                item.setOnClickFillInIntent(R.id.cell_layout, fillInIntent);
                return item;
            }
            return null;
        }

        private void initLayout(RemoteViews item) {
            // Clearing the children leaves the container with only what setLayoutContents adds,
            // limited to the height computed in the constructor.
            item.removeAllViews(R.id.contents_layout);
            item.setInt(R.id.contents_layout, "setMaxHeight", mMaxHeight);
            // The icon and meta-info views start hidden and the container starts visible;
            // setIconOnly and setOnlyWeatherAndLocation change these when they run.
            item.setViewVisibility(R.id.image_audio_video, View.GONE);
            item.setViewVisibility(R.id.layout_onlyMetaInfoContent, View.GONE);
            item.setViewVisibility(R.id.contents_layout, View.VISIBLE);
        }

        private void setLayoutContents(Memo memo, RemoteViews item) {
            // For a memo with no content the first match wins: a browser URL shows only its host
            // name, then a reminder shows an icon, then weather or location metadata; if none of
            // these match, the checks below still run.
            if (memo.hasNoContent()) {
                if(!TextUtils.isEmpty(memo.getBrowserUrl())) {
                    setMetaTextOnly(StringUtils.getHostNameFromURL(memo.getBrowserUrl()), item);
                    return;
                }

                if (memo.hasReminderText()) {
                    setIconOnly(item, R.drawable.qmemo_column_reminder);
                    return;
                }

                if(memo.hasMetaInfo()) {
                    setOnlyWeatherAndLocation(memo, item);
                    return;
                }
            }

            // The object order is read as single-character codes; only an order of exactly "A" or
            // "V" takes the icon branch, so "AT" falls through to the later checks.
            String objectOrder = memo.getObjectOrder();

            // A drawing wins over every other kind of content; a drawing memo with neither a
            // preview image nor text shows its first saved path file, and any other drawing memo
            // shows the draw image file.
            if (!TextUtils.isEmpty(memo.getDrawImage())) {
                //Drawing : memo with a drawing
                if (TextUtils.isEmpty(memo.getPreviewImage()) && !memo.hasTextContents()) {
                    setDrawPreview(memo, item);
                } else {
                    setImagePreview(memo, item, memo.getDrawImage(), true);
                }
                // setMemoType is called by name on the contents layout, so that view must expose
                // it; the audio/video branch sets no type because it hides the container.
                item.setInt(R.id.contents_layout, "setMemoType", ContentsLayout.MEMO_TYPE_DRAW);
            } else if (!TextUtils.isEmpty(memo.getPreviewImage()) && !memo.hasTextContents()) {
                //Image : preview image without text
                setImagePreview(memo, item, memo.getPreviewImage(), false);
                item.setInt(R.id.contents_layout, "setMemoType", ContentsLayout.MEMO_TYPE_IMAGE_ONLY);

            } else if ("A".equals(objectOrder)
                    || "V".equals(objectOrder)) {
                //a single audio or video object only
                setAudioVideoIcon(item, objectOrder);
            } else if (!TextUtils.isEmpty(memo.getPreviewImage())) {
                //Image : Text + Image
                setImageTextView(memo, item);
                // This branch is reached only with both a preview image and text content, since
                // the image-only case was taken above.
                item.setInt(R.id.contents_layout, "setMemoType", ContentsLayout.MEMO_TYPE_MIXED);
            } else {
                //TextView : TextView only
                setTextPreview(memo, item);
                // Everything left over, including memos whose order holds no T or C after the
                // optional leading I, goes to the text preview.
                item.setInt(R.id.contents_layout, "setMemoType", ContentsLayout.MEMO_TYPE_TEXT_ONLY);
            }
        }

        private void setOnlyWeatherAndLocation(Memo memo, RemoteViews item) {
            // The container is shown first, and then each part is shown or hidden on its own, so a
            // memo with only a location shows only that line.
            item.setViewVisibility(R.id.layout_onlyMetaInfoContent, View.VISIBLE);
            if(!TextUtils.isEmpty(memo.getWeather())) {
                item.setViewVisibility(R.id.layout_onlyWeather, View.VISIBLE);
                int weatherResId = WeatherConstant.getPreviewWeatherIconResource(mApplicationContext, memo.getWeather());
                item.setImageViewResource(R.id.iv_weather_content, weatherResId);
                item.setTextViewText(R.id.tv_weather_temp,
                        WeatherConstant.appendTempIcon(memo.getTemperature()));
            } else {
                item.setViewVisibility(R.id.layout_onlyWeather, View.GONE);
            }

            if (!TextUtils.isEmpty(memo.getLocation())) {
                item.setViewVisibility(R.id.tv_location_content, View.VISIBLE);
                item.setTextViewText(R.id.tv_location_content, memo.getLocation());
            } else {
                item.setViewVisibility(R.id.tv_location_content, View.GONE);
            }
        }

        private void setImageTextView(Memo memo, RemoteViews item) {
            String objectOrder = memo.getObjectOrder();
            if (!TextUtils.isEmpty(objectOrder) && objectOrder.length() > 1  && objectOrder.subSequence(0, 1).equals("I")) {
                setImagePreview(memo, item, memo.getPreviewImage(), false);
                setTextPreview(memo, item);
            } else {
                setTextPreview(memo, item);
                setImagePreview(memo, item, memo.getPreviewImage(), false);
            }
        }

        private void setMetaTextOnly(CharSequence text, RemoteViews item) {
            // It uses the same text child layout as the text previews and fills only slot 0.
            RemoteViews childItem = new RemoteViews(getPackageName(),
                    R.layout.appwidget_list_contents_text);
            addTextContents(text, childItem, 0);
            item.addView(R.id.contents_layout, childItem);
        }

        private void setTextPreview(Memo memo, RemoteViews item) {
            String objectOrder = memo.getObjectOrder();
            int index = 0;

            // With no order there is nothing to place, so no child view is added at all.
            if (TextUtils.isEmpty(objectOrder)) {
                Log.d(TAG, "memo.getObjectOrder() is null");
                return;
            }

            RemoteViews childItem = new RemoteViews(getPackageName(),
                    R.layout.appwidget_list_contents_text);

            // skip a leading image object
            if ("I".equals(objectOrder.substring(0, 1))) {
                index++;
            }

            if (index < objectOrder.length()) {
                if ("C".equals(objectOrder.substring(index, index + 1))) {
                    // Checklist lines fill slots 0..n-1, and the returned count becomes the text
                    // slot; for example, three lines put the description in slot 3.
                    int textIndex = addCheckBoxContents(memo, item, childItem, 0);
                    addTextContents(memo.getHtmlStripedDesc(), childItem, textIndex);

                } else if ("T".equals(objectOrder.substring(index, index + 1))) {
                    // Non-empty text takes slot 0, so checklist lines start at slot 1; with empty
                    // text they start at slot 0.
                    int textIndex = addTextContents(memo.getHtmlStripedDesc(), childItem, 0);
                    if (!TextUtils.isEmpty(memo.getCheckboxDesc())) {
                        addCheckBoxContents(memo, item, childItem, textIndex);
                    }
                }
            }
            item.addView(R.id.contents_layout, childItem);
        }

        private void setAudioVideoIcon(RemoteViews item, String objectOrder) {
            if ("A".equals(objectOrder)) {
                setIconOnly(item, R.drawable.qmemo_column_music);
            } else {
                setIconOnly(item, R.drawable.qmemo_column_video);
            }
        }

        private void setIconOnly(RemoteViews item, int resId) {
            item.setViewVisibility(R.id.image_audio_video, View.VISIBLE);
            item.setImageViewResource(R.id.image_audio_video, resId);
            item.setViewVisibility(R.id.contents_layout, View.GONE);
        }

        private void setImagePreview(Memo memo, RemoteViews item, String sourceName, boolean isDraw) {
            // Files are looked up under the memo's images folder, and for a drawing this path is
            // built from the draw image name.
            String imagePath = FileUtils.getAbsolutePath(mApplicationContext, memo.getId(),
                    "images", sourceName, 0);

            int imageW = 0;
            int imageH = 0;
            int imageAngle = 0;
            // Only non-drawing previews look up a stored size and rotation, from the first memo
            // object that matches the preview name; drawings, and lookups that find nothing, pass
            // zeros.
            if (!isDraw) {
                MemoFacade memoFacade = new MemoFacade(mApplicationContext);
                List<MemoObject> objList = memoFacade.loadMemoObjects(memo.getId(), memo.getPreviewImage());
                if (objList != null && objList.size() > 0) {
                    imageW = objList.get(0).getWidth();
                    imageH = objList.get(0).getHeight();
                    imageAngle = objList.get(0).getAngle();
                }
            }
            RemoteViews childItem;
            int contentId = (isDraw ? R.layout.appwidget_list_contents_draw : R.layout.appwidget_list_contents_image);
            // The drawing and image layouts differ, but both receive the bitmap in image_layout,
            // so each layout must define that id.
            Bitmap imageBitmap = PreviewUtils.getPreviewImage(imagePath, isDraw, imageAngle, imageW, imageH);
            childItem = new RemoteViews(getPackageName(), contentId);
            childItem.setImageViewBitmap(R.id.image_layout, imageBitmap);
            item.addView(R.id.contents_layout, childItem);
        }

        private void setDrawPreview(Memo memo, RemoteViews item) {
            MemoFacade memoFacade = new MemoFacade(mApplicationContext);
            // Only the first saved path is shown, read from the drawings folder with no rotation
            // or size hints; a missing path list or an empty file name falls back to the draw
            // image.
            List<MemoPath> memoPathList = memoFacade.loadMemoPaths(memo.getId());

            if (memoPathList != null && !memoPathList.isEmpty()) {
                MemoPath previewPath = memoPathList.get(0);
                String memoPathName = previewPath.getFileName();
                if(memoPathName != null && !memoPathName.isEmpty()) {
                    String imagePath = FileUtils.getAbsolutePath(mApplicationContext, memo.getId(),
                            "drawings", memoPathName, 0);
                    Bitmap imageBitmap = PreviewUtils.getPreviewImage(imagePath, true, 0, 0, 0);
                    RemoteViews childItem = new RemoteViews(getPackageName(),
                            R.layout.appwidget_list_contents_draw);
                    childItem.setImageViewBitmap(R.id.image_layout, imageBitmap);
                    item.addView(R.id.contents_layout, childItem);
                } else {
                    setImagePreview(memo, item, memo.getDrawImage(), true);
                }
            } else {
                setImagePreview(memo, item, memo.getDrawImage(), true);
            }
        }

        /**
         * Slot views are found by the name tv_content_text_<i>, so the text layout needs one for
         * each index used; null or empty text leaves the slot alone and returns i unchanged, and
         * otherwise the method returns i+1.
         */
        private int addTextContents(CharSequence text, RemoteViews childItem, int i) {
            if (text != null && text.length() != 0) {
                Resources res = getResources();
                int childItem_TextId_tag = res.getIdentifier("tv_content_text_" + String.valueOf(i), "id", getPackageName());
                childItem.setViewVisibility(childItem_TextId_tag, View.VISIBLE);
                childItem.setTextViewCompoundDrawablesRelative(childItem_TextId_tag, 0, 0, 0, 0);
                childItem.setInt(childItem_TextId_tag, "setCompoundDrawablePadding", 0);
                childItem.setTextViewText(childItem_TextId_tag, text);
                childItem.setBoolean(childItem_TextId_tag, "setSingleLine", false);
                childItem.setInt(childItem_TextId_tag, "setPaintFlags", DEFAULT_PAINT_FLAGS);
                i++;
            }
            return i;
        }

        private int addCheckBoxContents(Memo memo,RemoteViews item, RemoteViews childItem, int textIndex) {
            // Each line is one checklist item, and the returned value is the count of lines
            // handled, not the last slot; for example, 20 lines starting at slot 1 fill slots
            // 1..16 and return 16.
            String[] splitArr = memo.getCheckboxDesc().split("\n");
            Log.d(TAG, "RemoteViewsFactory#getViewAt() splitArr.length: " + splitArr.length);
            int i;
            for (i = 0; i < splitArr.length && i < TEXT_MAX_LINE; i++) {
                String content = splitArr[i];
                Resources res = getResources();
                int childItem_TextId_tag = res.getIdentifier(
                        "tv_content_text_" + String.valueOf(i + textIndex), "id", getPackageName());
                int childItem_CheckBoxId_tag = getResources().getIdentifier(
                        "tv_content_checkbox_" + String.valueOf(i + textIndex), "id", getPackageName());
                // Both views are made visible before parsing, so a line that throws the format
                // exception still leaves visible slots, with no new text or icon set.
                childItem.setViewVisibility(childItem_TextId_tag, View.VISIBLE);
                childItem.setViewVisibility(childItem_CheckBoxId_tag, View.VISIBLE);
                childItem.setBoolean(childItem_TextId_tag, "setSingleLine", true);
                try {
                    final boolean isChecked = PreviewUtils.isCheckboxChecked(content);
                    // The first character is dropped and the rest is parsed as HTML for the item's
                    // text.
                    final Spanned text = QHtml.fromHtml(content.substring(1));
                    CharSequence textStr;
                    if (!isChecked) {
                        childItem.setInt(childItem_CheckBoxId_tag, METHOD_SET_IMAGE_RESOURCE, R.drawable.qmemo_todo_check_off_n);
                        childItem.setInt(childItem_TextId_tag, "setPaintFlags", DEFAULT_PAINT_FLAGS);
                        textStr = text;
                    } else {
                        childItem.setInt(childItem_CheckBoxId_tag, METHOD_SET_IMAGE_RESOURCE, R.drawable.appwidget_checkbox_on);
                        // Checked items get strike-through on top of the default flags, and their
                        // text colors are faded.
                        childItem.setInt(childItem_TextId_tag, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG|DEFAULT_PAINT_FLAGS);
                        SpannableStringBuilder spanStr;
                        spanStr = new SpannableStringBuilder(text);
                        // Text with no color span first gets the default black color over its
                        // whole length, so the loop below always has at least one span to fade.
                        if (spanStr.getSpans(0, spanStr.length(), ForegroundColorSpan.class).length == 0) {
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(R.color.default_black_color));
                            spanStr.setSpan(colorSpan, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        ForegroundColorSpan[] fgColorSpans = spanStr.getSpans(0, spanStr.length(), ForegroundColorSpan.class);
                        for (ForegroundColorSpan span : fgColorSpans) {
                            // This keeps the RGB and forces alpha 0x80: a span color of 0xFF336699
                            // formats as "#336699", loses the "#" and becomes "#80336699".
                            String changedColor = "#80" + String.format("#%06X", (0xFFFFFF & span.getForegroundColor())).substring(1);
                            int start = spanStr.getSpanStart(span);
                            int end = spanStr.getSpanEnd(span);
                            // A ForegroundColorSpan is immutable, so each span is removed and a
                            // new one is set over the same range.
                            spanStr.removeSpan(span);
                            ForegroundColorSpan color80Span = new ForegroundColorSpan(Color.parseColor(changedColor));
                            spanStr.setSpan(color80Span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        textStr = spanStr;
                    }
                    childItem.setTextViewText(childItem_TextId_tag, textStr);
                } catch (CheckboxCheckedFormatException e) {
                    Log.d(TAG, "[parseCheckDesc] parse fail : " + content);
                }
            }

            return i;
        }

        private List<Memo> getMemoList() {
            // The sort order comes from the saved preference, 0 when it was never set, and the
            // list is limited to the current account.
            int sortBy = mPreferenceManager.getData("preference_sort_by", 0);
            return mMemoFacade.getMemos(AccountManager.getAccount(), sortBy);
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and are reported as unstable, so the host does not match rows to
            // items across a reorder.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }
}
