package com.lge.qmemoplus.common;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;

/**
 * Base of the app's plain screens (settings, help, notices): the window background follows the
 * theme's background colour, so every such screen shows the same background under any theme.
 * Subclasses may set their content view before or after calling super.onCreate.
 */
public class BackgroundThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyBackgroundTheme();
    }

    private void applyBackgroundTheme() {
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        try {
            if (a.hasValue(0)) {
                getWindow().getDecorView().setBackgroundColor(a.getColor(0, 0));
            }
        } finally {
            a.recycle();
        }
    }
}
