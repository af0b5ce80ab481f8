/*
 * Toolbar that, whenever a LinearLayout child is added, watches that layout for a child with the
 * menu_button id. It sets that child's width from new_actionbar_menu_width.
 */
package com.lge.qmemoplus.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.lge.qmemoplus.R;

public class MyToolbar extends Toolbar {

    public MyToolbar(Context context) {
        super(context);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        // Installing the listener replaces any hierarchy listener the LinearLayout already had.
        // Only views added to it afterwards are seen.
        if (child instanceof LinearLayout) {
            ((LinearLayout) child).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child.getId() == R.id.menu_button) {
                        Log.d("MyToolbar", "menu button is added");
                        if (child.getLayoutParams() != null) {
                            // Changes the existing layout params in place. A button without params
                            // is left at its own width.
                            child.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.new_actionbar_menu_width);
                        }
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
        }
        super.onViewAdded(child);
    }
}
