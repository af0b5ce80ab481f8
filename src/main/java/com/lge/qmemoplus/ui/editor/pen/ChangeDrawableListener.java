package com.lge.qmemoplus.ui.editor.pen;

/**
 * Told by a page (IPage) when its image has been loaded or redrawn, and when it has been written
 * to its file.
 */
public interface ChangeDrawableListener {
    /**
     * The page's drawable changed, for example after its image arrived from the image loader.
     */
    void onChanged(IPage page);

    /**
     * The page's bitmap was saved to its file and let go.
     */
    void onPageSaved(IPage page);
}
