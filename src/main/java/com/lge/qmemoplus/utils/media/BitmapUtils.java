/*
 * Decodes, rotates, resizes, crops, clips and saves Android bitmaps, and offers pixel checks and
 * size helpers. Rotation uses quarter-turn codes 0 to 3. getImageOrientation derives these codes
 * from EXIF, and rotateBitmapUsingRotation, the saveRR/saveRotation methods and getDegrees consume
 * them. Sample sizes come from the GL maximum texture size, which getMaxTextureSize caches lazily
 * in sMaxTextureSize, or from the canvas maximum bitmap width. Bitmaps are persisted in three
 * forms: JPEG or PNG chosen by file extension, headerless raw pixels that need width and height to
 * reload, and an object stream that also stores dimensions and config.
 */
package com.lge.qmemoplus.utils.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BitmapUtils {

    public static final int AREA_MAGNIFICATION_VALUE = 4;
    /**
     * An image counts as long when width divided by height is below this value; for example,
     * 700x3000 gives 0.233. isLongImage also requires enough height.
     */
    public static final float LONG_IMAGE_RATIO = 0.27f;

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * pre and cur are quarter-turn codes. The angle passed to postRotate is (-delta*90) mod 360,
     * so delta 1 or -3 gives 270, delta 2 or -2 gives 180, and delta 3 or -1 gives 90. For
     * example, pre 1 and cur 0 gives delta -1 and a 90 degree turn. Delta 0 or any out-of-range
     * delta returns src unchanged and unrecycled.
     */
    public static Bitmap rotateBitmapUsingRotation(Bitmap src, int pre, int cur) {
        int degree = 0;
        int delta = cur - pre;
        switch (delta) {
            case 1:
                degree = 270;
                break;
            case 2:
                degree = 180;
                break;
            case 3:
            case -1:
                degree = 90;
                break;
            case -2:
                degree = 180;
                break;
            case -3:
                degree = 270;
                break;
            default:
                return src;
        }
        Log.d(TAG, "[rotateBitmapUsingRotation] degree : " + degree);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, false);
        // When a new bitmap was produced, src is recycled, so the caller must stop using the
        // bitmap it passed in and keep only the returned one.
        if (src != rotatedBitmap) {
            src.recycle();
        }
        return rotatedBitmap;
    }

    public static Bitmap decodeBitmapFromContentUri(Context context, Uri uri) {
        if(!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        return decodeSampledBitmap(context, uri, 1);
    }

    public static Bitmap decodeSampledBitmap(Context context, String path) {
        Uri uri = Uri.fromFile(new File(path));
        return decodeSampledBitmap(context, uri);
    }

    /**
     * Same content-scheme guard as decodeBitmapFromContentUri, but the sample size is computed
     * from the image bounds instead of fixed at 1.
     */
    public static Bitmap decodeSampledBitmapFromContentUri(Context context, Uri uri) {
        if(!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        return decodeSampledBitmap(context, uri);
    }

    private static Bitmap decodeSampledBitmap(Context context, Uri uri) {
        // The sampling calculation opens the Uri once just to read bounds, and the decode below
        // opens it again.
        int inSampleSizeValue = calculateSamplingSizeForLongImage(context,uri);
        return decodeSampledBitmap(context, uri, inSampleSizeValue);
    }

    /**
     * Returns null when the Uri cannot be opened or BitmapFactory cannot decode the stream.
     * inSampleSize n asks BitmapFactory for roughly 1/n of each dimension.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int inSampleSize) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        Log.d(TAG, "decodeBitmapFromContentUri: "+inSampleSize);
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "" + e.getLocalizedMessage());
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "" + e.getLocalizedMessage());
                }
            }
        }
        return bitmap;
    }

    /**
     * Quality 100 is used, and JPEG is chosen only when FileUtils.getExtension yields ".jpg" in
     * any letter case. Every other extension, ".jpeg" included, is written as PNG. Failures are
     * only logged, so the caller gets no signal that the file was not written.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) {
        if (bitmap == null) {
            Log.d(TAG, "[saveBitmapToFile] bitmap is null");
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(
                    ".jpg".equalsIgnoreCase(FileUtils.getExtension(file.getAbsolutePath())) ? Bitmap.CompressFormat.JPEG
                            : Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "[saveBitmapToFile] FileNotFoundException" + e.getMessage());
        } catch (RuntimeException e) {
            Log.d(TAG, "[saveBitmapToFile] RuntimeException" + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "[saveBitmapToFile] IOException" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d(TAG, "[saveBitmapToFile] IOException" + e.getMessage());
                }
            }
        }
    }

    /**
     * Compresses into memory first and writes the bytes in one call. Unlike saveBitmapToFile,
     * bitmap must be non-null. Open and write failures surface as IllegalArgumentException, and
     * close failures as IllegalAccessError.
     */
    public static void saveBitmapToFileUsingByte(File file, Bitmap bitmap)
            throws IllegalArgumentException, IllegalAccessError {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(
                    ".jpg".equalsIgnoreCase(FileUtils.getExtension(file.getAbsolutePath())) ? Bitmap.CompressFormat.JPEG
                            : Bitmap.CompressFormat.PNG, 100, outputStream);
            out.write(outputStream.toByteArray());
            out.flush();
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("FileNotFoundException : " + file);
        } catch (IOException e) {
            throw new IllegalArgumentException("IOException : " + file);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new IllegalAccessError("IOException : " + file);
                }
            }
        }
    }

    /**
     * Writes the raw pixel buffer with no header, getByteCount bytes in all; a 100x50 ARGB_8888
     * bitmap gives 20000 bytes. loadBitmapFromBytesFile can read it back only if the caller
     * supplies the same width and height and the bitmap was ARGB_8888.
     */
    public static void saveBitmapToBytesFile(File file, Bitmap bitmap)
            throws IllegalArgumentException, IllegalAccessError {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The buffer is sized from getByteCount so copyPixelsToBuffer has room for every
            // pixel.
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            out.write(buffer.array());
            out.flush();
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("FileNotFoundException : " + file);
        } catch (IOException e) {
            throw new IllegalArgumentException("IOException : " + file);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new IllegalAccessError("IOException : " + file);
                }
            }
        }
    }

    /**
     * Reads the whole file into a byte array and copies it into a new ARGB_8888 bitmap of the
     * given size. The file must hold at least width*height*4 bytes (100x50 needs 20000), or
     * copyPixelsFromBuffer rejects the buffer. I/O errors are printed and give null.
     */
    public static Bitmap loadBitmapFromBytesFile(File file, int width, int height) {
        Log.d(TAG, "load bytearrya : " + file.length());
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteBuffer buffer = ByteBuffer.wrap(new byte[(int) file.length()]);
            in.read(buffer.array());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Uses an ObjectOutputStream and writes, in order, the pixel array, the width, the height and
     * the config name. loadBitmapFromBytesFileUsingFileChannel reads them back in the same order,
     * so the order and the types must stay in step.
     */
    public static void saveBitmapToBytesFileUsingFileChannel(File file, Bitmap bitmap)
            throws IllegalArgumentException, IllegalAccessError {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ObjectOutputStream objOut = new ObjectOutputStream(out);

            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            byte[] byteArray = buffer.array();
            // The enum name is stored as a string so Bitmap.Config.valueOf can rebuild the config
            // on load.
            String configStr = bitmap.getConfig().name();

            objOut.writeObject(byteArray);
            objOut.writeInt(bitmap.getWidth());
            objOut.writeInt(bitmap.getHeight());
            objOut.writeObject(configStr);
            objOut.flush();

        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("FileNotFoundException : " + file);
        } catch (IOException e) {
            throw new IllegalArgumentException("IOException : " + file);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new IllegalAccessError("IOException : " + file);
                }
            }
        }
    }

    /**
     * Mirrors the save order: pixels, then width, height and config name. A null pixel array
     * yields null without reading further.
     */
    public static Bitmap loadBitmapFromBytesFileUsingFileChannel(File file) {

        Log.d(TAG, "load bytearrya : " + file.length());
        Bitmap result = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ObjectInput objIn = new ObjectInputStream(in);
            byte[] byteArray = (byte[]) objIn.readObject();

            if(byteArray != null) {
                Bitmap bitmap;

                int width = objIn.readInt();
                int height = objIn.readInt();
                String configStr = (String) objIn.readObject();
                Bitmap.Config config = Bitmap.Config.valueOf(configStr);

                // A bitmap of the stored size and config receives the pixels, so their byte count
                // must match what the saved bitmap produced.
                bitmap = Bitmap.createBitmap(width, height, config);
                ByteBuffer buff = ByteBuffer.wrap(byteArray);
                bitmap.copyPixelsFromBuffer(buff);

                // The result is a mutable copy with the same config. The intermediate bitmap is
                // recycled when copy returned a different object.
                result = bitmap.copy(config, true);
                if(!result.equals(bitmap)) {
                    bitmap.recycle();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Copies the Uri contents into outputFile and then decodes that file with a sample size that
     * fits the texture limit. A long image is returned as decoded, without resizing, rotating or
     * rewriting. Any other image goes to the overload, which scales and rotates it by its EXIF
     * orientation and overwrites outputFile with the result.
     */
    public static Bitmap saveRRImageToFile(Context context, File outputFile, Uri inputUri) {
        if (inputUri == null) {
            return null;
        }

        if (TextUtils.isEmpty(inputUri.toString())) {
            return null;
        }

        FileUtils.saveUriToFile(context, inputUri, outputFile);
        String path = outputFile.getAbsolutePath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getAvailableImageSampleSize(path);
        Bitmap origin = BitmapFactory.decodeFile(path, options);

        // options.outWidth and outHeight here are the sampled dimensions from the decode, not the
        // original file size.
        if (isLongImage(options.outWidth, options.outHeight)) {
            return origin;
        }

        Bitmap returnBitmap = saveRRImageToFile(context, outputFile, origin,
                getImageOrientation(outputFile.getAbsolutePath()));
        return returnBitmap;

    }

    /**
     * Turns src upright by rotating from its orientation code to 0, then saves it. When a rotation
     * happens, src is recycled and only the returned bitmap is valid. The file format follows the
     * extension rules of saveBitmapToFile.
     */
    public static Bitmap saveRotationImageToFile(File outputFile, Bitmap src, int orientation) {
        if (src == null) {
            return null;
        }
        Bitmap origin = src;
        if (orientation != 0) {
            origin = rotateBitmapUsingRotation(origin, orientation, 0);
        }
        saveBitmapToFile(outputFile, origin);
        return origin;
    }

    /**
     * Caps the dimension that ends up horizontal at the device's smaller screen side, then rotates
     * the image upright and saves it. For example, with a cap of 1080, a 4000x3000 image with code
     * 1 is scaled by height to 1440x1080 and then turned to 1080x1440. The same image with code 0
     * is scaled by width to 1080x810.
     */
    public static Bitmap saveRRImageToFile(Context context, File outputFile, Bitmap src,
            int orientation) {
        if (src == null) {
            return null;
        }
        // The cap is the device's smaller real dimension, so the saved image is no wider than the
        // screen in portrait.
        int outputAreaMax = DeviceInfoUtils.getRealDeviceMinSize(context);

        Bitmap origin = src;
        int originHeight = origin.getHeight();
        int originWidth = origin.getWidth();
        boolean isNeedResize = false;

        // orientation values from getImageOrientation: 1 = 90 degrees, 3 = 270 degrees
        boolean isSpin =
                (orientation == 1)
                        || (orientation == 3);

        int desiredHeight = 0;
        int desiredWidth = 0;
        if (isSpin) {
            if (originHeight > outputAreaMax) {
                desiredHeight = outputAreaMax;
                desiredWidth = (int) (desiredHeight / (float) originHeight * originWidth);
                isNeedResize = true;
            }

        } else {
            if (originWidth > outputAreaMax) {
                desiredWidth = outputAreaMax;
                desiredHeight = (int) (desiredWidth / (float) originWidth * originHeight);
                isNeedResize = true;
            }
        }

        // After scaling, the scaled copy is what rotateBitmapUsingRotation may recycle, and src
        // itself is left to the caller.
        if (isNeedResize) {
            origin = Bitmap.createScaledBitmap(origin, desiredWidth, desiredHeight, true);
        }
        if (orientation != 0) {
            origin = rotateBitmapUsingRotation(origin, orientation, 0);
        }
        saveBitmapToFile(outputFile, origin);
        return origin;
    }

    /**
     * Maps EXIF rotate-90, rotate-180 and rotate-270 to the codes 1, 2 and 3. Every other EXIF
     * value, including a missing tag and the flipped orientations, gives 0, and so does an
     * IOException. The initial -1 is never returned because every path assigns a value.
     */
    public static int getImageOrientation(String path) {
        int returnValue = -1;
        try {
            ExifInterface exif = new ExifInterface(path);
            int exifRotation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (exifRotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    returnValue = 1;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    returnValue = 2;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    returnValue = 3;
                    break;
                default:
                    returnValue = 0;
                    break;
            }
        } catch (IOException e) {
            returnValue = 0;
        }

        return returnValue;

    }

    /**
     * A bounds-only decode at sample 8 is multiplied back by 8 to estimate the full size cheaply;
     * this can be off by up to 7 pixels per side. If either side exceeds the texture limit, l =
     * max/limit + 1 is rounded up to a power of two. For example, with a limit of 4096, a
     * 10000x6000 image gives l = 3 and a sample size of 4, which decodes to about 2500x1500.
     */
    public static int getAvailableImageSampleSize(String path) {

        BitmapFactory.Options test = new BitmapFactory.Options();
        test.inSampleSize = 8;
        test.inDither = false;
        test.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, test);
        int h = test.outHeight * 8;
        int w = test.outWidth * 8;

        int bitmapLimit = BitmapUtils.getMaxTextureSize();
        int sampleSize = 1;
        if ((h > bitmapLimit || w > bitmapLimit)) {
            int l = (Math.max(h, w) / bitmapLimit) + 1;
            sampleSize = (int) Math.pow(2, Math.ceil(Math.log(l) / Math.log(2)));
        }
        return sampleSize;
    }

    /**
     * Queries GL_MAX_TEXTURE_SIZE, which only yields a value with a current GL context. The array
     * starts at 0, so when the query writes nothing the size falls back to 4096.
     */
    public static void calcMaxTextureSize() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        if (maxSize[0] <= 0) {
            sMaxTextureSize = 4096;
        } else {
            sMaxTextureSize = maxSize[0];
        }
    }

    /**
     * Lazily computes the size once; the fallback 4096 is cached just like a real query result.
     */
    public static int getMaxTextureSize() {
        if (sMaxTextureSize <= 0) {
            calcMaxTextureSize();
        }

        return sMaxTextureSize;
    }

    /**
     * A value of 0 means not yet computed; getMaxTextureSize fills it on first use.
     */
    private static int sMaxTextureSize = 0;

    /**
     * Compares b with a freshly created bitmap of the same size and config, whose pixels are all
     * zero and so fully transparent. sameAs also checks dimensions and config. A null bitmap
     * counts as clean.
     */
    public static boolean isCleanTransparentBitmap(Bitmap b) {
        if (b == null) {
            return true;
        }
        long temp = System.currentTimeMillis();
        Bitmap temp_bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
        boolean result = b.sameAs(temp_bitmap);
        temp = System.currentTimeMillis() - temp;
        Log.d(TAG, "[isCleanTransparentBitmap] handling time " + temp);
        return result;
    }

    /**
     * Downscales by the integer ratio of the smaller side to 150, so a 1080x1920 bitmap gets ratio
     * min(7, 12) = 7 and becomes 154x274. The center pixel is then the reference color, and the
     * columns are checked in three thirds, middle first, stopping at the first mismatch. Null
     * returns false.
     */
    public static boolean isSameAllColor(Bitmap b) {
        if (b == null) {
            return false;
        }
        final int size = 150;
        long temp = System.currentTimeMillis();
        Bitmap temp_bitmap = null;
        int resize_ratio = (b.getWidth() / size) < (b.getHeight() / size)
                ? (b.getWidth() / size) : (b.getHeight() / size);
        int process_width = b.getWidth();
        int process_height = b.getHeight();
        if (resize_ratio > 1) {
            process_width = b.getWidth() / resize_ratio;
            process_height = b.getHeight() / resize_ratio;
            Log.d(TAG, "[isSameAllColor] resized width/height " + process_width + " / "
                    + process_height);
            temp_bitmap = Bitmap.createScaledBitmap(b, process_width, process_height, true);
        } else {
            // No scaling is needed, so a bitmap from createBitmap(b) is used. It may be b itself,
            // which is why recycling below skips the case temp_bitmap == b.
            temp_bitmap = Bitmap.createBitmap(b);
        }
        int main_color = temp_bitmap.getPixel(process_width / 2, process_height / 2);
        // The three column ranges are [w/3, 2w/3), [0, w/3) and [2w/3, w), which together cover
        // every column.
        int compare_width = process_width / 3;
        boolean result = isSameAllColor(
                temp_bitmap,
                main_color,
                compare_width,
                compare_width * 2);
        if (result) {
            result = isSameAllColor(temp_bitmap, main_color, 0, compare_width);
            Log.d(TAG, "[isSameAllColor] left check " + result);
        }
        if (result) {
            result = isSameAllColor(
                    temp_bitmap,
                    main_color,
                    compare_width * 2,
                    process_width);
            Log.d(TAG, "[isSameAllColor] right check " + result);
        }
        temp = System.currentTimeMillis() - temp;
        Log.d(TAG, "[isSameAllColor] isSame " + result + " time " + temp);
        if (temp_bitmap != null && temp_bitmap != b) {
            temp_bitmap.recycle();
        }
        return result;
    }

    /**
     * Scans columns start to end-1 across every row and returns false at the first pixel that
     * differs from color. It also returns false when either bound exceeds the width, and returns
     * true for an empty range where start equals end.
     */
    private static boolean isSameAllColor(Bitmap b, int color, int start, int end) {
        if (b == null) {
            return false;
        }
        int width = b.getWidth();
        int height = b.getHeight();
        if (width < start || width < end) {
            return false;
        }
        boolean isok = true;
        for (int i = start; i < end; i++) {
            for (int j = 0; j < height; j++) {
                if (b.getPixel(i, j) != color) {
                    isok = false;
                    break;
                }
            }
            if (isok == false) {
                break;
            }
        }
        return isok;
    }

    /**
     * Decodes at full resolution through a read-only file descriptor and returns null when the Uri
     * cannot be opened. The descriptor is closed in every case.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        } catch (FileNotFoundException e) {
            Log.d(TAG, "No Bitmap File Exists Under ");
        } finally {
            FileUtils.closeStream(pfd);
        }
        return bitmap;
    }

    /**
     * Rounds left and top to the nearest pixel, and takes width and height as the span minus 0.5,
     * truncated, with a floor of 1. For example, left 10.3 and right 60.9 give x 10 and width 50.
     * A null input gives a blank transparent ARGB_8888 bitmap of that size, and an area outside
     * the bitmap makes createBitmap throw.
     */
    public static Bitmap cropBitmap(Bitmap inputBitmap, RectF cropArea) {
        int x = (int) (cropArea.left + 0.5f);
        int y = (int) (cropArea.top + 0.5f);
        int width = (int) (cropArea.right - cropArea.left - 0.5f);
        if (width <= 0) {
            width = 1;
        }
        int height = (int) (cropArea.bottom - cropArea.top - 0.5f);
        if (height <= 0) {
            height = 1;
        }
        if (inputBitmap == null) {
            Log.d(TAG, "[cropBitmap] bitmap is null, return empty bitmap");
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            return Bitmap.createBitmap(inputBitmap, x, y, width, height);
        }
    }

    /**
     * Returns a bitmap the size of the path's clamped bounds in which only pixels inside the path
     * are kept and the rest stay transparent. The path is copied so the caller's path is not
     * offset. Null input, or bounds with no positive width or height, returns null.
     */
    public static Bitmap cropBitmap(Bitmap inputBitmap, Path path) {
        if (inputBitmap == null) {
            return null;
        }

        Path deepCopyPath = new Path(path);
        Rect cropArea = getCropArea(deepCopyPath, inputBitmap.getWidth(), inputBitmap.getHeight());

        // getCropArea stores width in right and height in bottom, so these checks reject an empty
        // or off-bitmap box.
        if (cropArea.bottom <= 0 || cropArea.right <= 0) {
            return null;
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(inputBitmap, cropArea.left, cropArea.top,
                cropArea.right, cropArea.bottom);
        // Shifts the path from source coordinates into the cropped bitmap's coordinates before it
        // is used as the clip.
        deepCopyPath.offset(-cropArea.left, -cropArea.top);
        Bitmap maskedImageBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(),
                croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedImageBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.clipPath(deepCopyPath);
        canvas.drawBitmap(croppedBitmap, new Matrix(), new Paint());
        croppedBitmap.recycle();
        return maskedImageBitmap;
    }

    // The returned rect holds x, y, width and height instead of edge coordinates
    private static Rect getCropArea(Path targetPath, int bitmapWidth, int bitmapHeight) {
        // Bounds are computed exactly from the path's curves and then rounded to whole pixels.
        final RectF outputRect = new RectF();
        targetPath.computeBounds(outputRect, true);
        Rect intOutputRect = new Rect();
        outputRect.round(intOutputRect);
        int cropX = intOutputRect.left;
        int cropY = intOutputRect.top;
        int cropWidth = intOutputRect.right - intOutputRect.left;
        int cropHeight = intOutputRect.bottom - intOutputRect.top;

        // A path that starts left of the bitmap keeps only the visible part: bounds from -20 to 80
        // become x 0 with width 80. The top edge is handled the same way.
        if (cropX < 0) {
            cropWidth = intOutputRect.right;
            cropX = 0;
        }
        if (cropY < 0) {
            cropHeight = intOutputRect.bottom;
            cropY = 0;
        }

        // Trims the box to the bitmap: with a bitmap width of 100, x 30 and width 90 become width
        // 70. A path lying wholly beyond the bitmap ends with a non-positive size, which
        // cropBitmap rejects.
        if ((cropX + cropWidth) > bitmapWidth) {
            cropWidth = bitmapWidth - cropX;
        }
        if ((cropY + cropHeight) > bitmapHeight) {
            cropHeight = bitmapHeight - cropY;
        }

        intOutputRect.set(cropX, cropY, cropWidth, cropHeight);
        return intOutputRect;
    }

    /**
     * Crops a region the size of clippingRect and then erases everything outside clippingPath.
     * Returns null when memory runs out, in which case a toast is shown, and also when every
     * remaining pixel is fully transparent.
     */
    public static Bitmap clipBitmap(Context context, Bitmap originBitmap, Path clippingPath,
            Rect clippingRect,
            int maxWidth) {
        Bitmap newImageBitmap = null;
        int cropAreaSx = clippingRect.left;
        int cropAreaWidth = clippingRect.width();
        int cropAreaHeight = clippingRect.height();

        try {
            newImageBitmap = Bitmap.createBitmap(originBitmap, cropAreaSx, maxWidth,
                    cropAreaWidth, cropAreaHeight);
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "OutOfMemory");
            Log.d(TAG, "" + e.getLocalizedMessage());
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.not_enough_memory_for_lasso,
                            context.getResources().getString(R.string.lasso)),
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        Canvas canvas = new Canvas(newImageBitmap);
        // path clips target are except for lasso area
        Path cliped_path = new Path(clippingPath);
        // An inverse fill covers everything outside the path, and the CLEAR mode erases those
        // pixels to transparent.
        cliped_path.setFillType(Path.FillType.INVERSE_WINDING);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);
        // clippingPath is in source coordinates, so the canvas is shifted by the rectangle's
        // top-left to line it up with the cropped bitmap.
        canvas.translate(-clippingRect.left, -clippingRect.top);
        canvas.drawPath(cliped_path, paint);

        // check result
        int[] pixels = new int[newImageBitmap.getHeight() * newImageBitmap.getWidth()];
        newImageBitmap.getPixels(pixels, 0, newImageBitmap.getWidth(), 0, 0,
                newImageBitmap.getWidth(), newImageBitmap.getHeight());
        int pixels_length = pixels.length;
        for (int i = 0; i < pixels_length; i++) {
            if ((pixels[i] & 0xFF000000) != 0) {
                return newImageBitmap;
            }
        }
        return null;
    }

    /**
     * Works on a mutable ARGB_8888 copy, so originBitmap is not changed. The path is shifted so
     * its bounds' top-left sits at the origin and is drawn with the caller's paint. When isclip is
     * set, the fill is inverted so the paint covers the area outside the path.
     */
    public static Bitmap clipSelectableBitmap(Bitmap originBitmap, Path selectablePath,
            Paint paint, boolean isclip) {
        Bitmap newImageBitmap;
        newImageBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final RectF outputRect = new RectF();
        selectablePath.computeBounds(outputRect, true);
        Path offsetPath = new Path(selectablePath);
        offsetPath.offset(-outputRect.left, -outputRect.top);
        Canvas canvas = new Canvas(newImageBitmap);
        if (isclip) {
            offsetPath.setFillType(Path.FillType.INVERSE_WINDING);
        }
        canvas.drawPath(offsetPath, paint);
        return newImageBitmap;
    }

    /**
     * Reads only the header, so no pixel memory is allocated. Returns {width, height}.
     */
    public static int[] retrieveImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {
                options.outWidth, options.outHeight
        };
    }

    /**
     * Like the path version but opens through the ContentResolver, and returns {0, 0} when the Uri
     * cannot be opened.
     */
    public static int[] retrieveImageSize(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            return new int[] {
                    options.outWidth, options.outHeight
            };
        } catch (FileNotFoundException e) {
            Log.w(TAG, "retrieveImageSize: image not found");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "retrieveImageSize: IOException");
                }
            }
        }
        return new int[] {
                0, 0
        };
    }

    /**
     * Streams the Uri into outputFile in 4 KB chunks. Returns true only after every byte is
     * written and flushed, and false when the Uri or file cannot be opened or a read or write
     * fails. A failed copy can leave a partial outputFile behind.
     */
    public static boolean copyFileFromUri(Context context, Uri uri, File outputFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);

            outputStream = new FileOutputStream(outputFile);

            byte[] buf = new byte[4096];
            int len;
            try {
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                Log.w(TAG, "retrieveImageSize: IOException");
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "retrieveImageSize: IOException while output closing.");
                }
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "retrieveImageSize: image not found");
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "retrieveImageSize: IOException while input closing.");
                }
            }
        }
        return false;
    }

    /**
     * The limit is half of Canvas's maximum bitmap width. The sample size is the larger integer
     * ratio of a side to that limit, plus 2, so it is at least 2 once the stream opens and 1 when
     * it cannot. It rises by one more when pixels / ((sample-1)*4) still exceed limit times the
     * device's smaller side. For example, with a limit of 4096, a 1000x20000 image gets max(0, 4)
     * + 2 = 6, and 20,000,000/20 = 1,000,000 stays under 4096*1080, so the result is 6.
     */
    public static int calculateSamplingSizeForLongImage(Context context, Uri uri) {
        InputStream inputStream = null;
        int inSamplingSize = 1;
        try {
            int maxImgSizeProhibitedArea = new Canvas().getMaximumBitmapWidth() / 2;
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inSamplingSize = Math.max(options.outWidth / maxImgSizeProhibitedArea, options.outHeight
                    / maxImgSizeProhibitedArea) + 2;
            int maxImgSizeDesiredShowSize = maxImgSizeProhibitedArea
                    * DeviceInfoUtils.getRealDeviceMinSize(context);
            if ((options.outWidth * options.outHeight / Math.max(1, (inSamplingSize - 1) * 4)) > maxImgSizeDesiredShowSize) {
                inSamplingSize++;
            }

        } catch (FileNotFoundException e) {
            Log.d(TAG, "" + e.getLocalizedMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "" + e.getLocalizedMessage());
                }
            }
        }
        Log.d(TAG, "calculateSamplingSizeForLongImage: " + inSamplingSize);
        return inSamplingSize;
    }

    /**
     * A third of the texture limit; with 4096 this gives 1365.
     */
    public static int getLongImageSplitHeight() {
        return getMaxTextureSize() / 3;
    }

    /**
     * Long means narrower than LONG_IMAGE_RATIO and taller than twice the split height. With a
     * texture limit of 4096 the height must exceed 2730, so a 700x3000 image qualifies. A zero
     * width or height returns false.
     */
    public static boolean isLongImage(float width, int height) {
        if (height == 0 || width == 0) {
            return false;
        }
        float ratio = width / height;
        int splitHeight = getLongImageSplitHeight() * 2;
        Log.d(TAG, "isLongImage: image ratio: " + ratio + " split height " + splitHeight);
        return (ratio < LONG_IMAGE_RATIO) && (height > splitHeight);
    }

    /**
     * Joins the directory and the file name into one File and delegates.
     */
    public static boolean makeEmptyBitmapFile(Context context, String path, String fileName) {
        return makeEmptyBitmapFile(context, new File(path, fileName));
    }

    /**
     * Writes a transparent bitmap sized to the device's smaller side by its larger side, in the
     * format chosen by the file's extension. Returns true whenever the file did not exist, because
     * saveBitmapToFile only logs write failures. An existing file is left untouched and gives
     * false.
     */
    public static boolean makeEmptyBitmapFile(Context context, File file) {
        boolean returnValue = false;
        if (!file.exists()) {
            Bitmap blankBitmap = Bitmap.createBitmap(
                    DeviceInfoUtils.getRealDeviceMinSize(context),
                    DeviceInfoUtils.getRealDeviceMaxSize(context),
                    Bitmap.Config.ARGB_8888);
            BitmapUtils.saveBitmapToFile(file, blankBitmap);
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Converts a quarter-turn code from getImageOrientation into clockwise degrees: 1, 2 and 3
     * give 90, 180 and 270, and any other value gives 0.
     */
    public static int getDegrees(int option) {
        int degrees;

        switch (option) {
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        return degrees;
    }

}
