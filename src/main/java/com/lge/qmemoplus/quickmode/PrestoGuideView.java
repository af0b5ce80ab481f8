/*
 * Layout that inflates a guide text view into itself and hides that text on the first touch. Each
 * constructor goes through the same setup. The setup tries to load a typeface from a system font
 * file and keeps the default font when loading throws. Touch events are still passed to
 * LinearLayout after the text is hidden.
 */
package com.lge.qmemoplus.quickmode;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;

public class PrestoGuideView extends LinearLayout {
    private static final String TAG = PrestoGuideView.class.getSimpleName();

    private TextView mGuideText;


    public PrestoGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGuideView(context);
    }

    public PrestoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGuideView(context);
    }

    public PrestoGuideView(Context context) {
        super(context);
        initGuideView(context);
    }

    private void initGuideView(Context context) {
        View.inflate(context, R.layout.layout_presto_guide_view, this);
        mGuideText = (TextView) findViewById(R.id.prestoGuideText);
        try {
            // createFromFile can throw a RuntimeException when the file is missing or unreadable;
            // the catch logs it and leaves the default typeface.
            Typeface typeface = Typeface.createFromFile("/system/fonts/HYFriend_Bold.ttf");
            mGuideText.setTypeface(typeface);
        } catch (RuntimeException e) {
            Log.d(TAG, "[initGuideView] typeface runtime exception " + e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch hides the guide text, and it stays gone because nothing here shows it again.
        if (mGuideText.getVisibility() == VISIBLE) {
            mGuideText.setVisibility(GONE);
        }
        return super.onTouchEvent(event);
    }

}
