/*
 * Lets the user pick an image, turns it into a line-art colouring page with OpenCV edge detection,
 * and saves the result as a pair of PNGs. onCreate loads OpenCV and the views, then opens a
 * picker. The chosen Uri goes to setCannyDetectImage, which stores the decoded picture in
 * mOriginalBitmap and shows the edge image in mCropView over the plain picture in mGuideImageView.
 * The two seek bars then redo the edge pass through CannyDetectTask or change the guide's alpha.
 * Save crops both views, composes the background, writes both files off the UI thread and opens
 * ColoringEditorActivity with their paths.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MyDesignSyncManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lyft.android.scissors2.CropView;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ColoringDesignEditorActivity extends Activity implements View.OnClickListener {
    private static final String TAG = ColoringDesignEditorActivity.class.getSimpleName();

    private CropView mCropView;
    private CropView mGuideImageView;
    private SeekBar mCannyThresholdSeekbar;
    private SeekBar mGuideImageThresholdSeekbar;
    private TextView mCannyThreshold;
    private TextView mTransparencyThreshold;
    private Button mButtonCancel;
    private Button mButtonSave;

    /**
     * Decoded picked image, written on a background thread by setCannyDetectImage and read by
     * every later edge pass, the guide view and the save step; null until loading finishes.
     */
    private Bitmap mOriginalBitmap;
    private Bitmap mBitmap;
    /**
     * Latest edge task started by the threshold seek bar; kept only so the next change can cancel
     * it.
     */
    private CannyDetectTask mCannyDetectTask;

    private static final int REQUEST_IMAGE_PICK = 815;
    /**
     * Dialog shown during saving; showAttachingDialog, dismissAttachingDialog and onDestroy all
     * work on this one field.
     */
    private ProgressDialog mProgDiag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coloring_design_editor);

        // When OpenCV cannot load, no views are wired and the activity closes before the picker
        // opens.
        if (this.init()) {
            this.startImagePicker();
        } else {
            this.finish();
        }
    }

    private boolean init() {
        // initDebug loads the OpenCV native code inside the app; every Mat call below depends on
        // it.
        if (!OpenCVLoader.initDebug()) {
            Toast.makeText(this, R.string.feature_not_allowed, Toast.LENGTH_SHORT).show();
            return false;
        }

        this.findViews();
        this.initSeekbar();

        return true;
    }

    private void findViews() {
        mCropView = findViewById(R.id.crop_view);
        mGuideImageView = findViewById(R.id.guide_image_view);
        mCannyThresholdSeekbar = findViewById(R.id.canny_threshold_seekbar);
        mGuideImageThresholdSeekbar = findViewById(R.id.transparency_threshold_seekbar);
        mCannyThreshold = findViewById(R.id.canny_threshold);
        mTransparencyThreshold = findViewById(R.id.transparency_threshold);

        // The touch forwarding needs both crop views, so it must run after they are looked up.
        setTouchListenser();

        mButtonCancel = findViewById(R.id.btn_cancel);
        mButtonSave = findViewById(R.id.btn_ok);

        mButtonCancel.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);

        mButtonSave.setText(R.string.save_my_design);
        mButtonSave.setEnabled(true);

        mCropView.setViewportOverlayColor(0x99000000);
        mGuideImageView.setViewportOverlayColor(Color.WHITE);

        // Both views get the same padding so their viewports match and the two crops taken on save
        // line up pixel for pixel.
        mCropView.setViewportOverlayPadding(40);
        mGuideImageView.setViewportOverlayPadding(40);
    }

    private void startImagePicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.setType("image/*");

        // The picker is limited to the gallery app only when DeviceInfoUtils.getAppState reports 1
        // for that package; otherwise any app that handles image content may answer.
        if (1 == DeviceInfoUtils.getAppState(getApplicationContext(), "com.android.gallery3d")) {
            i.setPackage("com.android.gallery3d");
        }

        startActivityForResult(i, REQUEST_IMAGE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, missing result data or missing Uri closes the editor, since it
        // has nothing to work on without an image.
        if (requestCode != REQUEST_IMAGE_PICK) {
            this.finish();
            return;
        }

        if (data == null) {
            this.finish();
            return;
        }

        Uri selectedImage = data.getData();
        if (selectedImage == null) {
            this.finish();
            return;
        }

        setCannyDetectImage(selectedImage);
    }

    private void setTouchListenser() {
        // Each touch on the edge view is replayed on the guide view, and returning false lets the
        // edge view handle it too, so both pan and zoom together.
        mCropView.setOnTouchListener((view, motionEvent) -> {
            mGuideImageView.dispatchTouchEvent(motionEvent);
            return false;
        });
    }

    private void initSeekbar() {
        mCannyThresholdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String progressValue = String.format("%d", progress);

                // For Arabic the percent sign goes before the number, e.g. " (%85)" instead of "
                // (85%)".
                if (DeviceInfoUtils.isArabicLanguage()) {
                    mCannyThreshold.setText(" (%" + progressValue + ")");
                } else {
                    mCannyThreshold.setText(" (" + progressValue + "%)");
                }

                // cancel(false) does not interrupt a running pass; the old task may still finish,
                // and its onCancelled decides whether its bitmap is shown.
                if (null != mCannyDetectTask) {
                    mCannyDetectTask.cancel(false);
                }

                mCannyDetectTask = new CannyDetectTask(progress);
                mCannyDetectTask.execute();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sets the starting edge threshold; if this changes the value, the listener above runs and
        // starts a task at once.
        mCannyThresholdSeekbar.setProgress(85);

        mGuideImageThresholdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String progressValue = String.format("%d", progress);

                if (DeviceInfoUtils.isArabicLanguage()) {
                    mTransparencyThreshold.setText(" (%" + progressValue + ")");
                } else {
                    mTransparencyThreshold.setText(" (" + progressValue + "%)");
                }

                int max = mGuideImageThresholdSeekbar.getMax();
                // A higher transparency setting gives a lower alpha: with a max of 100, progress
                // 80 gives (100 - 80) / 100 = 0.2, the same alpha onPostExecute sets after
                // loading.
                int normalizedProgress = max - progress;
                float alpha = normalizedProgress / 100f;
                mGuideImageView.setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mGuideImageThresholdSeekbar.setProgress(80);
    }

    private void setCannyDetectImage(Uri uri) {
        AsyncTask<Void, Void, Bitmap> detectTask = new AsyncTask<Void, Void, Bitmap>() {
            // This task keeps its own dialog field, separate from the activity's mProgDiag used
            // while saving.
            private ProgressDialog mProgDiag;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showProgressDialog();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                String strDirPath = FileUtils.getExternalDataAbsolutePath(getApplicationContext()) + File.separator + "ColoringMyDesignTemp";
                FileUtils.makeDir(new File(strDirPath));
                // The temp folder is created and then cleared through FileUtils.deleteFiles before
                // the new copy is written.
                FileUtils.deleteFiles(new File(strDirPath));

                File tempImageFile = new File(strDirPath + File.separator + UUID.randomUUID().toString() + ".png");
                // BitmapUtils writes the picked image to the temp file and returns the bitmap that
                // all later processing uses.
                Bitmap originalBitmap = BitmapUtils.saveRRImageToFile(ColoringDesignEditorActivity.this, tempImageFile, uri);
                mOriginalBitmap = originalBitmap;

                // The first pass uses threshold 15, which cannyDetect turns into Canny thresholds
                // 8 and 24.
                return cannyDetect(originalBitmap, 15.0);
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                super.onPostExecute(bmp);

                dismissProgressDialog();

                // A null result means the image could not be read or decoded, so the user is told
                // and the editor closes.
                if (bmp == null) {
                    Log.d(TAG, "cannyDetect returned null bitmap");
                    Toast.makeText(ColoringDesignEditorActivity.this, R.string.cannot_find_image, Toast.LENGTH_SHORT).show();
                    ColoringDesignEditorActivity.this.finish();
                } else {
                    mCropView.setImageBitmap(bmp);
                    mGuideImageView.setImageBitmap(mOriginalBitmap);
                    mGuideImageView.setAlpha(0.2f);
                }
            }

            private void showProgressDialog() {
                dismissProgressDialog();

                mProgDiag = ProgressDialog.show(ColoringDesignEditorActivity.this,
                        null, getString(R.string.create_coloring_page));
            }

            private void dismissProgressDialog() {
                if (mProgDiag != null) {
                    mProgDiag.dismiss();
                    mProgDiag = null;
                }
            }
        };
        detectTask.execute();
    }

    public Bitmap cannyDetect(Bitmap originalBmp, double cannyThreshold) {
        // Example: 15 gives (15 + 1) / 2 = 8, so Canny gets 8 as its first threshold and 24 as its
        // second. Smaller inputs give lower thresholds and therefore more edges.
        double high = (cannyThreshold + 1) / 2;
        double highThreshold = high;
        double lowThreshold = high * 3;

        return cannyDetect(originalBmp, highThreshold, lowThreshold);
    }

    public Bitmap cannyDetect(Bitmap originalBmp, double highThreshold, double lowThreshold) {
        if (originalBmp == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();

        // The Mat is created as three-channel, but bitmapToMat fills it from the ARGB_8888 copy
        // made next.
        Mat mat = new Mat(originalBmp.getHeight(), originalBmp.getWidth(), CvType.CV_8UC3);
        Bitmap copyBmp = originalBmp.copy(Bitmap.Config.ARGB_8888, true);
        Utils.bitmapToMat(copyBmp, mat);
        // The copy is needed only for the conversion, so it is recycled right away; the caller's
        // bitmap is left unchanged.
        copyBmp.recycle();

        // 노이즈 제거를 위한 Blur
        Imgproc.GaussianBlur(mat, mat, new Size(5, 5), 5);

        Mat matGray = new Mat(mat.size(), CvType.CV_8UC1);
        Imgproc.cvtColor(mat, matGray, 7);

        Mat edges = new Mat();
        Mat dst = new Mat();
        Imgproc.Canny(matGray, edges, highThreshold, lowThreshold);

        // Canny marks edges as 255 on 0; inverting gives dark lines on a white field, which the
        // next steps turn into lines on a transparent field.
        Core.bitwise_not(edges, edges);

        Imgproc.cvtColor(edges, dst, Imgproc.COLOR_GRAY2BGRA, 4);

        // 원본 binary image에서 흰색 이미지 찾기
        Mat whiteImage = new Mat();
        // The mask is taken from the single-channel edge image, where after inversion non-edge
        // pixels are exactly 255, so every non-edge pixel falls in the 250 to 255 range.
        Core.inRange(edges, Scalar.all(250), Scalar.all(255), whiteImage);

        // 원본 binary image에서 흰색 이미지가 있는 부분에 투명도 적용
        dst.setTo(new Scalar(255, 255, 255, 0.0), whiteImage);

        Bitmap cannyDetectedBmp = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888, true);
        Utils.matToBitmap(dst, cannyDetectedBmp, true);

        // Native Mat memory is freed by hand here; only the returned bitmap outlives the call.
        mat.release();
        matGray.release();
        edges.release();
        dst.release();
        whiteImage.release();

        long endTime = System.currentTimeMillis();

        Log.d(TAG, "canny processing time = " + (endTime - startTime));

        return cannyDetectedBmp;
    }

    public Bitmap makeTransparencyColor(Bitmap originalBmp) {

        if (originalBmp == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();

        // 색 변경을 위한 Bitmap을 ARGB_8888 포맷으로 생성
        Bitmap bitmap = originalBmp.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);
        // 색을 투명으로 설정
        bitmap.eraseColor(Color.TRANSPARENT);

        long endTime = System.currentTimeMillis();

        Log.d(TAG, "canny processing time = " + (endTime - startTime));

        return bitmap;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                showCancelPopup();
                break;
            case R.id.btn_ok:
                int progress = mGuideImageThresholdSeekbar.getProgress();
                // Turns the seek bar into an 8-bit alpha: a difference of 20 gives (int) 51.0 =
                // 51.
                final int colorAlpha = (int) ((mGuideImageThresholdSeekbar.getMax() - progress) * 2.55);
                // The alpha is baked into the guide bitmap's pixels, because the view alpha used
                // while editing would not appear in the cropped bitmap.
                setGuideImageAlpha(colorAlpha);

                // The background is the guide crop with the edge crop drawn over it; a second edge
                // crop is saved by itself as the outline.
                final Bitmap backgroundBitmap = overlay(mGuideImageView.crop(), mCropView.crop());

                saveImage(backgroundBitmap, mCropView.crop());
                break;
        }
    }

    private void setGuideImageAlpha(int colorAlpha) {
        if (mGuideImageView == null || mGuideImageView.getImageBitmap() == null || mOriginalBitmap == null) {
            return;
        }

        Bitmap outlineBmp;

        // When mOriginalBitmap is mutable it is changed in place, so the alpha is applied to the
        // bitmap the activity keeps; otherwise a mutable copy is used.
        if (mOriginalBitmap.isMutable()) {
            outlineBmp = mOriginalBitmap;
        } else {
            outlineBmp = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(outlineBmp);
        // DST_IN with a colour whose alpha is colorAlpha multiplies each pixel's alpha by
        // colorAlpha / 255; e.g. 51 leaves opaque pixels at alpha 51.
        canvas.drawColor((colorAlpha & 0xff) << 24, PorterDuff.Mode.DST_IN);
        mGuideImageView.setImageBitmap(outlineBmp, false);
        mGuideImageView.setVisibility(View.VISIBLE);
    }

    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // The result takes its size and config from bmp1; bmp2 is drawn at the top-left corner
        // with no scaling, so it should be the same size.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    private void saveImage(final Bitmap backgroundBitmap, final Bitmap outlineBitmap) {
        final File outlineFile = new File(getColoringDesignFilePath());
        // The background file reuses the outline file's random base name with "_bg" added, so the
        // pair can be matched by name.
        final File backgroundFile = new File(getColoringDesignBackgroundFilePath(FilenameUtils.removeExtension(outlineFile.getName())));

        AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showAttachingDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Pure white pixels are made transparent before each bitmap is written.
                setBitmapColorWhiteToTransparent(outlineBitmap);
                BitmapUtils.saveBitmapToFile(outlineFile, outlineBitmap);

                setBitmapColorWhiteToTransparent(backgroundBitmap);
                BitmapUtils.saveBitmapToFile(backgroundFile, backgroundBitmap);

                // Both file names are handed to the sync manager only after the two files are
                // written.
                MyDesignSyncManager mMyDesignSyncManager = new MyDesignSyncManager(getApplicationContext());
                mMyDesignSyncManager.setInsertItem(outlineFile.getName());
                mMyDesignSyncManager.setInsertItem(backgroundFile.getName());

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                dismissAttachingDialog();

                Toast.makeText(ColoringDesignEditorActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setClass(ColoringDesignEditorActivity.this, ColoringEditorActivity.class);
                // ColoringEditorActivity gets both absolute paths and flags marking this as a
                // newly created design that is not preloaded.
                intent.putExtra("coloring_created_file_path", backgroundFile.getAbsolutePath());
                intent.putExtra("coloring_created_outline_file_path", outlineFile.getAbsolutePath());
                intent.putExtra("coloring_is_preload", false);
                intent.putExtra("coloring_is_new_created", true);

                startActivity(intent);

                // Dismissing happens before finish(), because dismissAttachingDialog does nothing
                // once the activity is finishing.
                setResult(RESULT_OK);
                finish();
            }
        };

        saveTask.execute();
    }

    private String getColoringDesignFilePath() {
        String saveDirPath = FileUtils.getExternalDataAbsolutePath(this) + File.separator + "ColoringMyDesign";
        FileUtils.makeDir(new File(saveDirPath));

        // A random UUID-based name keeps each saved design from replacing an earlier one.
        String fileName = FileUtils.createRandomUUIDName();

        return FileUtils.makeFilePath(saveDirPath, fileName, ".png");
    }

    private String getColoringDesignBackgroundFilePath(String fileName) {
        String saveDirPath = FileUtils.getExternalDataAbsolutePath(this) + File.separator + "ColoringMyDesignBackground";
        FileUtils.makeDir(new File(saveDirPath));
        fileName += "_bg";

        return FileUtils.makeFilePath(saveDirPath, fileName, ".png");
    }

    private void setBitmapColorWhiteToTransparent(Bitmap bitmap) {
        // Only exact opaque white (0xffffffff) is cleared; near-white values such as 0xfffefefe
        // keep their colour. setPixel requires a mutable bitmap.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int inColor = bitmap.getPixel(x, y);
                if (0xffffffff == inColor) {
                    bitmap.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    private synchronized void showAttachingDialog() {
        dismissAttachingDialog(); // dismiss if any

        mProgDiag = ProgressDialog.show(this, null, getString(R.string.saving));
    }

    /**
     * Outside onDestroy, a dialog must not be dismissed once the activity is finishing or destroyed.
     */
    private synchronized void dismissAttachingDialog() {
        if (isFinishing() || isDestroyed()) {
            Log.d(TAG, "isFinishing() : " + isFinishing() + ", isDestroyed() : " + isDestroyed());
            return;
        }

        if (mProgDiag != null && mProgDiag.isShowing()) {
            mProgDiag.dismiss();
            mProgDiag = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here directly, because dismissAttachingDialog returns early once
        // the activity is finishing or destroyed.
        if (mProgDiag != null && mProgDiag.isShowing()) {
            mProgDiag.dismiss();
        }
        mProgDiag = null;

        super.onDestroy();

        dismissAttachingDialog();
    }

    @Override
    public void onBackPressed() {
        showCancelPopup();
    }

    private class CannyDetectTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Set once doInBackground has started real work; onCancelled uses it to still show a
         * result that was finished before the cancel.
         */
        boolean isProgressed;
        int seekbarMax;
        int progress;

        CannyDetectTask(int progress) {
            this.progress = progress;
        }

        @Override
        protected void onPreExecute() {
            // The seek bar maximum is read on the UI thread before the background work starts.
            seekbarMax = mCannyThresholdSeekbar.getMax();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (!isCancelled()) {
                isProgressed = true;
                Bitmap bitmap;

                // Progress 0 gives a fully transparent page instead of an edge pass. Before an
                // image is loaded mOriginalBitmap is null, so either branch returns null and
                // nothing is shown.
                if (this.progress == 0) {
                    bitmap = makeTransparencyColor(mOriginalBitmap);
                } else {
                    // A higher setting means a lower threshold and more lines; with max m,
                    // progress p runs cannyDetect with m - p.
                    this.progress = seekbarMax - this.progress;
                    bitmap = cannyDetect(mOriginalBitmap, this.progress);
                }

                return bitmap;
            }

            return null;
        }

        @Override
        protected void onCancelled(Bitmap b) {
            // onCancelled gets the result of a task that finished despite the cancel, so the last
            // finished pass is still shown.
            if (isProgressed && b != null) {
                setImage(b);
            }
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            if (b != null) {
                setImage(b);
            }
        }

        private void setImage(Bitmap b) {
            // The false argument is passed to the crop library with each new edge bitmap, as is
            // also done for the alpha-adjusted guide bitmap.
            mCropView.setImageBitmap(b, false);
        }
    }

    private void showCancelPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.discard_this_changes);
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Only the discard button closes the editor; the cancel button just dismisses the dialog
        // and the edit goes on.
        builder.setPositiveButton(getString(R.string.discard), (dialog, id) -> {
            dialog.dismiss();
            ColoringDesignEditorActivity.this.finish();
            Toast.makeText(ColoringDesignEditorActivity.this, R.string.sp_msg_discarded_toast_message_NORMAL, Toast.LENGTH_SHORT).show();
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // System UI visibility is applied again on resume, on configuration change and on
        // multi-window change.
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        CommonUtils.updateSystemUiVisibility(this);
    }
}
