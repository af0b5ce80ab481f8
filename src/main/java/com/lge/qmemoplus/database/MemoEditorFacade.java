/*
 * Builds a MemoEditorContent for one memo. Header values come from the memo row loaded through
 * MemoFacade, and sub-contents come from a direct query on the memoObject table ordered by
 * orderNum. Each row becomes a MemoEditorSubContent holding type, order and y, plus the columns
 * its type needs. Types the switch doesn't name either become an unsupported-view entry with width
 * and height, or keep only the common fields. Thumbnail rows are dropped when the memo has no draw
 * image.
 */
package com.lge.qmemoplus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoEditorContent;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.helper.DatabaseHelper;

public class MemoEditorFacade {
    private Context mContext;

    public MemoEditorFacade(Context context) {
        mContext = context;
    }

    /**
     * Callers must handle two unusual results. An empty MemoEditorContent, with no memo id set,
     * comes back when the memo doesn't exist; null comes back if the query yields no cursor.
     */
    public MemoEditorContent getMemoEditorContent(long memoId) {
        MemoFacade memoFacade = new MemoFacade(mContext);

        // load content data from memo facade -> memo facade use query
        Memo memo = memoFacade.loadMemo(memoId);

        MemoEditorContent memoEditorContent = new MemoEditorContent();
        if (memo == null) {
            return memoEditorContent;
        }

        memoEditorContent.setMemoId(memoId);

        memoEditorContent.setPaperColor(memo.getColor());
        memoEditorContent.setPaperStyle(memo.getStyle());
        memoEditorContent.setCreatedTime(memo.getCreatedTime());
        memoEditorContent.setDeviceWidth(memo.getDeviceWidth());
        memoEditorContent.setReminder(memo.hasReminderText());
        memoEditorContent.setWeather(memo.getWeather());
        // Location and browser URL are kept only as flags, true when the stored string is
        // non-empty.
        memoEditorContent.setLocation(!TextUtils.isEmpty(memo.getLocation()));
        memoEditorContent.setBrowserUrl(!TextUtils.isEmpty(memo.getBrowserUrl()));
        // Computed once here and used inside the loop to filter thumbnail rows.
        boolean hasDrawImage = !TextUtils.isEmpty(memo.getDrawImage());

        // load subcontent data - use query
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext)
                .getReadableDatabase();
        Cursor memoObjectProjection = null;
        try {
            // memoId is bound as a selection argument. Ordering by orderNum ascending adds
            // sub-contents in display order, so rows with orderNum 2, 0, 1 arrive as 0, 1, 2.
            memoObjectProjection = db.query("memoObject",
                    null,
                    "memoId" + "=?",
                    new String[] { String.valueOf(memoId) },
                    null, null, "orderNum" + " " + "ASC");

            if (memoObjectProjection == null) {
                return null;
            }
            memoObjectProjection.moveToFirst();

            int type;
            memoObjectProjection.moveToFirst();
            // On an empty cursor isAfterLast is already true, so the loop never runs and the
            // content has no sub-contents.
            while (false == memoObjectProjection.isAfterLast()) {
                type = memoObjectProjection.getInt(memoObjectProjection.getColumnIndexOrThrow("type"));

                // type 6 objects are skipped when the memo has no drawing
                if (!hasDrawImage && DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL == type) {
                    // The cursor must advance before continue; otherwise the loop would read the
                    // same row forever.
                    memoObjectProjection.moveToNext();
                    continue;
                }
                MemoEditorSubContent memoEditorSubContent = new MemoEditorSubContent();
                memoEditorSubContent.setMemoId(memoId);
                // This is the stored type, which the default branch may replace with the
                // unsupported-view type.
                memoEditorSubContent.setType(type);
                int orderNum = memoObjectProjection.getInt(
                    memoObjectProjection.getColumnIndexOrThrow("orderNum"));
                memoEditorSubContent.setOrder(orderNum);
                int y = memoObjectProjection.getInt(
                        memoObjectProjection.getColumnIndexOrThrow("y"));
                memoEditorSubContent.setY(y);

                switch (type) {
                    // Image rows carry the file name, size, the angle column as rotation, and
                    // alignment.
                    case DataConstant.MemoObject.OBJECT_TYPE_IMAGE: {
                        String fileName = memoObjectProjection.getString(memoObjectProjection
                                .getColumnIndexOrThrow("fileName"));
                        int width = memoObjectProjection.getInt(memoObjectProjection
                                .getColumnIndexOrThrow("width"));
                        int height = memoObjectProjection.getInt(memoObjectProjection
                                .getColumnIndexOrThrow("height"));
                        int rotation = memoObjectProjection.getInt(memoObjectProjection
                                .getColumnIndexOrThrow("angle"));
                        int alignment = memoObjectProjection.getInt(memoObjectProjection
                                .getColumnIndexOrThrow("alignment"));
                        memoEditorSubContent.setFileName(fileName);
                        memoEditorSubContent.setWidth(width);
                        memoEditorSubContent.setHeight(height);
                        memoEditorSubContent.setRotation(rotation);
                        memoEditorSubContent.setAlignment(alignment);
                        break;
                    }
                    // Text and checkbox rows share the desc and isChecked columns; isChecked is
                    // read for text rows too.
                    case DataConstant.MemoObject.OBJECT_TYPE_TEXT:
                    case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX: {
                        String desc = memoObjectProjection.getString(memoObjectProjection.getColumnIndexOrThrow("desc"));
                        int isChecked = memoObjectProjection.getInt(memoObjectProjection
                                .getColumnIndexOrThrow("isChecked"));
                        memoEditorSubContent.setDesc(desc);
                        memoEditorSubContent.setChecked(isChecked);
                        break;
                    }
                    // Audio rows read fileName, desc and descRaw.
                    case DataConstant.MemoObject.OBJECT_TYPE_AUDIO: {
                        String fileName = memoObjectProjection.getString(memoObjectProjection
                                .getColumnIndexOrThrow("fileName"));
                        String desc = memoObjectProjection.getString(memoObjectProjection
                                .getColumnIndexOrThrow("desc"));
                        String descRaw = memoObjectProjection.getString(memoObjectProjection
                                .getColumnIndexOrThrow("descRaw"));
                        memoEditorSubContent.setFileName(fileName);
                        memoEditorSubContent.setDesc(desc);
                        memoEditorSubContent.setDescRaw(descRaw);
                        break;
                    }
                    // Only the fileName column is read for video.
                    case DataConstant.MemoObject.OBJECT_TYPE_VIDEO: {
                        String url = memoObjectProjection.getString(memoObjectProjection
                                .getColumnIndexOrThrow("fileName"));
                        memoEditorSubContent.setFileName(url);
                        break;
                    }
                    default: {
                        // Among types the switch doesn't name, only those isVisibleUnsupportView
                        // accepts get a size and the converted type. Others are still added,
                        // carrying only memo id, type, order and y.
                        if (DataConstant.MemoObject.isVisibleUnsupportView(type)) {
                            int width = memoObjectProjection.getInt(
                                    memoObjectProjection.getColumnIndexOrThrow("width"));
                            int height = memoObjectProjection.getInt(memoObjectProjection
                                    .getColumnIndexOrThrow("height"));
                            memoEditorSubContent.setWidth(width);
                            memoEditorSubContent.setHeight(height);
                            // shown as an unsupported item
                            memoEditorSubContent.setType(DataConstant.MemoObject.OBJECT_TYPE_UNSUPPORTVIEW);
                        }
                        break;
                    }
                }
                // Every row that reaches this point is added, whatever its type.
                memoEditorContent.addSubContent(memoEditorSubContent);
                memoObjectProjection.moveToNext();
            }

        } finally {
            // The null check keeps the finally block from failing on the path where no cursor was
            // returned.
            if (memoObjectProjection != null) {
                memoObjectProjection.close();
            }
        }

        return memoEditorContent;
    }
}
