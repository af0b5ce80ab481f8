/*
 * Carries out one sync request. The constructor copies the action, note, memo id and attachment
 * URI list out of the intent. run then dispatches on the action, either to EvernoteDataReceiver
 * for Evernote-to-memo work or to EvernoteDataSender for memo-to-Evernote work. The observer is
 * told syncing is true before the dispatch and false afterwards.
 */
package com.lge.qmemoplus.network.evernote;

import android.content.Context;
import android.content.Intent;

import com.evernote.intentsync.Note;

import java.util.ArrayList;

public class EvernoteSyncer implements Runnable {

    private EvernoteDataReceiver mDataReceiver;
    private EvernoteDataSender mDataSender;
    private SyncerObserver mObserver;
    private String mAction;
    private Note mNote;
    private long mMemoId;
    private Context mContext;
    private ArrayList<String> mAttachUriList;

    public EvernoteSyncer(Context context, Intent intent, SyncerObserver observer) {
        mContext = context;
        mAction = intent.getAction();
        // Null when the intent has no EXTRA_NOTE.
        mNote = intent.getParcelableExtra("EXTRA_NOTE");
        // -1 when memoId is absent; only the CREATE and UPDATE branches read it.
        mMemoId = intent.getLongExtra("memoId", -1);
        mAttachUriList = intent.getStringArrayListExtra("uriList");
        mObserver = observer;

        mDataReceiver = new EvernoteDataReceiver(mContext);
        mDataSender = new EvernoteDataSender(mContext);
    }

    @Override
    public void run() {
        try {
            mObserver.notifySyncing(true);
            // A null action makes this string switch throw NullPointerException, and an action
            // that matches no case does nothing; in both cases the finally block still clears the
            // flag.
            switch (mAction) {
                case "com.lge.qmemoplus.evernote.action.ACTION_SYNC":
                    mDataReceiver.performFullSync();
                    break;
                case "com.lge.qmemoplus.evernote.action.ACTION_DELETE":
                    mDataReceiver.deleteMemo(mNote);
                    break;
                case "com.lge.qmemoplus.evernote.action.ACTION_UPDATE":
                    mDataReceiver.updateMemo(mNote);
                    break;
                case "com.lge.qmemoplus.compatible.evernote.action.CREATE":
                    mDataSender.sendNoteForCreate(mMemoId, mAttachUriList);
                    break;
                case "com.lge.qmemoplus.compatible.evernote.action.UPDATE":
                    mDataSender.sendNoteForUpdate(mMemoId, mAttachUriList);
                    break;
                case "com.lge.qmemoplus.evernote.action.ACTION_UPLOAD":
                    mDataReceiver.handleUploaded(mNote);
                    break;
            }
        } finally {
            // Runs even when a branch throws, so isSyncActive cannot stay true after a failed
            // sync.
            mObserver.notifySyncing(false);
        }
    }
}
