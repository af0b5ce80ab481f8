package com.lge.qmemoplus.utils.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.lge.qmemoplus.ui.editor.pen.IPage;

/**
 * A cached drawing page: the page's bitmap together with the page it belongs to, so the cache
 * can tell which pages it holds (BackgroundView reads the page numbers from the cache snapshot).
 */
public class PageBitmapDrawable extends BitmapDrawable {
    private final IPage mPage;

    public PageBitmapDrawable(Resources res, Bitmap bitmap, IPage page) {
        super(res, bitmap);
        mPage = page;
    }

    public IPage getPage() {
        return mPage;
    }
}
