/*
 * Renders handwriting strokes into one screen-sized off-screen bitmap and shows it as a drawable
 * placed at the current vertical scroll offset. In quick mode each pen is drawn straight into the
 * bitmap, and undo replays the whole drawing list over an optional snapshot. In normal mode,
 * strokes live in pages kept in a sparse array keyed by offset divided by page height; only the
 * page at that key and the next one are drawn, shifted up by the offset. Callers set the offset
 * with setOffsetY before calling scroll or scrollFinished, and normal mode needs the drawing list,
 * undo manager and image loader set beforehand. Saving pages trims the shared drawing list so that
 * saved strokes leave the undo history.
 */
package com.lge.qmemoplus.ui.editor.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.BitmapPen;
import com.lge.qmemoplus.ui.editor.pen.ChangeDrawableListener;
import com.lge.qmemoplus.ui.editor.pen.IPage;
import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.cache.PageBitmapDrawable;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RemoteViews.RemoteView
public class BackgroundView extends ImageView implements ChangeDrawableListener {

    private static final String TAG = BackgroundView.class.getSimpleName();

    // 현재 위치한 y 스크롤값
    private float mOffsetY = 0;

    // 직전 y 스크롤값 (스크롤 변화 체크용)
    private float mBeforeOffsetY = -1f;

    /**
     * Off-screen buffer that mCanvas draws into and mDrawable wraps for onDraw; its initial height
     * also becomes the page height, so at most two pages overlap it.
     */
    private Bitmap mBitmap;

    private Canvas mCanvas;

    private BitmapDrawable mDrawable;

    /**
     * Pages keyed by page index; dispose sets this to null, which is why the page methods check
     * for null before use.
     */
    private SparseArray<IPage> mPageList = new SparseArray<IPage>();

    // 필기 페이지 높이
    private int mHandwritingPageHeight;

    // 최소모드
    private boolean mIsQuickMode = true;

    /**
     * Snapshot taken by readyUndo, painted as the base image before the strokes are replayed in
     * quick-mode undo.
     */
    private Bitmap mUndoImage;

    /**
     * Set once an empty area has been cleared, so that scrolling across empty pages clears the
     * bitmap only once.
     */
    private boolean mIsCanvasCleaned = false;

    // 드로잉화면의 scroll 과 그려지는 페이지 영역의 변화를 감지
    private boolean mIsScrolled;

    private UndoRedoManager mUndoRedoManager;

    private Paint mCirclePaint;

    /**
     * Its memory cache decides which pages drawUndoForNormalMode rebuilds.
     */
    private ImageLoader mImageLoader;

    // 저장된 List<IPen> 를 저장하기 위한 위치
    private String mCurrentDrawingsPath;

    // 현재 화면에 보이는 페이지들
    private IPage mStartPage, mEndPage;

    // 현재 페이지에 Undo 적용을 위한 List<IPen> 참조
    private List<IPen> mDrawingListRef;

    // 지우개 동작
    private IPen mEraser;

    // sitting size 보정을 위한 값
    private float mScale = 1f;

    // 터치 이벤트 처리 flag
    private boolean mIsTouched = false;

    // 지우개 하이라이트 flag
    private boolean mIsErasingNow = false;

    // 지우개 하이라이트 처리 시 터치 좌표
    private PointF mTouchPoint = new PointF();

    /**
     * When true, onDraw skips the eraser outline circle.
     */
    private boolean mIsScratchMode;

    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The buffer is normally device min size wide and max size tall, and swapped on a desktop
     * display; the chosen height also becomes the page height.
     */
    protected void initView() {
        int width = DeviceInfoUtils.getRealDeviceMinSize(getContext());
        int height = DeviceInfoUtils.getRealDeviceMaxSize(getContext());
        if (DeviceInfoUtils.isDesktopMode() && DeviceInfoUtils.isRunningOnDesktopDisplay(getContext())) {
            width = DeviceInfoUtils.getRealDeviceMaxSize(getContext());
            height = DeviceInfoUtils.getRealDeviceMinSize(getContext());
        } else if (getContext().getDisplay().getDisplayId() == 4) {
            height = DeviceInfoUtils.getRealDeviceMaxSize(getContext().getApplicationContext());
        } else if (DeviceInfoUtils.isPopupWindows(getContext())) {
            // In a popup window the height grows by half, e.g. a max size of 2000 gives a buffer
            // and page height of 3000.
            final float coefficient = 1.5f;
            height = (int) (height * coefficient);
        }

        mHandwritingPageHeight = height;

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mDrawable = new BitmapDrawable(getResources(), mBitmap);
        initEraserCirclePaint();
    }

    /**
     * Changes only the page height used for page keys and boundaries; the bitmap keeps its size.
     */
    public void setHandwritingPageHeight(int height) {
        mHandwritingPageHeight = height;
    }

    public void setUndoRedoManager(UndoRedoManager undoRedoManager) {
        mUndoRedoManager = undoRedoManager;
    }

    public void drawUndo(List<IPen> drawingList) {
        if (mIsQuickMode) {
            drawUndoForQuickMode(drawingList);
        } else {
            drawUndoForNormalMode(drawingList);
        }
    }

    /**
     * Rebuilds only the pages currently held in the image loader's memory cache: each is reloaded,
     * the dirty pens are added back through makePages, and the cache is refreshed. The buffer is
     * then cleared and redrawn from those pages. A cached page number with no entry in mPageList
     * yields null, which every loop skips.
     */
    private void drawUndoForNormalMode(List<IPen> drawingList) {
        List<Integer> pageList = new ArrayList<Integer>();
        // Every cached value must be a PageBitmapDrawable for the cast below to succeed.
        Map<String, BitmapDrawable> imageMap = mImageLoader.getMemCacheSnapshot();
        for (String key : imageMap.keySet()) {
            pageList.add(((PageBitmapDrawable) imageMap.get(key)).getPage().getPageNo());
        }

        List<IPage> pens = new ArrayList<IPage>();
        for (Integer num : pageList) {
            pens.add(mPageList.get(num));
        }

        for (IPage pen : pens) {
            if (pen != null) {
                pen.load();
            }
        }

        makePages(drawingList, pens);

        for (IPage pen : pens) {
            if (pen != null) {
                pen.refreshCache();
            }
        }

        int saveCount = mCanvas.save();
        // The shift makes absolute y = mOffsetY land on buffer row 0; e.g. with offset 2500 and
        // page height 2000, page 1 (which starts at 2000) is drawn at -500.
        mCanvas.translate(0, -mOffsetY);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (IPage pen : pens) {
            if (pen != null) {
                pen.draw(mCanvas);
            }
        }
        mCanvas.restoreToCount(saveCount);

        // The drawable moves with the offset, so the buffer covers the scrolled part of the view.
        mDrawable.setBounds(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);

        pens.clear();
        this.invalidate(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
    }

    /**
     * A pen on the same page is added back if its dirty-start flag is set. A pen from the previous
     * page is added if its dirty-end flag is set, which marks a stroke that spills over the page
     * boundary. Locking the list keeps other code that locks it from changing it during the loop.
     */
    private void makePages(List<IPen> drawingList, List<IPage> pens) {
        synchronized (drawingList) {
            for (IPage pen : pens) {
                if (pen == null) {
                    continue;
                }
                for (IPen undoDraw : drawingList) {
                    if (pen.getPageNo() == undoDraw.getPageNo()) {
                        if (undoDraw.getDirtyStart()) {
                            pen.add(undoDraw);
                        }
                    } else if (pen.getPageNo() - 1 == undoDraw.getPageNo()) {
                        if (undoDraw.getDirtyEnd()) {
                            pen.add(undoDraw);
                        }
                    }
                }
            }
        }
    }

    /**
     * No translation is applied, because quick-mode pens are drawn in buffer coordinates. Pens are
     * replayed in list order over the cleared buffer.
     */
    private void drawUndoForQuickMode(List<IPen> drawingList) {
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 최초 필기시작한 지점부터 clear all을 누르지 않았을 경우에만 undo 시작이미지를 출력
        if (mUndoRedoManager.mClearAllCount == 0) {
            if (mUndoImage != null && !mUndoImage.isRecycled()) {
                mCanvas.drawBitmap(mUndoImage, 0, 0, null);
            }
        }

        for (IPen draw : drawingList) {
            draw.draw(mCanvas);
        }
        this.invalidate();
    }

    /**
     * Runs when scrolling stops. It reloads the two pages overlapping the viewport and draws them
     * into the buffer. Clearing mIsScrolled first makes onDraw go back to showing the buffer
     * drawable.
     */
    public synchronized void scrollFinished() {
        mIsScrolled = false;

        if (mPageList == null)
            return;

        // E.g. offset 4500 with height 2000 gives key 2; pages 2 and 3 span 4000 to 8000, which
        // covers the viewport starting at 4500.
        int key = (int) (mOffsetY / mHandwritingPageHeight);
        IPage pStartPage = mPageList.get(key);
        IPage pEndPage = mPageList.get(key + 1);

        // 빈페이지 처리
        if (pStartPage == null && pEndPage == null) {
            if (!mIsCanvasCleaned) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mIsCanvasCleaned = true;
            }
            mStartPage = null;
            mEndPage = null;
            return;
        }

        // Locks and walks mDrawingListRef, so setDrawingList must have been called before any
        // visible page exists.
        clearUndoHistory();

        mIsCanvasCleaned = false;

        int saveCount = mCanvas.save();
        mCanvas.translate(0, -mOffsetY);

        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mStartPage = pStartPage;
        if (pStartPage != null) {
            pStartPage.loadAndDraw(mCanvas);
        }

        mEndPage = pEndPage;
        if (pEndPage != null) {
            pEndPage.loadAndDraw(mCanvas);
        }

        mCanvas.restoreToCount(saveCount);

        if (mDrawable != null) {
            mDrawable.setBounds(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
        }
        this.invalidate(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
    }

    /**
     * While scrolling, this only chooses the visible pages and invalidates the view; onDraw then
     * draws them straight onto the view canvas because mIsScrolled is set. The buffer is not
     * refreshed until scrollFinished.
     */
    public synchronized void scroll() {

        // 스크롤값에 변화가 없는 경우 계산 불필요.
        if (mOffsetY == mBeforeOffsetY)
            return;
        if (mPageList == null)
            return;

        mIsScrolled = true;
        int currentKey = (int) (mOffsetY / mHandwritingPageHeight);
        IPage pStartPage = mPageList.get(currentKey);
        IPage pEndPage = mPageList.get(currentKey + 1);

        // 빈페이지 처리
        if (pStartPage == null && pEndPage == null) {
            if (!mIsCanvasCleaned) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mIsCanvasCleaned = true;
            }
            mStartPage = null;
            mEndPage = null;
            return;
        }

        clearUndoHistory();
        mIsCanvasCleaned = false;

        mStartPage = pStartPage;
        mEndPage = pEndPage;
        this.invalidate(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
    }

    /**
     * A pen whose region lies wholly above the offset or wholly below the offset plus page height
     * loses undo and is handed to the undo manager. E.g. with offset 2000 and height 2000, pens
     * with bottom 1900 or top 4100 are dropped.
     */
    private void clearUndoHistory() {
        synchronized (this.mDrawingListRef) {
            // 현재 화면 영역을 벗어난 펜은 undo 대상에서 제외시킴
            for (IPen pen : this.mDrawingListRef) {
                if (pen.getUndoable() && (pen.getUpdatedRegion().bottom < mOffsetY
                        || pen.getUpdatedRegion().top > mOffsetY + mHandwritingPageHeight)) {
                    pen.setUndoable(false);
                    mUndoRedoManager.drawClear(pen);
                }
            }
        }
    }

    /**
     * Assigns the pen to a page, then either draws it straight into the buffer (quick mode) or
     * adds it to the page objects and redraws both visible pages.
     */
    public void drawPen(IPen pen) {
        mIsTouched = true;
        IPage pStartPage, pEndPage;

        int key = (int) (mOffsetY / mHandwritingPageHeight);
        int key2 = key + 1;
        // With offset 2500 and height 2000, key is 1 and the boundary is 4000, so a pen whose top
        // is at 4100 goes to page 2.
        if (pen.getUpdatedRegion().top > (mHandwritingPageHeight * key2)) {
            pen.setPageNo(key2);
        } else {
            pen.setPageNo(key);
        }
        pen.setUndoable(true);

        if (mIsQuickMode) {
            // 화면의 누적 path 정보를 적용시켜 그려줌
            pen.draw(mCanvas);

            // draw 된 영역에 대한 작업 처리
            mDrawable.setBounds(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
            // Only the pen's own region is repainted.
            this.invalidate(pen.getUpdatedRegion());
            return;
        }

        // New pages are as wide as the device's min size and sit at y = height × key.
        int width = DeviceInfoUtils.getRealDeviceMinSize(getContext());
        int height = mHandwritingPageHeight;

        if (mPageList == null)
            return;

        pStartPage = mPageList.get(key);
        if (pStartPage == null) {
            pStartPage = new BitmapPen(getContext(), width, height, height * key, 0.0f, 0.0f, mCurrentDrawingsPath);
            pStartPage.setPageNo(key);
            // Registering the listener makes the page's later drawable changes arrive at
            // onChanged.
            pStartPage.setOnChangeDrawableListener(this);
            pStartPage.setImageLoader(mImageLoader);
            mPageList.append(key, (IPage) pStartPage);

        }
        ((IPage) pStartPage).setCleared(false);

        pEndPage = mPageList.get(key + 1);

        if (pEndPage == null && !mIsQuickMode) {
            pEndPage = new BitmapPen(getContext(), width, height, height * (key + 1), 0.0f, 0.0f, mCurrentDrawingsPath);
            pEndPage.setPageNo(key + 1);
            pEndPage.setOnChangeDrawableListener(this);
            pEndPage.setImageLoader(mImageLoader);
            mPageList.append((key + 1), (IPage) pEndPage);

        }
        int saveCount = mCanvas.save();
        mCanvas.translate(0, -mOffsetY);
        // The buffer holds only the two visible pages, so it is cleared and both are redrawn in
        // full.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The dirty bit makes save() write this page.
        pStartPage.setDirtyBit(true);
        pStartPage.add(pen);
        if (((IPage) pStartPage).getId() == -1) {
            pStartPage.setInsertFlag(true);
        }
        pStartPage.draw(mCanvas);

        if (pEndPage != null) {
            pEndPage.setCleared(false);
            // The pen also joins the next page only when its bottom passes that page's top, so a
            // stroke across the boundary is stored in both pages.
            if (pen.getUpdatedRegion().bottom > pEndPage.getOffsetY()) {
                pEndPage.setDirtyBit(true);
                pEndPage.add(pen);
                if (pEndPage.getId() == -1) {
                    pEndPage.setInsertFlag(true);
                }
            }
            pEndPage.draw(mCanvas);
        }
        mCanvas.restoreToCount(saveCount);

        mDrawable.setBounds(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
        this.invalidate(pen.getUpdatedRegion());

        return;
    }

    /**
     * Thin, anti-aliased outline used for the eraser circle.
     */
    private void initEraserCirclePaint() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(getContext().getColor(R.color.default_black_color));
        mCirclePaint.setStrokeWidth(2);
    }

    public void setEraserCircleColor(int color) {
        if (mCirclePaint != null) {
            mCirclePaint.setColor(color);
        }
    }

    /**
     * After a scroll, the pages are drawn once straight onto the view canvas and the flag is then
     * reset, so later frames use the buffer drawable again.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }

        if (mIsScrolled) {
            if (mStartPage != null) {
                mStartPage.loadAndDraw(canvas);
            }
            if (mEndPage != null) {
                mEndPage.loadAndDraw(canvas);
            }
            mIsScrolled = false;
        } else {
            mDrawable.draw(canvas);
        }

        // Eraser를 손으로 가지고 있을때 Eraser 크기의 Circle을 그려준다.
        if (mIsErasingNow && !mIsScratchMode) {
            if(mEraser == null){
                return;
            }
            // E.g. min size 1080 and eraser width 40 give 30; scale 1.5 makes it 20, so the radius
            // is 10. At a density of 160 the size is halved.
            float width = (DeviceInfoUtils.getRealDeviceMinSize(getContext()) / 1440f) * mEraser.getSetting().getWidth();
            width /= mScale;
            if (DeviceInfoUtils.getDensityDpi(getContext()) == 160) {
                width /= 2.0f;
            }
            canvas.drawCircle(mTouchPoint.x, mTouchPoint.y, width / 2, mCirclePaint);
        }
    }

    /**
     * Keeping the previous value lets scroll() return early when the offset did not change; call
     * this before scroll or scrollFinished.
     */
    public void setOffsetY(float offsetY) {
        mBeforeOffsetY = mOffsetY;
        mOffsetY = offsetY;
    }

    /**
     * Recycles the buffer and the undo snapshot, disposes every page and sets mPageList to null.
     * After this, methods that check mPageList return early, and those that use mCanvas must not
     * be called.
     */
    public void dispose() {
        Log.d(TAG, "[background disposed] ");
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            mDrawable = null;
        }

        mCanvas = null;

        if (mUndoImage != null) {
            mUndoImage.recycle();
            mUndoImage = null;
        }
        mImageLoader = null;
        mStartPage = null;
        mEndPage = null;

        if (mPageList == null)
            return;

        synchronized (this.mPageList) {
            int size = this.mPageList == null ? 0 : this.mPageList.size();
            for (int i = 0; i < size; i++) {
                int key = this.mPageList.keyAt(i);
                IPage pen = this.mPageList.get(key);
                if (pen != null) {
                    pen.dispose();
                }
            }
            if (this.mPageList != null) {
                this.mPageList.clear();
            }
            this.mPageList = null;
        }
    }

    /**
     * Returns an immutable copy, or null once the buffer has been recycled.
     */
    public Bitmap getBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            return mBitmap.copy(mBitmap.getConfig(), false);
        }
        return null;
    }

    /**
     * Takes over the given bitmap as the buffer and positions a new drawable at the current
     * offset. mCanvas must still exist, so this fails after dispose.
     */
    public void setBitmap(Bitmap bitmap) {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = bitmap;
        mCanvas.setBitmap(mBitmap);
        if (mDrawable != null) {
            mDrawable.getBitmap().recycle();
        }

        mDrawable = new BitmapDrawable(getResources(), mBitmap);
        mDrawable.setBounds(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
    }

    /**
     * 뷰 회전 처리
     */
    protected void setOrientation(int originOrientation) {
        // Rotates the buffer by the given degrees. When the display rotation is 0 and the result
        // is narrower than the device min size, it is scaled up with its ratio kept.
        Matrix matrix = new Matrix();
        matrix.postRotate(originOrientation);

        Bitmap rotateBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            if (display.getRotation() == 0) {
                // width 가 기기 최소 크기보다 작으면 비율을 유지하며 보정값으로 변경
                int newWidth = DeviceInfoUtils.getRealDeviceMinSize(getContext());
                if (rotateBitmap.getWidth() < newWidth) {
                    // E.g. 600×1000 scaled up to a width of 1080 becomes 1080×1800.
                    int newHeight = (int) (rotateBitmap.getHeight() * ((float) newWidth / rotateBitmap.getWidth()));
                    Log.d(TAG, "[setOrientation] width 보정 : " + newWidth);
                    rotateBitmap = Bitmap.createScaledBitmap(rotateBitmap, newWidth, newHeight, true);
                }
            }
        }
        setBitmap(rotateBitmap);
        Log.d(TAG, "[setOrientation] rotation : " + originOrientation);
        Log.d(TAG, "[setOrientation] bitmap width  : " + rotateBitmap.getWidth());
        Log.d(TAG, "[setOrientation] bitmap height  : " + rotateBitmap.getHeight());
    }

    public void setEraser(IPen eraser) {
        mEraser = eraser;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEraser == null) {
            return false;
        }
        if (event.getPointerCount() != 1) {
            mIsErasingNow = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsErasingNow = true;
            mTouchPoint.x = event.getX();
            mTouchPoint.y = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mIsErasingNow = true;
            mTouchPoint.x = event.getX();
            mTouchPoint.y = event.getY();
        } else {
            mIsErasingNow = false;
        }

        boolean ret = false;

        if (mEraser != null && mEraser.onTouchEvent(event)) {
            mCanvas.save();
            mCanvas.translate(0, -mOffsetY);
            mEraser.draw(mCanvas);
            mCanvas.restore();

            this.invalidate(mEraser.getUpdatedRegion());
            ret = true; // 펜터치시 처리 되었음을 알려야 한다.
        }

        return ret;
    }

    /**
     * Every page is cleared and marked dirty, so the next save writes the empty state. mIsTouched
     * makes save() report the change.
     */
    protected void clear(boolean giveEvent) {
        if (mPageList != null) {
            synchronized (mPageList) {
                int size = this.mPageList == null ? 0 : this.mPageList.size();
                for (int i = 0; i < size; i++) {
                    int key = this.mPageList.keyAt(i);
                    IPage pen = this.mPageList.get(key);
                    // Every stored page is expected to be non-null here.
                    pen.clear(giveEvent);
                    pen.setDirtyBit(true);
                }
            }
        }
        if (mCanvas == null) {
            return;
        }
        mIsTouched = true;
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.invalidate();
    }

    protected void setCurrentDrawingsPath(String path) {
        mCurrentDrawingsPath = path;
    }

    /**
     * Returns whether anything was drawn or cleared since the last save. Each page is saved, and
     * onPageSaved then trims the drawing list.
     */
    public boolean save() {
        boolean ret = mIsTouched;
        if (mPageList != null) {
            synchronized (mPageList) {
                int size = this.mPageList == null ? 0 : this.mPageList.size();
                for (int i = 0; i < size; i++) {
                    int key = this.mPageList.keyAt(i);
                    IPage pen = this.mPageList.get(key);
                    pen.save();
                    onPageSaved(pen);

                }
            }
        }
        mIsTouched = false;
        return ret;
    }

    /**
     * Returns a new list in ascending key order, since SparseArray keeps its keys sorted; returns
     * null after dispose.
     */
    public List<IPage> getPageList() {
        if (mPageList == null) {
            return null;
        }
        List<IPage> rets = new ArrayList<IPage>();
        synchronized (mPageList) {
            int size = this.mPageList == null ? 0 : this.mPageList.size();
            for (int i = 0; i < size; i++) {
                int key = this.mPageList.keyAt(i);
                IPage pen = this.mPageList.get(key);
                rets.add(pen);
            }
        }
        return rets;
    }

    /**
     * Pages are keyed by their own page number, and a duplicate number replaces the earlier page.
     */
    public void setPageList(List<IPage> pages) {
        if (mPageList == null) {
            return;
        }
        synchronized (mPageList) {
            if (this.mPageList == null) {
                return;
            }
            for (IPage page : pages) {
                mPageList.append(page.getPageNo(), page);
            }
        }
    }

    protected void setQuickMode(boolean mode) {
        mIsQuickMode = mode;
    }

    /**
     * Copies the current buffer as the base image for quick-mode undo.
     */
    public void readyUndo() {
        if (mBitmap != null) {
            mUndoImage = mBitmap.copy(mBitmap.getConfig(), false);
        }
    }

    public void resetUndo() {
        if (mUndoImage != null && !mUndoImage.isRecycled()) {
            mUndoImage.recycle();
            mUndoImage = null;
        }
    }

    public void setImageLoader(ImageLoader l) {
        mImageLoader = l;
    }

    @Override
    public void onChanged(IPage pen) {
        if (pen == null || (pen != mStartPage && pen != mEndPage)) {
            Log.d(TAG, "onChanged() : Invalid page " + (pen != null ? pen.getPageNo() : null));
            return;
        }

        Log.d(TAG, "onChanged() : BitmapPen  = " + pen.getPageNo() + " OffsetY = " + mOffsetY);

        mCanvas.save();
        mCanvas.translate(0, -mOffsetY);
        pen.draw(mCanvas);
        mCanvas.restore();

        if (mDrawable != null) {
            mDrawable.setBounds(0, (int) mOffsetY, mBitmap.getWidth(), mBitmap.getHeight() + (int) mOffsetY);
        }
        this.postInvalidate();
    }

    @Override
    public void onPageSaved(IPage page) {
        List<IPen> removeList = new ArrayList<IPen>();
        synchronized (this.mDrawingListRef) {
            for (IPen pen : this.mDrawingListRef) {
                if (pen.getPageNo() == page.getPageNo()) {
                    if (pen.getUpdatedRegion().bottom < (int) page.getOffsetY() + mHandwritingPageHeight) {
                        removeList.add(pen);
                    } else {
                        pen.setUndoable(false);
                        pen.setDirtyStart(false);
                    }
                } else if (pen.getPageNo() == (page.getPageNo() - 1)) {
                    if (pen.getUpdatedRegion().bottom > (int) page.getOffsetY()) {
                        pen.setUndoable(false);
                        pen.setDirtyEnd(false);
                    }
                }
            }
            // Removal waits until after the loop, because changing the list while iterating it
            // would throw.
            this.mDrawingListRef.removeAll(removeList);
        }
    }

    /**
     * The list is shared; code here locks on it before iterating or changing it.
     */
    public void setDrawingList(List<IPen> drawingList) {
        this.mDrawingListRef = drawingList;
    }

    /**
     * Hides the eraser circle and rebuilds the buffer from the stored strokes: quick mode replays
     * the list, and normal mode redraws the visible pages.
     */
    public void cancelErase() {
        mIsErasingNow = false;
        if (mIsQuickMode) {
            drawUndo(this.mDrawingListRef);
        } else {
            this.scrollFinished();
        }
    }

    public void setScratchMode(boolean isScratchMode) {
        this.mIsScratchMode = isScratchMode;
    }

    /**
     * Divides the eraser circle size drawn in onDraw.
     */
    public void setScale(float scale) {
        this.mScale = scale;
    }
}
