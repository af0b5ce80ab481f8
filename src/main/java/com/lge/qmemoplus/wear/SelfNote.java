/*
 * Saves a plain-text string as a new memo in the "Voice memos" category, creating that category if
 * it is missing. The memo is saved first to obtain its id. One text object at order 0 is then
 * saved under that id. Finally the memo gets its id and a random uid, is rewritten with
 * updateMemo, and is broadcast as new. The same QHtml conversion of the text fills both the memo
 * description and the object description.
 */
package com.lge.qmemoplus.wear;

import android.content.Context;
import android.text.SpannedString;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DimenUtils;

import java.util.ArrayList;
import java.util.UUID;

public class SelfNote {

    private Context mContext;

    public SelfNote(Context context) {
        mContext = context;
    }

    /**
     * The input must not be null, since it is wrapped in a SpannedString. An empty string still
     * produces a memo with an empty text object.
     */
    public void saveMemo(String textMemo) {
        SpannedString spText = new SpannedString(textMemo);

        // default memo init
        Memo memo = MemoConstruct.getDefaultMemo(mContext);

        // set original category
        memo.setDesc(QHtml.toHtml(spText));
        memo.setCategoryId(getVoiceMemosCategoryId());
        memo.setColor(MemoColorManager.instance(mContext).getMemoDefaultColor());
        memo.setObjectOrder("T");
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mContext));

        // DB save
        MemoFacade memoFacade = new MemoFacade(mContext);
        // saveMemo returns the new row id, and the text object must be keyed on it before the
        // objects are saved.
        long memoId = memoFacade.saveMemo(memo);
        MemoObject textObj = new MemoObject();
        textObj.setMemoId(memoId);
        textObj.setOrder(0);
        textObj.setType(DataConstant.MemoObject.OBJECT_TYPE_TEXT);
        textObj.setDesc(QHtml.toHtml(spText));
        textObj.setDescRaw(textMemo);
        ArrayList<MemoObject> memoObjectsList = new ArrayList<>();
        memoObjectsList.add(textObj);
        memoFacade.saveMemoObjects(memoObjectsList);

        // The id is set on the in-memory memo only after saving, so updateMemo and the broadcast
        // refer to the saved row.
        memo.setId(memoId);
        memo.setUid(UUID.randomUUID().toString());
        memoFacade.updateMemo(memo);
        MemoChangeBroadcast.sendNewMemo(mContext, memo);
    }

    /**
     * Looks up the category through CategoryUtils by its default name. A result of -1 means none
     * exists, and a new default category is added for the current account with the default icon.
     */
    private long getVoiceMemosCategoryId() {
        long categoryId = CategoryUtils.getDefaultCategoryId(mContext, "Voice memos");
        if (categoryId == -1) {
            // if there is no "Voice memos" category, create default category "Voice memos"
            int initIconId = CategoryUtils.instance().getDefaultCategoryInfo(mContext, "Voice memos")
                    .getIconId();
            CategoryFacade categoryFacade = new CategoryFacade(mContext);
            categoryId = categoryFacade.addDefaultCategory("Voice memos", AccountManager.getAccount(),
                    initIconId);
        }

        return categoryId;
    }

}
