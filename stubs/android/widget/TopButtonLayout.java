// Stand-in for LG's addition to android.widget: TopButtonLayout, a floating "back to top" button
// that a list shows while it is scrolled away from its first row.
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TopButtonLayout extends FrameLayout {
    private final ImageButton mTopButton;

    public TopButtonLayout(Context context) {
        this(context, null);
    }

    public TopButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopButton = new ImageButton(context);
        mTopButton.setImageResource(android.R.drawable.arrow_up_float);
        mTopButton.setContentDescription("Top");
        addView(mTopButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    public View getTopButton() {
        return mTopButton;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
