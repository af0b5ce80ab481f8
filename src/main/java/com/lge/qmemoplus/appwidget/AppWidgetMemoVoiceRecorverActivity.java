/*
 * Creates a new memo that holds a voice-recording slot and opens it in the editor. onCreate runs a
 * chain of checks: required permissions, available storage, the expected intent action and enough
 * free space. If any check fails it finishes early. Otherwise it reads an optional widget id from
 * the extras and calls saveMemoVoiceRecorder. That method inserts the memo to obtain its id, saves
 * three objects (text, audio, text), updates the memo and broadcasts it, then launches the editor
 * through getIntent(long). setCategoryInfo uses the current category, or falls back to "My memos"
 * and creates that category when it is missing.
 */
package com.lge.qmemoplus.appwidget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.ui.editor.views.QRecordView;
import com.lge.qmemoplus.ui.main.MemoCameraActivity;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.util.ArrayList;
import java.util.UUID;

public class AppWidgetMemoVoiceRecorverActivity extends MemoCameraActivity {

    /**
     * Widget id taken from the "new_memo_widget" extra. -1 means the launch carried none, and
     * getIntent(long) then leaves the extra out.
     */
    protected int mIsNewMemoFromWidgetId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each failed gate finishes the activity and returns before anything is written, so no
        // memo row or directory is left behind.
        if (!PermissionUtils.checkAllGrantedRequiredPermission(getApplicationContext())) {
            finish();
            return;
        }

        if (!StorageUtils.isAvailableStorage()) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Closes this activity whenever a dialog using this inherited listener is dismissed.
        mOnDisminssListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppWidgetMemoVoiceRecorverActivity.this.finish();
            }
        };

        String action = getIntent().getAction();
        // Only this exact action creates a memo. Any other action finishes at once, and a null
        // action is handled too, because equals is called on the literal.
        if (!"com.lge.qmemoplus.action.NEW_MEMO_VOICE_RECORDER".equals(action)) {
            finish();
            return;
        }

        // A write only proceeds when free space covers the STORAGE_FULL_SIZE_KB threshold. Below
        // it the user sees a toast and nothing is saved.
        int memoSize = StorageUtils.STORAGE_FULL_SIZE_KB;
        if (!StorageUtils.hasEnoughMemory(memoSize)) {
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.not_enough_internal_storage),
                    Toast.LENGTH_SHORT).show();

            finish();
            return;
        }

        if (getIntent().getExtras() != null) {
            mIsNewMemoFromWidgetId = getIntent().getExtras().getInt(
                    "new_memo_widget", -1);
        }
        setTheme(R.style.QMemoplusTheme);
        saveMemoVoiceRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The memo is saved in two passes. saveMemo inserts it first because the new row id keys the
     * directory, the objects and the attachment path. updateMemo then stores the uid and object
     * order that are set afterwards.
     */
    private void saveMemoVoiceRecorder() {
        Memo memo = MemoConstruct.getDefaultMemo(getApplicationContext());
        MemoFacade memoFacade = new MemoFacade(getApplicationContext());
        setCategoryInfo(memo, mCategoryManager.getCurrentCatId());
        memo.setColor(MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor());
        memo.setDesc("");
        memo.setPreviewImage("");
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(this));

        long memo_id = memoFacade.saveMemo(memo);
        memo.setId(memo_id);
        memo.setUid(UUID.randomUUID().toString());
        // The directory depends on both the new id and the memo's lock flag, so it can only be
        // made after the insert above.
        FileUtils.makeQMemoPlusDir(getApplicationContext(), memo_id, memo.getIsLocked());

        // create object list
        ArrayList<MemoObject> objectList = new ArrayList<MemoObject>();
        // The objects take orders 0, 1 and 2, so the audio object sits between two empty text
        // objects.
        MemoObject obj = MemoFacade.getEmptyTextObject(memo_id, 0);
        objectList.add(obj);
        obj = new MemoObject();
        obj.setMemoId(memo_id);
        obj.setOrder(1);
        obj.setType(DataConstant.MemoObject.OBJECT_TYPE_AUDIO);
        obj.setAlignment(3);
        obj.setAngle(0);
        // The ".aac" suffix is appended again after this call. The object stores the relative form
        // of the resulting path.
        String fileName = FileUtils.getNewAttachAbsoluteName(getApplicationContext(), memo_id,
                "audios", ".aac", 0);
        fileName += ".aac";
        obj.setFileName(FileUtils.getRelativePath(getApplicationContext(), fileName));

        String unsupported = getApplicationContext().getResources().getString(R.string.unsupported_format);
        String user = getApplicationContext().getResources().getString(R.string.user);
        // The shown desc is the unsupported-format text and the user string on two lines. The raw
        // desc is "10001|" followed by the record title derived from the file name.
        String title = unsupported + "\n" + user;
        String desc = "10001|" + QRecordView.getRecordTitle(getApplicationContext(), fileName);
        obj.setDesc(title);
        obj.setDescRaw(desc);

        objectList.add(obj);
        obj = MemoFacade.getEmptyTextObject(memo_id, 2);
        objectList.add(obj);
        memoFacade.saveMemoObjects(objectList);
        memo.setObjectOrder("A");
        memoFacade.updateMemo(memo);
        // The broadcast is sent after updateMemo, so listeners receive the memo with its uid and
        // object order already stored.
        MemoChangeBroadcast.sendNewMemo(getApplicationContext(), memo);
        Intent intent = getIntent(memo_id);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * Hides the inherited action items for this screen.
     */
    @Override
    protected boolean isActionItemVisible() {
        return false;
    }

    /**
     * Reports no category as selected, whatever is passed.
     */
    @Override
    protected boolean isSelectedCategory(String category) {
        return false;
    }

    /**
     * Builds the OPEN_EDITOR intent carrying memo_id. It adds new_memo_widget only when a widget
     * id other than -1 was received.
     */
    private Intent getIntent(long memoId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        intent.putExtra("memo_id", memoId);
        if (mIsNewMemoFromWidgetId != -1) {
            intent.putExtra("new_memo_widget",
                    mIsNewMemoFromWidgetId);
        }
        return intent;
    }

    /**
     * Long.MIN_VALUE means there is no current category. In that case "My memos" is looked up for
     * the account, and when the lookup returns -1 it is created with its default icon. Either way
     * the memo ends up with a category id.
     */
    private void setCategoryInfo(Memo memo, long categoryId) {
        if (categoryId != Long.MIN_VALUE) {
            memo.setCategoryId(categoryId);

        } else {
            CategoryFacade categoryFacade = new CategoryFacade(getApplicationContext());
            categoryId = categoryFacade.getOriginalCategoryId(AccountManager.getAccount(),
                    "My memos");

            if (categoryId == -1) {
                int iconId = CategoryUtils.instance()
                        .getDefaultCategoryInfo(getApplicationContext(), "My memos")
                        .getIconId();

                categoryId = categoryFacade.addDefaultCategory(
                        "My memos",
                        AccountManager.getAccount(), iconId);
            }
            memo.setCategoryId(categoryId);
        }
    }
}
