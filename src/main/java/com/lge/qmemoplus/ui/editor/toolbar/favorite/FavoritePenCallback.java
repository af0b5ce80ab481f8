/*
 * Lets the favorite pen layout report a preview tap to its owner.
 */
package com.lge.qmemoplus.ui.editor.toolbar.favorite;

public interface FavoritePenCallback {

    /**
     * click button
     */
    void onClickPreview();
}
