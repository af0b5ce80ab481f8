/*
 * Movement method for text views that intercepts taps on clickable spans. A tap inside a span's
 * interior opens a dialog titled with the span's text, and choosing its first item runs the span's
 * own click handler. One shared instance comes from getInstance, and setContext must be given an
 * Activity before a tap so the dialog can be built. Touches outside any span, or on a span's
 * boundary offsets, fall through to the arrow-key behavior.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.TextView;

import com.lge.qmemoplus.R;

import java.lang.ref.WeakReference;

public class QArrowKeyMovementMethod extends ArrowKeyMovementMethod {
    
    /**
     * Lazily created on the first getInstance call and shared by every caller afterwards.
     */
    private static QArrowKeyMovementMethod sInstance;

    /**
     * Held weakly so the shared instance does not keep an Activity alive; it is read when the
     * dialog is built.
     */
    private WeakReference<Context> mContextReference;

    public static QArrowKeyMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new QArrowKeyMovementMethod();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContextReference = new WeakReference<Context>(context);
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // DOWN and UP are both handled so a link tap is consumed for the whole gesture, while only
        // UP opens the dialog.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: with total left padding 10 and
            // scrollX 5, a touch at x=50 becomes x=45.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                // Strict comparison: an offset equal to the span's start or end is passed to the
                // superclass instead.
                if (off < buffer.getSpanEnd(link[0]) && off > buffer.getSpanStart(link[0])) {
                    if (action == MotionEvent.ACTION_UP) {

                        String selectedText = buffer.toString();
                        selectedText = selectedText.substring(
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));

                        showAutoListSelectList(widget, selectedText, link);

                        widget.playSoundEffect(SoundEffectConstants.CLICK);
                    }

                    return true;
                } else {
                    return super.onTouchEvent(widget, buffer, event);
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    private void showAutoListSelectList(final TextView textView, final String title,
            final ClickableSpan[] link) {
        if (mContextReference == null) {
            return;
        }

        Context context = mContextReference.get();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final CharSequence[] items = new CharSequence[] {
                context.getString(R.string.open),
                context.getString(R.string.edit)
        };

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    selectAutoLink(textView, link);
                }
            }
        });

        // The context is cast to Activity, so setContext must have received one; no dialog is
        // shown once that Activity is finishing or destroyed.
        if (!((Activity)context).isFinishing() && !((Activity)context).isDestroyed()) {
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Does nothing for a null or empty array; otherwise only the first span is clicked.
     */
    public void selectAutoLink(final TextView textView, final ClickableSpan[] link) {
        if ((link == null) || (link.length < 1)) {
            return;
        } else {
            link[0].onClick(textView);
        }
    }
}
