/*
 * A vertical guide-text container that inflates its own layout and tries to give the text a bold
 * typeface loaded from a system font file. The first touch anywhere on the view hides the guide
 * text, and the touch is still handed to normal LinearLayout handling.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;

public class ScratchGuideTextView extends LinearLayout {
    private static final String TAG = ScratchGuideTextView.class.getSimpleName();
    private TextView mGuideText;

    public ScratchGuideTextView(Context context) {
        super(context);
        init(context);
    }

    public ScratchGuideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScratchGuideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_scratch_guide_text_view, this);
        mGuideText = (TextView) findViewById(R.id.guide_text_view);
        // Typeface.createFromFile throws a RuntimeException when the font file cannot be read, so
        // the catch keeps the default typeface and the view stays usable.
        try {
            Typeface tf = Typeface.createFromFile("/system/fonts/HYFriend_Bold.ttf");
            mGuideText.setTypeface(tf);
        } catch (RuntimeException e) {
            Log.d(TAG, "[init] typeface runtime exception " + e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The text is only hidden, never shown again here, so the guide disappears for good after
        // the first touch unless other code makes it visible.
        if (mGuideText.getVisibility() == VISIBLE) {
            mGuideText.setVisibility(GONE);
        }
        return super.onTouchEvent(ev);
    }
}
