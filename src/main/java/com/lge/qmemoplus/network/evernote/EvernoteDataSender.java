/*
 * Pushes a local memo to Evernote as a note. Both send methods load the memo by id and build a
 * note with makeNote from the memo and the attachment URIs prepared for it. A create stores the
 * returned Evernote id on the memo, while an update writes nothing locally. Evernote errors go to
 * handleEvernoteException and are not thrown further.
 */
package com.lge.qmemoplus.network.evernote;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.intentsync.Attachment;
import com.evernote.intentsync.EvernoteException;
import com.evernote.intentsync.IntentSyncManager;
import com.evernote.intentsync.Note;
import com.lge.qmemoplus.data.TitleUtils;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.evernote.util.EvernoteSyncUtils;

import java.util.ArrayList;

public class EvernoteDataSender {

    private static final String LOG_TAG = EvernoteDataSender.class.getSimpleName();
    private Context mContext;

    EvernoteDataSender(Context context) {
        mContext = context.getApplicationContext();
    }

    protected void sendNoteForCreate(long memoId, ArrayList<String> uriList) {
        Log.d(LOG_TAG, "sendNoteForCreate called");
        final MemoFacade facade = new MemoFacade(mContext);
        Memo memo = facade.loadMemo(memoId);
        if (memo == null) {
            Log.d(LOG_TAG, "sendNoteForCreate / there is no sync needed memo for create");
        } else {
            try {
                // The memo is saved only after create returns, so an exception leaves it without
                // an Evernote id.
                memo.setEvernoteId(IntentSyncManager.create(mContext, makeNote(memo, uriList)));
                facade.updateMemo(memo);
            } catch (EvernoteException e) {
                EvernoteSyncUtils.handleEvernoteException(e);
            }
        }
    }

    protected void sendNoteForUpdate(long memoId, ArrayList<String> uriList) {
        Log.d(LOG_TAG, "sendNoteForUpdate called");
        final MemoFacade facade = new MemoFacade(mContext);
        Memo memo = facade.loadMemo(memoId);
        if (memo == null) {
            Log.d(LOG_TAG, "sendNoteForUpdate / there is no sync needed memo for update");
        } else {
            try {
                // The note carries the memo's Evernote id when it has one.
                IntentSyncManager.update(mContext, makeNote(memo, uriList));
            } catch (EvernoteException e) {
                EvernoteSyncUtils.handleEvernoteException(e);
            }
        }
    }

    private Note makeNote(Memo memo, ArrayList<String> uriList) {
        Log.d(LOG_TAG, "makeNote called");
        if (memo == null) {
            return null;
        }
        Note note = new Note();
        if (!TextUtils.isEmpty(memo.getEvernoteId())) {
            note.setId(memo.getEvernoteId());
        }
        note.setTitle(TitleUtils.getContextMenuTitle(mContext, memo));
        // performFullSync reads notes by this same content class.
        note.setContentClass(EvernoteSyncConstant.CONTENT_CLASS);
        ArrayList<Attachment> attachments = new ArrayList<>();
        // Each URI becomes one attachment, in list order, and an empty list gives a note without
        // attachments.
        for (String uri : uriList) {
            Attachment attachment = new Attachment();
            attachment.setFileUri(uri);
            attachments.add(attachment);
        }
        note.setAttachments(attachments);

        // The uid lets performFullSync match this note to its memo when no Evernote id is stored.
        note.setAppData(memo.getUid());
        Category category = new CategoryFacade(mContext).getCategory(memo.getCategoryId());
        ArrayList<String> tags = new ArrayList<>();
        // The category name becomes the note's only tag.
        tags.add(CategoryUtils.instance().getCategoryName(mContext, category));
        note.setTags(tags);
        return note;
    }
}
