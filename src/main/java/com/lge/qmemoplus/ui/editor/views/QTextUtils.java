/*
 * Static helpers for the memo editor's text objects, which are QTextView children of a root
 * ViewGroup. Text and checkbox objects both count as text. The helpers trim underline spans on the
 * focused text child, add an empty trailing text view, scale font sizes, measure whitespace-free
 * length, merge two texts, and find the start and end of the cursor's line. All of them act on the
 * views or strings passed in and keep no state.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QEditText;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.media.StringUtils;

public class QTextUtils {

    public static void removeUnderlineSpanAlignWithToolbar(Context context, ViewGroup root) {
        // Walks children from last to first and handles every focused QView of a text type. The
        // cast to QTextView relies on text-type objects being QTextView instances.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            if ((child instanceof QView) && child.hasFocus()) {
                QView qView = (QView) child;
                if (isTextType(qView)) {
                    QTextView qTextView = (QTextView) qView;
                    QEditText editText = qTextView.getQEditText();
                    Spannable spannable = editText.getText();
                    // Looks at underline spans overlapping the selection and removes only the last
                    // one returned. The span must be non-empty, and the toolbar's underline button
                    // must be unselected.
                    UnderlineSpan[] underlineSpans = spannable.getSpans(editText.getSelectionStart(), editText.getSelectionEnd(), UnderlineSpan.class);
                    if (underlineSpans.length > 0) {
                        if (spannable.getSpanStart(underlineSpans[underlineSpans.length - 1]) != spannable.getSpanEnd(underlineSpans[underlineSpans.length - 1])
                                && !editText.getTextToolbar().getUnderlineButton().isSelected()) {
                            // do not remove underline if selected text underline presented
                            spannable.removeSpan(underlineSpans[underlineSpans.length - 1]);
                        }
                    }
                }
            }
        }
    }

    public static boolean isTextType(QView qView) {
        return (qView == null) ? false : isTextType(qView.getQViewType());
    }

    /**
     * Checkbox objects count as text, so every helper here treats them like plain text objects.
     */
    public static boolean isTextType(int qViewType) {
        return qViewType == DataConstant.MemoObject.OBJECT_TYPE_TEXT ||
                qViewType == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX;
    }

    public static int getLengthUnicodeWhiteSpaceRemoved(String text) {
        String regExp = StringUtils.getWhiteSpaceRegularExpression();
        // Strips matches of StringUtils' whitespace pattern, then trim() drops any leading or
        // trailing characters up to U+0020. A null text throws here.
        String tmp = text.replaceAll(regExp, "").trim();
        // if text contains unicode, length counts surrogate pair as 2 characters.
        // length using text.codePointCount() count as 1 character.
        // so we use String.length()
        return tmp.length();
    }

    /**
     * Appends an empty QTextView to the root unless the given child is already a text view.
     */
    public static void addEmptyTextView(Context context, ViewGroup root,
            View child, int width, int currentPosition, TouchManager touchManager, UndoRedoManager undoRedoManager) {
        if (child == null) {
            return;
        }
        // A non-null child must be a QView or the cast fails. The new view goes at the end of
        // root.
        if (!isTextType((QView)child)) {
            QTextView qTextView = new QTextView(context, width, currentPosition, touchManager, undoRedoManager);
            root.addView(qTextView);
        }
    }

    public static void scaleFontSize(Context context, ViewGroup root, float scale) {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child instanceof QTextView) {
                QTextView textView = (QTextView) child;
                EditText editText = textView.getQEditText();
                // Multiplies the current pixel size, so repeated calls compound: 40 px scaled by
                // 1.5 twice becomes 60, then 90.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize() * scale);

                // Only in landscape, the EditText height is remeasured and the container is given
                // the same height.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    LinearLayout.LayoutParams editTextLp = (LinearLayout.LayoutParams) editText.getLayoutParams();
                    editTextLp.height = textView.measureTextHeight(editTextLp);
                    editText.setLayoutParams(editTextLp);

                    lp.height = editTextLp.height;
                    child.setLayoutParams(lp);
                }
                child.invalidate();
            }
        }

    }

    /**
     * Builds first, then a line break when isMoveCursor is true and first is non-null, then
     * second. Spans are copied with the text. For example, "ab" and "cd" with isMoveCursor give
     * "ab\ncd". Null parts are skipped, and two nulls give an empty builder.
     */
    public static SpannableStringBuilder getMergedText(CharSequence first, CharSequence second, boolean isMoveCursor) {
        SpannableStringBuilder dstString = new SpannableStringBuilder();
        SpannableStringBuilder mergeString = new SpannableStringBuilder();
        SpannableStringBuilder srcString = new SpannableStringBuilder();

        if (first != null) srcString.append(first);
        if (second != null) mergeString.append(second);

        if (first != null) {
            dstString.append(first);

            if (isMoveCursor) {
                SpannableStringBuilder lineBreakString = new SpannableStringBuilder();
                lineBreakString.append("\n");
                dstString.append(lineBreakString);
            }
        }

        if (second != null) {
            dstString.append(mergeString);
        }

        return dstString;
    }

    /**
     * Takes the text up to the selection start and returns the index after its last line break.
     * For "ab\ncd" with the cursor at 4 that is 3; with no line break it is 0.
     */
    public static int getCursorLineStartPosition(QTextView qTextView) {
        int cursorPos = qTextView.getQEditText().getSelectionStart();
        String textToCursor = qTextView.getText().toString().substring(0, cursorPos);
        int cursorStartPos = textToCursor.lastIndexOf('\n') + 1;

        return (cursorStartPos > qTextView.getQEditText().length()) ? qTextView.getQEditText().length() : cursorStartPos;
    }

    /**
     * Searches from the selection end for the next line break. For "ab\ncd" with the cursor at 1
     * it returns 2. With no later line break it returns -1, not the text length, so callers must
     * handle -1.
     */
    public static int getCursorLineEndPosition(QTextView qTextView) {
        int cursorPos = qTextView.getQEditText().getSelectionEnd();
        String textToEnd = qTextView.getText().toString().substring(cursorPos, qTextView.getText().toString().length());
        int lineBreakPosition = textToEnd.indexOf('\n');
        return (lineBreakPosition == -1) ? lineBreakPosition : cursorPos + lineBreakPosition;
    }

}
