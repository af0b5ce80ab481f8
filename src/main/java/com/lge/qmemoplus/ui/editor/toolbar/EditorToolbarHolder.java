/*
 * Builds the editor toolbar view, tablet or normal layout, wires it to the given pen and undo
 * managers, and returns it detached from any parent.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;

public class EditorToolbarHolder {
    public static final String TAG = EditorToolbarHolder.class.getSimpleName();

    public static synchronized EditorToolbar getEditorToolbar(Context appContext, Context context, boolean isTablet, PenManager penManager,
            UndoRedoManager undoRedoManager) {
        EditorToolbar toolbar = null;

        if (isTablet) {
            Log.d(TAG, "[getEditorToolbar] editortoolbar is tablet layout");
            toolbar = new TabletEditorToolbar(appContext, context);
        } else {
            Log.d(TAG, "[getEditorToolbar] editortoolbar is normal layout");
            toolbar = new EditorToolbar(appContext, context);
        }

        toolbar.setManager(penManager, undoRedoManager);
        // If the new view already has a parent, it is detached so the caller can add it elsewhere,
        // since Android rejects adding a view that still has one.
        if (toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }

        return toolbar;
    }

}
