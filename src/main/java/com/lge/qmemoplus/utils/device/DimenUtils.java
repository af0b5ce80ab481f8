package com.lge.qmemoplus.utils.device;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;

import com.lge.qmemoplus.R;

/**
 * 화면 크기 대응작업 특정 타입의 dimen을 정의하는 클래스이다. <br>
 * 단말의 display metrics를 basis로 하여 위젯들의 크기를 scaling한다.
 *
 */
public class DimenUtils {

    private static final String TAG = DimenUtils.class.getSimpleName();

    public static final int USING_DEVICE_VALUE = 0;

    private static final int BASE_WIDTH = 720;

    /**
     * width 값에 따른 scaled 위젯 비율을 반환한다. <br>
     *
     * @param context Context
     * @param width
     * @return  float
     */
    public static float getCompatibleScale(Context context, int width) {
        float scaler = 1.0f;
        // Widths below 1, or equal to the device minimum size, give scale 1.0. Example: device
        // 1080, width 720 gives 1.5.
        if (width >= 1 && width != DeviceInfoUtils.getRealDeviceMinSize(context)) {
            scaler = DeviceInfoUtils.getRealDeviceMinSize(context) / (float) width;
            Log.d(TAG, "[getImageSizeCompatible] scale " + scaler);
        }
        return scaler;
    }

    /**
     * 원하는 폰트 사이즈를 (px)형태로 반환한다.  <br>
     * 디바이스 width가 변경될 경우, 해당 디바이스에서 생성된 view 의 폰트 사이즈 보정을 할때 호출한다.
     * @param context Context
     * @param inputFontSize original font size to set (pxUnit)
     * @param orgWidth orginal device width
     * @return target font size changed by device width.
     * orgWidth 값이 1보다 작으면 style의 기본 font size를 리턴한다.
     */
    public static float getFontSizeCompatible(Context context, float inputFontSize, int orgWidth) {

        final int CONFIG_FONT_SIZE = getEditorFontSizeInStyle(context);
        final int CONTEXT_DEVICE_WIDTH = DeviceInfoUtils.getRealDeviceMinSize(context);

        Log.d(TAG, "[getFontSizeCompatible] input font size: "
                + inputFontSize + " device font size " + CONFIG_FONT_SIZE
                + "  input memo Width: " + orgWidth + " device width: "
                + CONTEXT_DEVICE_WIDTH);

        if (orgWidth < 1) {
            Log.d(TAG, "[getFontSizeCompatible] wrong memo Width return default font size ");
            return (float) CONFIG_FONT_SIZE; // px
        }

        // exception case
        if (orgWidth == 800 && Build.MODEL.contains("LG-V700")) {
            return (float) CONFIG_FONT_SIZE;
        }

        // Legacy Case
        if (inputFontSize < 1.0f) {
            Log.d(TAG, "[getFontSizeCompatible] input font size < 1, old version memo ");
            inputFontSize = (float) getFontSizeOfDeviceWidth(orgWidth);
        }

        if (Float.compare(inputFontSize, 0.0f) == 0) {
            Log.d(TAG, "[getFontSizeCompatible] unknown font size. return default font size ");
            return (float) CONFIG_FONT_SIZE; // px
        }

        // Intial Case
        if (Float.compare(inputFontSize, (float) CONFIG_FONT_SIZE) == 0
                && orgWidth == CONTEXT_DEVICE_WIDTH) {
            Log.d(TAG, "[getFontSizeCompatible] same fontSize. return default font size ");
            return (float) CONFIG_FONT_SIZE; // px
        }

        // Scales by device width over stored width, e.g. 54 px saved at width 1080 and shown on
        // 720 gives 54 * 720 / 1080 = 36. orgWidth is at least 1 here, so the division is defined.
        float orgScale = (float) CONTEXT_DEVICE_WIDTH / (float) orgWidth;
        float compatFontSize = inputFontSize * orgScale;

        // for debug
        Log.d(TAG, "[getFontSizeCompatiblePx] compatible font size" + compatFontSize);

        return compatFontSize;
    }

    /**
     * Maps a stored width to its old pixel font size; 540 and 480 share 27, and any unlisted width
     * gives 0.
     */
    private static int getFontSizeOfDeviceWidth(int deviceWidth) {
        int fontSize = 0;
        switch (deviceWidth) {
            case 1440:
                fontSize = 72;
                break;
            case 1080:
                fontSize = 54;
                break;
            case 720:
                fontSize = 36;
                break;
            case 540:
            case 480:
                fontSize = 27;
                break;
            case 800:
                fontSize = 31;
                break;
            default:
        }
        return fontSize;
    }

    /**
    * text handler 영역과 text check box 와의 우측 마진을 설정
    * @param context Context
    * @return px단위의 우측마진
    *
    */
   public static int getTextCheckBoxEndMargin(Context context) {
       // 2.5% of the shorter side, e.g. 18 px at 720.
       int margin = Math.round(DeviceInfoUtils.getRealDeviceMinSize(context) * 0.025f);
       return margin;
   }

   /**
    * text handler 영역과에서 우측 마진을 설정
    * @param context Context
    * @return px단위의 우측마진
    *
    */
   public static int getTextHandlerEndMargin(Context context) {
       // Gives 4 px at 720.
       int margin = Math.round(DeviceInfoUtils.getRealDeviceMinSize(context) * 0.0055555557f);
       return margin;
   }

    /**
     * QViewLayout에서 여백 설정
     * @param context Context
     * @return px단위의 크기
     *
     */
    public static int getQViewLayoutPadding(Context context) {
        // Gives 40 px at 720.
        int padding = Math.round(DeviceInfoUtils.getRealDeviceMinSize(context) * 0.055555556f);
        return padding;
    }

    /**
     * paper style background에서 horizontal line의 좌우측 여백 설정
     * @param context Context
     * @return px단위의 좌우측 여백
     *
     */
    public static int getPaperStyleLineSidePadding(Context context) {
        // Gives 15 px at 720.
        int padding = Math.round(DeviceInfoUtils.getRealDeviceMinSize(context) * 0.020833334f);
        return padding;
    }

    /**
     * return font size in style
     * @param context Context
     * @return px단위의 font size
     *
     */
    public static int getEditorFontSizeInStyle(Context context) {
        TypedArray array = context.getTheme().obtainStyledAttributes(R.style.text_editor_font_size,
                new int[]{android.R.attr.textSize});
        // Gives -1 when the style has no textSize. The array is recycled once the value is read.
        int fontSize = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return fontSize;
    }

    /**
     * DB에 저장할 font size를 구한다. style의 font size에서 font scale을 제외한 값이다.
     *
     * @param context Context
     * @return font scale이 적용되지 않은 pixel size
     */
    public static int getFontSizeOriginalPxForDB(Context context) {
        float orginalScale = context.getResources().getConfiguration().fontScale;
        // Removes the user font scale, e.g. 60 px at scale 1.2 is stored as 50.
        int orginFontSizeForDB = Math.round(getEditorFontSizeInStyle(context) / orginalScale);
        return orginFontSizeForDB;
    }

    /**
     * 1440 기준의 크기를 단말 크기에 맞게 변환한다.
     * @param context Context
     * @param width   view size
     * @return compatible pixel
     */
    public static int getAudioLayoutSize(Context context, int width) {
        // Sizes are given for a 1440 base, e.g. 200 on a 1080 device gives 150.
        int size = Math.round(((float) width / 1440) * DeviceInfoUtils.getRealDeviceMinSize(context));
        return size;
    }

    /**
     * 디바이스 최대기준의 Thumbnail height를 구한다.
     * @param context Context
     * @return  height
     */
    public static int getThumbnailHeight(Context context) {
        // Truncated to int, e.g. max size 1920 gives 2880.
        int height = (int) (DeviceInfoUtils.getRealDeviceMaxSize(context) * 1.5);
        return height;
    }

    /**
     * implement int from resource to pixel.
     * @param context Context
     * @param id the resource id
     */
    public static final int getResToPixel(Context context, int id) {
        int dimenDpAsInt = context.getResources().getDimensionPixelSize(id);

        // scale the pixel from the 720 base width to the device width
        return getPixel(context, dimenDpAsInt);
    }

    /**
     * Scale the pixel from the 720 base width to the device width.
     *
     * @param context Context
     * @param dimenDpAsInt the pixel size based on 720 width
     */
    public static final int getPixel(Context context, int dimenDpAsInt) {
        // At exactly 720 the value is returned unchanged. Otherwise it scales and truncates, e.g.
        // 20 px on a 1080 device gives 30.
        if (DeviceInfoUtils.getRealDeviceMinSize(context) == BASE_WIDTH) {
            return dimenDpAsInt;
        }

        return (int) ((float) DeviceInfoUtils.getRealDeviceMinSize(context) / (float) BASE_WIDTH
                * dimenDpAsInt);
    }

}
