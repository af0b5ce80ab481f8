/*
 * Pen that erases from a list of pens and reports the deleted pens by int key.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.util.SparseArray;

import java.util.List;

public interface IEraser extends IPen {
    boolean erase(List<IPen> lines);

    SparseArray<IPen> getDeletedPens();
}
