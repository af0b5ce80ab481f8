/*
 * Keeps bounded undo and redo stacks of action groups. Outside a begin/end block, each registered
 * action is pushed as its own group; inside a block, actions collect into one group that is pushed
 * at the end. undo pops a group, calls onUndo from last to first and moves it to redo; redo
 * replays it from first to last and moves it back. A new group clears redo, and every stack change
 * notifies the push listener.
 */
package com.lge.qmemoplus.ui.editor.undo;

import com.lge.qmemoplus.ui.editor.pen.IPen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * @desc undo 및 redo를 위한 operation을 관리한다.
 */
public class UndoRedoManager {
    /**
     * Only the undo stack is trimmed, but undo plus redo never exceed this count, because each
     * push clears redo and undo and redo only move groups between the stacks.
     */
    public static final int MAX_STACK_SIZE = 20;
    public int mClearAllCount = 0;
    /**
     * Non-null only while a begin/end block is open; it is the group being collected.
     */
    private ArrayList<OnUndoRedoListener> mUndoRedoListener;
    private boolean mEditStarted = false;

    public boolean isEditStarted() {
        return mEditStarted;
    }

    public void setEditStarted(boolean editStarted) {
        mEditStarted = editStarted;
    }

    // begin, end 사이에서 여러 번의 registerAction이 이루어질 때
    // 하나의 undo 단위로 묶기 위해 사용한다.
    public void beginRegisterAction() {
        if (mUndoRedoListener == null) {
            mUndoRedoListener = new ArrayList<OnUndoRedoListener>();
        }
    }

    public void endRegisterAction() {
        if (mUndoRedoListener != null) {
            // An empty group is still pushed if nothing was registered in between, and it takes
            // one undo step with no callbacks.
            registerAction(mUndoRedoListener);
        }
        mUndoRedoListener = null;
    }

    private ArrayList<OnUndoRedoListener> getUndoRedoListener() {
        if (mUndoRedoListener != null) {
            return mUndoRedoListener;
        } else {
            return new ArrayList<OnUndoRedoListener>();
        }
    }

    /*
     * Notified whenever the undo/redo stacks change.
     */
    public interface OnUndoRedoPushListener {
        void onUndoRedoPush();
    }

    private OnUndoRedoPushListener mOnUndoRedoPushListener;

    public void setOnUndoRedoPushListener(OnUndoRedoPushListener listener) {
        mOnUndoRedoPushListener = listener;
    }

    /**
     * Registers an action; it is grouped while a begin/end block is open.
     */
    public void registerAction(OnUndoRedoListener o) {
        // Set even when o is null.
        mEditStarted = true;
        if (o == null) {
            return;
        }
        ArrayList<OnUndoRedoListener> onUndoRedoListeners = getUndoRedoListener();
        onUndoRedoListeners.add(o);
        // Inside an open block, the action waits in the group until endRegisterAction.
        if (mUndoRedoListener != null) {
            return;
        }
        registerAction(onUndoRedoListeners);
    }

    /***
     * @brief
     * pushes a group of actions onto the undo stack.
     * @param o
     */
    private void registerAction(ArrayList<OnUndoRedoListener> o) {
        mRedoStack.clear();
        mUndoStack.push(o);
        // With 20 groups stored, pushing another gives 21, so the oldest group at index 0 is
        // dropped.
        if (mUndoStack.size() > MAX_STACK_SIZE) {
            mUndoStack.removeElementAt(0);
        }
        if (mOnUndoRedoPushListener != null) {
            mOnUndoRedoPushListener.onUndoRedoPush();
        }
    }

    /** it has undo, redo history stack. **/
    private Stack<ArrayList<OnUndoRedoListener>> mUndoStack = new Stack<ArrayList<OnUndoRedoListener>>();
    private Stack<ArrayList<OnUndoRedoListener>> mRedoStack = new Stack<ArrayList<OnUndoRedoListener>>();

    /**
     * @brief
     * methods for undo,redo
     */
    public void undo() {
        if (mUndoStack.empty()) {
            return;
        }

        ArrayList<OnUndoRedoListener> list = mUndoStack.pop();
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).onUndo();
        }
        mRedoStack.push(list);
        if (mOnUndoRedoPushListener != null) {
            mOnUndoRedoPushListener.onUndoRedoPush();
        }
    }

    public void redo() {
        if (mRedoStack.empty()) {
            return;
        }

        ArrayList<OnUndoRedoListener> list = mRedoStack.pop();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onRedo();
        }
        mUndoStack.push(list);
        if (mOnUndoRedoPushListener != null) {
            mOnUndoRedoPushListener.onUndoRedoPush();
        }
    }

    public int getUndoHistorySize() {
        return mUndoStack.size();
    }

    public int getRedoHistorySize() {
        return mRedoStack.size();
    }

    public void clear() {
        mUndoStack.clear();
        mRedoStack.clear();
        if (mOnUndoRedoPushListener != null) {
            mOnUndoRedoPushListener.onUndoRedoPush();
        }
    }

    public void clearRedo() {
        mRedoStack.clear();
        if (mOnUndoRedoPushListener != null) {
            mOnUndoRedoPushListener.onUndoRedoPush();
        }
    }

    // Drawing Clear
    public void drawClear(IPen pen) {
        ArrayList<OnUndoRedoListener> list;
        OnUndoRedoListener undo;
        for (Iterator<ArrayList<OnUndoRedoListener>> it = mUndoStack.iterator(); it.hasNext(); ) {
            list = it.next();
            for (int i = 0; i < list.size(); i++) {
                undo = list.get(i);
                if (undo instanceof DrawUndoRedoListener) {
                    if (((DrawUndoRedoListener) undo).getDrawOperationManager()
                            .clearOperation(pen)) {
                        // Removing through the iterator keeps the walk over the Stack valid;
                        // calling mUndoStack.remove here would throw
                        // ConcurrentModificationException on the next step.
                        it.remove();
                        mRedoStack.clear();
                        // The group is gone, so scanning its remaining actions stops and the walk
                        // moves on to the next group.
                        break;
                    }
                }
            }
        }
        if (mOnUndoRedoPushListener != null) {
            mOnUndoRedoPushListener.onUndoRedoPush();
        }
    }
}
