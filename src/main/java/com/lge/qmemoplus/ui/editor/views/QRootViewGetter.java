package com.lge.qmemoplus.ui.editor.views;

import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Root ViewGroup Getter.
 */
public interface QRootViewGetter {

    /**
     * get main root view group
     * @return {@link RelativeLayout}
     */
    RelativeLayout getQMainRootLayout();

    /**
     * get vertical scroll view
     * @return {@link ScrollView}
     */
    ScrollView getQVerticalScrollView();

}
