/*
 * Records edits to the list of child views in a memo editor and replays them, so they can be
 * undone and redone. operate turns a request to add, remove or move a view into a list of
 * Operation steps, runs them on the container, and appends them to the open batch.
 * endBatchOperation pushes that batch as one undo unit and clears the redo stack. Adds and
 * removals also keep text consistent: neighboring text views are merged, a focused text view is
 * split around an inserted object, and empty text views are queued beside non-text objects in
 * several cases. undo replays a batch backwards and redo replays it forwards, and each then marks
 * the shifted children dirty. setUndoRedoManager must be called before any operation, and the
 * container must implement OnUndoRedoListener.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;

import java.util.ArrayList;
import java.util.Stack;

// Supports Undo & Redo functionalities
public class OperationManager {
    private static final String LOG_TAG = "OperationManager";

    /**
     * Request types accepted by operate; each is expanded into the lower-level Operation add,
     * remove and cursor steps.
     */
    public static final int ADD_VIEW = 1;
    public static final int REMOVE_VIEW = 2;
    public static final int MOVE_VIEW = 3;

    /**
     * Each entry is one batch of steps, undone or redone as a unit; closing a new batch clears the
     * redo stack.
     */
    private Stack<ArrayList<Operation>> mUndoStack = new Stack<>();
    private Stack<ArrayList<Operation>> mRedoStack = new Stack<>();
    /**
     * Batch being collected; null when no batch is open, which is how operate decides whether to
     * open and close one itself.
     */
    private ArrayList<Operation> mBatchOperation;
    /**
     * Container whose children are the memo items; endBatchOperation casts it to
     * OnUndoRedoListener.
     */
    private ViewGroup mTargetView;
    private TouchManager mTouchManager;
    /**
     * Font size and width given to every text view made by createNewTextView.
     */
    private int mMemoFontSize;
    private int mMemoWidth;
    private UndoRedoManager mUndoRedoManager;
    private OperationListener mOperationListener;

    /**
     * Paste flags, read only when text is merged into the previous view.
     */
    boolean mIsPasteOperate = false;
    boolean mIsLastPaste = false;

    public interface OperationListener {
        void onFinishUndoRedo();
    }

    public void setOperationListener(OperationListener listener) {
        mOperationListener = listener;
    }

    public OperationManager(ViewGroup view) {
        mTargetView = view;
    }

    /**
     * Opens a batch only if none is open, so nested calls keep adding to the same list;
     * mUndoRedoManager is used without a null check, so it must already be set.
     */
    public void beginBatchOperation() {
        if (mBatchOperation == null) {
            mBatchOperation = new ArrayList<Operation>();
        }
        mUndoRedoManager.beginRegisterAction();
    }

    /**
     * The batch is pushed even if it holds no steps, and the container is registered with the
     * UndoRedoManager inside the same register bracket.
     */
    public void endBatchOperation() {
        if (mBatchOperation != null) {
            mUndoStack.push(mBatchOperation);
            mRedoStack.clear();
        }
        mUndoRedoManager.registerAction((OnUndoRedoListener) mTargetView);
        mUndoRedoManager.endRegisterAction();

        // Null marks that no batch is open, so the next operate call opens its own.
        mBatchOperation = null;
    }

    /**
     * Returns the open batch, or a fresh list that is not tied to any batch when none is open.
     */
    private ArrayList<Operation> getOperation() {
        return ((mBatchOperation == null) ? new ArrayList<Operation>() : mBatchOperation);
    }

    public void setTouchManager(TouchManager manager) {
        mTouchManager = manager;
    }

    public void setCurrentMemoInfo(int fontSize, int width) {
        mMemoFontSize = fontSize;
        mMemoWidth = width;
    }

    public void setUndoRedoManager(UndoRedoManager uRManager) {
        mUndoRedoManager = uRManager;
    }

    public void setPasteStatus(boolean isPaste, boolean isLast) {
        mIsPasteOperate = isPaste;
        mIsLastPaste = isLast;
    }

    /**
     * MAX_VALUE for both indexes means no explicit position, so an add goes right after the
     * focused child (see setRelatedView).
     */
    public void operate(int type, View view) {
        operate(type, view, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Builds the steps, runs them at once, then records them. If a caller has already opened a
     * batch, the steps join it and that caller must close it. Otherwise this call opens and closes
     * its own batch, so one request becomes one undo unit.
     */
    public void operate(int type, View view, int from, int to) {
        boolean isUserOperation = (mBatchOperation == null);
        if (isUserOperation) {
            beginBatchOperation();
        }

        ArrayList<Operation> operations;
        switch (type) {
            case ADD_VIEW:
                operations = buildAddOperation(view, to);
                runOperations(operations);
                break;
            case REMOVE_VIEW:
                operations = buildRemoveOperation(view);
                runOperations(operations);
                break;
            case MOVE_VIEW:
                // A move runs its removal before it builds the add, so the add sees the layout
                // without the moved view.
                operations = buildAndRunMoveOperation(view, from, to);
                break;
            default:
                return;
        }

        if (mBatchOperation != null) {
            mBatchOperation.addAll(operations);
        }

        if (isUserOperation) {
            endBatchOperation();
        }
    }

    /**
     * Builds and runs the removal of v, then builds and runs its re-insertion at to, and returns
     * both lists joined.
     */
    private ArrayList<Operation> buildAndRunMoveOperation(View v, int from, int to) {
        ArrayList<Operation> operations = buildRemoveOperation(v);

        // check if there is need to adjust TO index
        if (from < to) {
            Log.d(LOG_TAG, "[buildMoveOperation] from " + from + " to " + to);
            int removeCount = 0;
            for (int i = 0; i < operations.size(); i++) {
                if (operations.get(i).mType == Operation.REMOVE_OPERATION) {
                    removeCount++;
                }
            }
            int adjust = removeCount - 1;
            to -= adjust;
        }
        runOperations(operations);

        ArrayList<Operation> addOperations = buildAddOperation(v, to);
        runOperations(addOperations);

        // Removal steps come first, so undo, which walks backwards, takes the added view out
        // before it re-inserts the removed ones.
        ArrayList<Operation> ops = new ArrayList<Operation>();
        ops.addAll(operations);
        ops.addAll(addOperations);

        return ops;
    }

    /**
     * Scratch state for one add: the insertion index, the neighbors found by setRelatedView,
     * whether placement came from the focused child, and the text split off by prevAddOperation
     * for nextAddOperation to place after the new view.
     */
    private static class AddData {
        int mCurrentIndex = Integer.MAX_VALUE;
        View mCurrentView;
        View mNextView;
        View mPrevView;
        boolean mHasFocus;
        CharSequence mSplitText;
    }

    /**
     * Builds, without running, the steps to insert v at index to. When v's text is merged into a
     * neighbor instead, only cursor steps are returned.
     */
    private ArrayList<Operation> buildAddOperation(View v, int to) {
        ArrayList<Operation> ops = new ArrayList<Operation>();

        int childCnt = mTargetView.getChildCount();
        AddData data = new AddData();
        data.mCurrentView = v;
        data.mSplitText = "";
        data.mCurrentIndex = to;

        // The focused child's caret is recorded first, and since undo walks backwards it is
        // restored last, after the inserted views are gone.
        View editView = mTargetView.getFocusedChild();
        if (editView != null) {
            ops.add(new Operation(Operation.CURSOR_OPERATION, editView));
        }

        // Find neighbor views to check state or set data
        if (prevAddOperation(ops, childCnt, data)) {
            // data.mCurrentIndex may have moved up by one if an empty text view was queued in
            // front of v.
            ops.add(new Operation(Operation.ADD_OPERATION, v, data.mCurrentIndex));
            View nextFocus = (View) nextAddOperation(ops, data);
            if (nextFocus != null) {
                if (mTouchManager != null && mTouchManager.getMode() == TouchManager.Mode.EDITOR) {
                    nextFocus.requestFocus();
                    Log.d(LOG_TAG, "[buildAddOperation] next view requestFocus");
                }
            }
        }

        return ops;
    }

    /**
     * Decides from the neighbors whether v is merged away (returns false) or added (returns true),
     * queuing extra steps as needed. Neighbor text is edited here, after saveState, not when the
     * steps later run.
     */
    private boolean prevAddOperation(ArrayList<Operation> ops, int cnt, AddData data) {
        setRelatedView(cnt, data);
        // With no previous view, an object that isn't text-type gets an empty text view queued
        // before it, and the index moves past that view.
        if (data.mPrevView == null) {
            if (QTextUtils.isTextType((QView) data.mCurrentView) != true) {
                Log.d(LOG_TAG, "[prevAddOperation] 0. prev NULL, curr NotTextObj = create new text");
                View v = createNewTextView("");
                ops.add(new Operation(Operation.ADD_OPERATION, v, data.mCurrentIndex));
                data.mCurrentIndex++;
            }
            return true;
        }

        if (((QView) data.mCurrentView).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
            if (((QView) data.mPrevView).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT
                    || (((QView) data.mPrevView).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX && mIsPasteOperate)) {
                Log.d(LOG_TAG, "[prevAddOperation] 1. prev TEXT or (CHECKBOX & paste), curr TEXT = append to prev ");
                QTextView prev = (QTextView) data.mPrevView;
                // The length before the merge is where the merged-in text will begin.
                int index = prev.getText().length();
                // The offset is 0 when prev is empty or when pasting, and 1 otherwise. It becomes
                // the last getMergedText argument, so typing into a non-empty prev merges with
                // true, while a paste merges with false.
                int offset = ((prev.getQEditText().length() == 0) || mIsPasteOperate) ? 0 : 1;
                prev.saveState();
                CharSequence mergedText = QTextUtils.getMergedText(prev.getText(),
                        ((QTextView) data.mCurrentView).getText(), (offset == 1) ? true : false);
                prev.getQEditText().setText(mergedText);
                // The last piece of a paste leaves the caret where its text begins in prev;
                // otherwise the caret goes to the end of the merged text.
                if (mIsPasteOperate && mIsLastPaste) {
                    prev.getQEditText().setSelection(index);
                } else {
                    prev.getQEditText().setSelection(prev.getText().length());
                }
                // Created after setSelection, so the step holds the new caret.
                ops.add(new Operation(Operation.CURSOR_OPERATION, prev));
                return false; // Append done
            } else if (data.mNextView != null
                    && ((QView) data.mNextView).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                // This branch runs when prev is neither text nor a checkbox being pasted onto. v's
                // text is put in front of next, with the caret at the end of v's own part; for
                // example, v "ab" before next "cd" leaves the caret at 2.
                QTextView next = (QTextView) data.mNextView;
                Log.d(LOG_TAG, "[prevAddOperation] 2. curr TEXT, next TEXT = append to next");
                next.saveState();
                CharSequence mergedText = QTextUtils.getMergedText(
                         ((QTextView) data.mCurrentView).getText(), next.getText(), true);
                next.getQEditText().setText(mergedText);
                next.getQEditText().setSelection(((QTextView) data.mCurrentView).getText().length());
                ops.add(new Operation(Operation.CURSOR_OPERATION, next));
                return false; // Append done
            }
        } else if (QTextUtils.isTextType((QView) data.mCurrentView) != true) {
            // For an object that isn't text-type after plain text, prev is split only if it was
            // chosen as the focused child, is non-empty and has its caret within it. Otherwise
            // this falls through to a direct add.
            if (((QView) data.mPrevView).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                Log.d(LOG_TAG, "[prevAddOperation] 3. prev TEXT, curr NotTextObj = check focus");
                QTextView prev = (QTextView) data.mPrevView;
                int cursor = prev.getCurrentCursor();
                int length = prev.getText().length();
                if (data.mHasFocus && length > 0 && cursor <= length) {
                    Log.d(LOG_TAG, "[prevAddOperation] 3. split, cursor operation = save split text");
                    // For example, "hello world" with the caret at 5 leaves prev as "hello" and
                    // mSplitText as " world", which nextAddOperation places after v.
                    data.mSplitText = prev.getText().subSequence(cursor, length);
                    prev.saveState();
                    prev.getQEditText().setText(prev.getText().subSequence(0, cursor));
                    prev.getQEditText().setSelection(cursor);
                    ops.add(new Operation(Operation.CURSOR_OPERATION, prev));
                    return true;
                }
            } else if (QTextUtils.isTextType((QView) data.mPrevView) != true) {
                // When prev is also an object that isn't text-type, an empty text view is queued
                // between them and v moves up one index.
                Log.d(LOG_TAG, "[prevAddOperation] 4. prev NotTextObj, curr NotTextObj = create new text");
                View v = createNewTextView("");
                ops.add(new Operation(Operation.ADD_OPERATION, v, data.mCurrentIndex));
                data.mCurrentIndex++;
                return true;
            }
        }

        // Also reached when v is a text type other than plain text, or when v is text with no text
        // view on either side to merge into.
        Log.d(LOG_TAG, "[prevAddOperation] 5. direct Add");
        return true;
    }

    /**
     * Fills the index, prev, next and focus flag in data from the current children; cnt is the
     * child count taken before this add changes anything.
     */
    private void setRelatedView(int cnt, AddData data) {
        View prev = null;
        boolean focus = false;

        // With no explicit index, v goes right after the focused child, which becomes prev with
        // focus set. With no focused child, the index stays MAX_VALUE for now.
        if (data.mCurrentIndex == Integer.MAX_VALUE) {
            View edit = mTargetView.getFocusedChild();
            if (edit != null) {
                data.mCurrentIndex = mTargetView.indexOfChild(edit) + 1;
            }
            focus = true;
            prev = edit;
        } else if (data.mCurrentIndex > 0 && data.mCurrentIndex <= cnt) {
            // An explicit index from 1 to cnt takes the child before it as prev; index 0 has no
            // prev and stays at the top.
            prev = mTargetView.getChildAt(data.mCurrentIndex - 1);
        }

        /* When touch on a empty area after memo, add a child to last position, not on left-top.
         * So last child shall be included */
        if (prev == null && data.mCurrentIndex != 0) {
            // A scanned prev isn't focused, so no split follows. The loop stops at the first child
            // whose bottom lies strictly inside the visible rect; if none does, prev ends as the
            // last child.
            focus = false;
            Rect visibleArea = new Rect();
            mTargetView.getLocalVisibleRect(visibleArea);
            for (int i = 0; i < cnt; i++) {
                prev = mTargetView.getChildAt(i);
                if (prev.getBottom() > visibleArea.top && prev.getBottom() < visibleArea.bottom) {
                    break;
                }
            }

            // Only an unplaced add takes its index from the scanned child; an explicit index is
            // kept as given.
            if (prev != null && data.mCurrentIndex == Integer.MAX_VALUE) {
                data.mCurrentIndex = mTargetView.indexOfChild(prev) + 1;
            }
        }

        // If the add is still unplaced (for example, the container is empty), it is appended at
        // the end.
        if (data.mCurrentIndex == Integer.MAX_VALUE) {
            data.mCurrentIndex = mTargetView.getChildCount();
        }

        // next is the child after prev, or null when prev is the last child.
        if (prev != null) {
            int idx = mTargetView.indexOfChild(prev);
            if (idx + 1 < cnt) {
                data.mNextView = mTargetView.getChildAt(idx + 1);
            }
        }

        data.mPrevView = prev;
        data.mHasFocus = focus;
    }

    /**
     * Queues the text view that follows an object that isn't text-type, or puts the split text in
     * front of the next text view. Returns the view that should take focus, or null.
     */
    private QView nextAddOperation(ArrayList<Operation> ops, AddData data) {
        View view = null;

        int type = ((QView) data.mCurrentView).getQViewType();
        // An object that isn't text-type and has nothing after it gets a new text view right after
        // it, holding the split text, which may be empty.
        if (data.mNextView == null && QTextUtils.isTextType(type) != true) {
            Log.d(LOG_TAG, "[nextAddOperation] curr NotTextObj, next NULL = create new text");
            view = createNewTextView(data.mSplitText);
            Operation op = new Operation(Operation.ADD_OPERATION, view, (data.mCurrentIndex + 1));
            // Caret and focus are set by hand because the new view isn't focused when the step is
            // built; replay focuses it with the caret at 0.
            op.mCursor = 0;
            op.mHasFocus = true;
            ops.add(op);
        } else if (data.mNextView != null) {
            // Same as above when the view after the object isn't plain text.
            if (((QView) data.mNextView).getQViewType() != DataConstant.MemoObject.OBJECT_TYPE_TEXT
                    && QTextUtils.isTextType(type) != true) {
                Log.d(LOG_TAG, "[nextAddOperation] curr NotTextObj, next NotText = create new view, save split text");
                view = createNewTextView(data.mSplitText);
                Operation op = new Operation(Operation.ADD_OPERATION, view, (data.mCurrentIndex + 1));
                op.mCursor = 0;
                op.mHasFocus = true;
                ops.add(op);
            } else if (data.mSplitText.length() > 0) {
                Log.d(LOG_TAG, "[nextAddOperation] curr TextObj, next TEXT, has split text = append to next");
                view = data.mNextView;
                QTextView qv = ((QTextView) view);
                qv.saveState();
                CharSequence mergedText = QTextUtils.getMergedText(data.mSplitText, qv.getText(), true);
                qv.getQEditText().setText(mergedText);
                qv.getQEditText().setSelection(0);
                ops.add(new Operation(Operation.CURSOR_OPERATION, qv));
            }
        }

        return (QView) view;
    }

    /**
     * New text views get the memo's font size and width and share the touch and undo managers. The
     * initial text is set while blockingUndoPush is on, and the flag is off again before the view
     * is returned.
     */
    private View createNewTextView(CharSequence text) {
        QTextView editView = new QTextView(mTargetView.getContext(),
                mMemoFontSize, mMemoWidth, mTouchManager, mUndoRedoManager);
        editView.blockingUndoPush(true);
        editView.getQEditText().setText(text);
        editView.blockingUndoPush(false);

        return editView;
    }

    /**
     * Builds, without running, the steps to remove v. When the views on both sides are plain text,
     * they are merged into the one before.
     */
    private ArrayList<Operation> buildRemoveOperation(View v) {
        ArrayList<Operation> ops = new ArrayList<Operation>();
        int index = mTargetView.indexOfChild(v);

        boolean hasMerge = false;
        int prevIdx = index - 1;
        int nextIdx = index + 1;

        View prev = null, next = null;
        // A merge needs both neighbors, so for the first or last child prev and next stay null and
        // no focus step is added below either.
        if (prevIdx > -1 && nextIdx < mTargetView.getChildCount()) {
            prev = mTargetView.getChildAt(prevIdx);
            next = mTargetView.getChildAt(nextIdx);

            QTextView prevTextView = null, nextTextView = null;
            if (((QView) prev).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                prevTextView = (QTextView) prev;
            }
            if (((QView) next).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                nextTextView = (QTextView) next;
            }

            // For example, with ["a", image, "b"], removing the image merges "a" and "b" into
            // prev, removes "b" at index 2, then removes the image at 1.
            if (prevTextView != null && nextTextView != null) {
                prevTextView.saveState();

                // The caret is read before setText, so it stays where the user had it in prev.
                int cursor = prevTextView.getCurrentCursor();

                CharSequence mergedText = QTextUtils.getMergedText(
                        prevTextView.getText(), nextTextView.getText(), true);
                prevTextView.getQEditText().setText(mergedText);
                prevTextView.getQEditText().setSelection(cursor);

                ops.add(new Operation(Operation.CURSOR_OPERATION, prevTextView));
                // next is removed before v; its index is higher, so v's recorded index stays
                // valid, and undo re-adds v first, then next after it.
                ops.add(new Operation(Operation.REMOVE_OPERATION, nextTextView, nextIdx));
                hasMerge = true;
                Log.d(LOG_TAG, "[buildRemoveOperation] merged prev, next Text");
            }
        }

        // If hasMerge is true, don't process cursor of focused item
        // because it is old item and removed
        if (hasMerge != true && v.hasFocus()) {
            Log.d(LOG_TAG, "[buildRemoveOperation] view has focus");
            // Focus goes to the view before the removed one, or to the one after if there is none
            // before.
            if (prev != null) {
                Log.d(LOG_TAG, "[buildRemoveOperation] set PREV focus");
                ops.add(new Operation(Operation.CURSOR_OPERATION, prev));
            } else if (next != null) {
                Log.d(LOG_TAG, "[buildRemoveOperation] set NEXT focus");
                ops.add(new Operation(Operation.CURSOR_OPERATION, next));
            }
        }

        // Recorded with its index, so undo can put v back in the same place.
        ops.add(new Operation(Operation.REMOVE_OPERATION, v, index));

        return ops;
    }

    /**
     * Pops the latest batch, reverts it and moves it to the redo stack, returning its steps, or
     * null when there is nothing to undo. The listener runs after the views change but before the
     * batch is moved.
     */
    public ArrayList<Operation> undo() {
        if (mUndoStack.empty()) {
            Log.w(LOG_TAG, "Undo Stack is empty");
            return null;
        }

        ArrayList<Operation> lastOps = mUndoStack.pop();
        undoOperation(lastOps);
        if (mOperationListener != null) {
            mOperationListener.onFinishUndoRedo();
        }
        mRedoStack.push(lastOps);

        mTargetView.invalidate(); // Whole layout is necessary to invalidate
        return lastOps;
    }

    /**
     * Mirror of undo: the popped batch is re-run forwards and moved back onto the undo stack.
     */
    public ArrayList<Operation> redo() {
        if (mRedoStack.empty()) {
            Log.w(LOG_TAG, "Redo Stack is empty");
            return null;
        }

        ArrayList<Operation> nextOps = mRedoStack.pop();
        runOperations(nextOps);
        if (mOperationListener != null) {
            mOperationListener.onFinishUndoRedo();
        }
        mUndoStack.push(nextOps);

        mTargetView.invalidate(); // Whole layout is necessary to invalidate
        return nextOps;
    }

    /**
     * Applies steps in list order. Only removals lower startViewIndex, so a batch of adds alone
     * marks no child dirty.
     */
    public void runOperations(ArrayList<Operation> operations) {
        int startViewIndex = Integer.MAX_VALUE;

        for (int j = 0; j < operations.size(); j++) {
            Operation op = operations.get(j);

            switch (op.mType) {
                case Operation.ADD_OPERATION:
                    onAddOperation(op);
                    break;
                case Operation.REMOVE_OPERATION:
                    onRemoveOperation(op);
                    if (startViewIndex > op.mIdx) {
                        startViewIndex = op.mIdx;
                    }
                    break;
                case Operation.CURSOR_OPERATION:
                    onCursorOperation(op);
                    break;
            }
        }

        onPostOperations(startViewIndex);
    }

    /**
     * Inverse of runOperations: an add is undone by removing its view, and a removal by re-adding
     * the view at its recorded index. Cursor steps replay as recorded, and the undone adds set
     * startViewIndex.
     */
    public void undoOperation(ArrayList<Operation> operations) {
        int startViewIndex = Integer.MAX_VALUE;

        // Operations are reverted in reverse order
        for (int i = operations.size() - 1; i >= 0; i--) {
            Operation op = operations.get(i);
            switch (op.mType) {
                case Operation.ADD_OPERATION:
                    onRemoveOperation(op);
                    if (startViewIndex > op.mIdx) {
                        startViewIndex = op.mIdx;
                    }
                    break;
                case Operation.REMOVE_OPERATION:
                    onAddOperation(op);
                    break;
                case Operation.CURSOR_OPERATION:
                    onCursorOperation(op);
                    break;
            }
        }

        onPostOperations(startViewIndex);
    }

    // Dirty bit sets because indexes may be changed by operations
    private void onPostOperations(int startViewIndex) {
        // Tags every child from the lowest removed index to the end. For example, a removal at 2
        // that leaves 4 children tags children 2 and 3. Math.max keeps a negative recorded index
        // from being used.
        int cnt = mTargetView.getChildCount();
        if (startViewIndex < Integer.MAX_VALUE && cnt > 0) {
            for (int i = Math.max(startViewIndex, 0); i < cnt; i++) {
                View v = mTargetView.getChildAt(i);
                v.setTag(R.id.TAG_DIRTY_BIT, Boolean.valueOf(true));
            }
        }
    }

    /**
     * A null view is ignored. Focus is taken only in EDITOR mode, but the caret is set in any
     * mode.
     */
    private void onAddOperation(Operation op) {
        if (op.mView == null) {
            return;
        }

        mTargetView.addView(op.mView, op.mIdx);
        if (op.mHasFocus) {
            if (mTouchManager != null
                    && mTouchManager.getMode() == TouchManager.Mode.EDITOR) {
                op.mView.requestFocus();
                Log.d(LOG_TAG, "[onAddOperation] requestFocus");
            }
        }

        if (op.mView instanceof QTextView && op.mCursor >= 0) {
            int cursor = op.mCursor;
            int length = ((QTextView) op.mView).getText().length();
            // The caret is clamped because the text may be shorter than when it was recorded; for
            // example, caret 10 in a 4-character text becomes 4.
            if (length <= cursor) {
                cursor = length;
            } else if (cursor < 0) {
                cursor = 0;
            }
            Log.d(LOG_TAG, "[onAddOperation] cursor " + cursor);
            ((QTextView) op.mView).getQEditText().setSelection(cursor);
        }
    }

    /**
     * Removes the view by reference, so the recorded index isn't used here.
     */
    private void onRemoveOperation(Operation op) {
        if (op.mView == null) {
            return;
        }

        mTargetView.removeView(op.mView);
    }

    /**
     * Restores focus and the recorded caret, but only for text views that have a caret recorded
     * and only in EDITOR mode; otherwise nothing happens.
     */
    public void onCursorOperation(Operation op) {
        if (op.mView == null) {
            return;
        }

        Log.d(LOG_TAG, "[onCursorOperation]");
        if (op.mView instanceof QTextView && op.mCursor >= 0) {
            if (mTouchManager != null
                    && mTouchManager.getMode() == TouchManager.Mode.EDITOR) {
                Log.d(LOG_TAG, "[onCursorOperation] request Focus " + op.mCursor);
                op.mView.requestFocus();
                int cursor = op.mCursor;
                int length = ((QTextView) op.mView).getText().length();
                // Clamped as in onAddOperation, since the text may have changed since the caret
                // was recorded.
                if (length <= cursor) {
                    cursor = length;
                } else if (cursor < 0) {
                    cursor = 0;
                }
                ((QTextView) op.mView).getQEditText().setSelection(cursor);
            }
        }
    }
}
