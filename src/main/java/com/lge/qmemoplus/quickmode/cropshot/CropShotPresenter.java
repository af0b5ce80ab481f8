/*
 * Drives a floating image window: subscribe runs createBitmap on an IO thread, then on the main
 * thread scales the bitmap size and asks the view to show it. Dragging needs a fixed order of
 * calls: startMove records where the finger sits inside the window, moving uses that offset to
 * place the window, and endMove snaps the window so part of it stays visible, then resets the
 * offset. The view is reached only through mView, which unSubscribe sets to null, so no view call
 * may follow it.
 */
package com.lge.qmemoplus.quickmode.cropshot;

import com.google.common.base.Preconditions;
import com.lge.qmemoplus.utils.log.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CropShotPresenter implements CropShotContract.Presenter {

    private static final String TAG = CropShotPresenter.class.getSimpleName();
    private CropShotContract.View mView;
    private CompositeDisposable mDisposables;
    private int mMoveFirstX;
    private int mMoveFirstY;

    private ICropShotManager mCropShotManager;
    private Logger mLogger;

    /**
     * Calls setPresenter on the view so its callbacks reach this instance; checkNotNull rejects a
     * null argument before anything is stored.
     */
    CropShotPresenter(CropShotContract.View view, ICropShotManager cropShotManager,
                      Logger logger) {
        mView = Preconditions.checkNotNull(view);
        mCropShotManager = Preconditions.checkNotNull(cropShotManager);
        mLogger = Preconditions.checkNotNull(logger);
        mView.setPresenter(this);
        mDisposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {

        // Only completion is emitted, never an item, so showing happens in the completion
        // callback; if createBitmap throws, the error is only logged and the window is never
        // shown.
        mDisposables.add(Observable.create((ObservableEmitter<Boolean> e)-> {
            if (e.isDisposed()) {
                mLogger.logd(TAG,"subscribe emitter is disposed");
                return;
            }
            mLogger.logd(TAG,"subscribe : " + Thread.currentThread().toString());
            mCropShotManager.createBitmap();
            e.onComplete();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            mLogger.logd(TAG,"onNext");
        },
        error -> {
            mLogger.logd(TAG,"onError : " + error.getMessage());
        },
        () -> {
            mLogger.logd(TAG,"onComplete : " + Thread.currentThread().toString());
            int[] adjustedSize = adjustWindowSize();
            mView.show(adjustedSize[0], adjustedSize[1]);
        }));
    }

    @Override
    public void unSubscribe() {
        mView = null;
        if (mDisposables != null) {
            // clear disposes the pending bitmap task, so its completion cannot call show on the
            // nulled view, and the container stays usable for a later subscribe.
            mDisposables.clear();
        }
    }

    @Override
    public void startMove(int touchX, int touchY, int left, int top) {
        // Stores the finger's offset inside the window; for example, a touch at x 500 on a window
        // whose left is 400 gives 100.
        mMoveFirstX = touchX - left;
        mMoveFirstY = touchY - top;
    }

    @Override
    public void moving(int rawX, int rawY) {
        // Subtracting the offset keeps the grabbed point under the finger: with offset 100, a raw
        // x of 650 puts the left edge at 550.
        int x = rawX - mMoveFirstX;
        int y = rawY - mMoveFirstY;
        mView.movingWindow(x, y);
    }

    @Override
    public void endMove(Rectangle currentcoordinate, boolean isPortrait) {
        Rectangle endCoordinate = calcPositionForOutScreen(currentcoordinate, isPortrait);
        mView.endMoveWindow(
                endCoordinate.getLeft(),
                endCoordinate.getTop(),
                endCoordinate.getRight(),
                endCoordinate.getBottom()
        );
        mMoveFirstX = 0;
        mMoveFirstY = 0;
    }

    @Override
    public Rectangle getEndPositionForOrientationChanged(Rectangle currentcoordinate, boolean isPortrait) {
        return calcPositionForOutScreen(currentcoordinate, isPortrait);
    }

    // 사각형이 완전히 화면 안에 있어야 할 경우.
    private Rectangle calcPositionForInScreen(Rectangle rect, boolean isPortrait) {
        Rectangle newRect = new Rectangle(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
        int width = (isPortrait) ? mView.getMinRealDeviceSize() : mView.getMaxRealDeviceSize();
        int height = (isPortrait) ? mView.getMaxRealDeviceSize() : mView.getMinRealDeviceSize();

        int navigationBarHeight = mView.getNavigationBarHeight();
        int statusbarHeight = mView.getStatusBarHeight();

        if (rect.getLeft() < 0) {
            newRect.setLeft(0);
        } else {
            // In landscape the navigation bar size is also kept free on the right, so left is
            // capped at width minus window width minus bar.
            int maxX = (isPortrait) ? width - rect.getWidth() : width - rect.getWidth() - navigationBarHeight;
            if (rect.getLeft() > maxX) {
                newRect.setLeft(maxX);
            }
        }

        if (rect.getTop() < statusbarHeight) {
            newRect.setTop(statusbarHeight);
        } else if (rect.getTop() > (height - navigationBarHeight) - rect.getHeight()) {
            if (isPortrait) {
                newRect.setTop((height - navigationBarHeight) - rect.getHeight());
            } else {
                newRect.setTop(height - rect.getHeight());
            }
        }

        return newRect;
    }


    // 사각형이 화면 밖으로 위치할 수도 있을 경우
    private Rectangle calcPositionForOutScreen(Rectangle rect, boolean isPortrait) {
        Rectangle newRect = new Rectangle(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
        int navigationBarHeight = mView.getNavigationBarHeight();
        int statusbarHeight = mView.getStatusBarHeight();
        // A window may slide off screen as long as a third of its width and half of its height
        // stay visible; a window 300 wide gives a threshold of 100 and a hidden width of 200 (300
        // / 3 * 2).
        int threshodX = rect.getWidth() / 3;
        int threshodY = rect.getHeight() / 2;

        int hiddenOfRight = rect.getWidth() / 3 * 2;
        int hiddenOfTop = rect.getHeight() / 2;

        int width = (isPortrait) ? mView.getMinRealDeviceSize() : mView.getMaxRealDeviceSize();
        int height = (isPortrait) ? mView.getMaxRealDeviceSize() : mView.getMinRealDeviceSize();

        int halfWidth = width / 2;
        int halfHeight = height / 2;

        // The half of the screen holding the left edge picks the edge to test; a window 300 wide
        // at left -250 shows 50 pixels, under 100, so left becomes -200 and 100 pixels show.
        if (rect.getLeft() < halfWidth) {                                               // Left Part
            if (rect.getLeft() + rect.getWidth() < threshodX) {                         // Out of Screen
                newRect.setLeft(-hiddenOfRight);
            }
        } else {                                                                        // Right Part
            if (isPortrait) {
                // On a screen 1080 wide, a left of 1000 leaves 80 pixels, so left becomes 980;
                // landscape measures against the navigation bar's edge instead.
                if (width - rect.getLeft() < threshodX) {                               // Out of Screen
                    newRect.setLeft(width - threshodX);
                }
            } else {
                if ((width - rect.getLeft()) - navigationBarHeight < threshodX) {       // Out of Screen
                    newRect.setLeft((width - threshodX) - navigationBarHeight);
                }
            }
        }

        // Vertically, a window 400 high at top -250 shows 150 pixels, under 200, so top becomes
        // -200.
        if (rect.getTop() < halfHeight) {                                               // Top Part
            if (rect.getTop() + rect.getHeight() < threshodY) {                         // Out of Screen
                newRect.setTop(-(hiddenOfTop));
            }
        } else {                                                                        // Bottom Part
            if (height - rect.getTop() < threshodY) {                                   // Out of Screen
                newRect.setTop(height - threshodY);
            }
        }

        return newRect;
    }

    private int[] adjustWindowSize() {
        int[] resize = {mCropShotManager.getBitmap().getWidth(), mCropShotManager.getBitmap().getHeight()};

        if (mView.isPortrait()) {
            // Both sides get the same 0.8 factor, once, keeping the aspect ratio: on a portrait
            // screen 1080 wide, a 1000 by 500 bitmap passes the 864 limit and becomes 800 by 400.
            if (mCropShotManager.getBitmap().getWidth() > mView.getMinRealDeviceSize() * 0.8 ||
                    mCropShotManager.getBitmap().getHeight() > mView.getMaxRealDeviceSize() * 0.8) {
                resize[0] = (int) (mCropShotManager.getBitmap().getWidth() * 0.8);
                resize[1] = (int) (mCropShotManager.getBitmap().getHeight() * 0.8);
            }
        } else {
            if (mCropShotManager.getBitmap().getWidth() > mView.getMaxRealDeviceSize() * 0.8 ||
                    mCropShotManager.getBitmap().getHeight() > mView.getMinRealDeviceSize() * 0.8) {
                resize[0] = (int) (mCropShotManager.getBitmap().getWidth() * 0.8);
                resize[1] = (int) (mCropShotManager.getBitmap().getHeight() * 0.8);
            }
        }

        return resize;
    }
}
