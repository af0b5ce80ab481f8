/*
 * Turns weather condition codes, given as strings or ints, into drawable resource ids or
 * Drawables, and formats or converts temperature strings. Each String overload parses the code
 * with getWeatherIconIndex and passes it to the int overload. There a switch picks one drawable
 * from one of three families, prefixed ic_s_, ic_c_ and ic_m_, and the Drawable methods then load
 * that id through the Context. A code that cannot be parsed becomes 0, which no case matches, so
 * the resource methods return 0 and the Drawable methods return null. All members are static and
 * keep no state.
 */
package com.lge.qmemoplus.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class WeatherConstant {
    private static final String TAG = WeatherConstant.class.getSimpleName();

    /**
     * Condition codes 1 to 17. Each of the three resource switches below has one case for every
     * code, and any value outside this range reaches the default and yields resource 0.
     */
    public static final int CLEAR_DAY = 1;
    public static final int HOT = 2;
    public static final int CLEAR_NIGHT = 3;
    public static final int PARTIAL_DAY = 4;
    public static final int PARTIAL_NIGHT = 5;
    public static final int CLOUDY_DARK = 6;
    public static final int CLOUDY_LIGHT = 7;
    public static final int WINDY = 8;
    public static final int RAIN = 9;
    public static final int SNOWY_RAIN = 10;
    public static final int SNOWY = 11;
    public static final int RAIN_SUNNY = 12;
    public static final int SNOWY_SUNNY = 13;
    public static final int SNOWY_RAIN_SUNNY = 14;
    public static final int SNOWY_ICE = 15;
    public static final int COLD = 16;
    public static final int THUNDER = 17;

    public static final String WEATHER_PACKAGE_NAME = "com.lge.sizechangable.weather.platform";

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, space-padded or non-numeric
     * text such as "4a". The catch turns that into 0, a code no switch case matches. "12" gives
     * 12, which is RAIN_SUNNY.
     */
    private static int getWeatherIconIndex(String iconIndex) {
        int index = 0;
        try {
            index = Integer.parseInt(iconIndex);
        } catch (NumberFormatException nfe) {
            index = 0;
        }
        return index;
    }

    public static Drawable getWeatherIcon(Context context, String iconIndex) {
        return getWeatherIcon(context, getWeatherIconIndex(iconIndex));
    }

    /**
     * Logs the incoming code, then looks up the ic_s_ resource. A result of 0 means the code is
     * not in 1 to 17, so null is returned rather than calling getDrawable with id 0, which would
     * throw Resources.NotFoundException.
     */
    public static Drawable getWeatherIcon(Context context, int iconIndex) {
        Log.d(TAG, "[getWeatherIcon] iconNumberFromService : " + iconIndex);
        int resId = getWeatherIconResource(context, iconIndex);
        if (resId > 0) {
            return context.getDrawable(resId);
        }
        return null;
    }

    public static int getWeatherIconResource(Context context, String iconIndex) {
        return getWeatherIconResource(context, getWeatherIconIndex(iconIndex));
    }

    public static Drawable getPreviewWeatherIcon(Context context, String iconIndex) {
        return getPreviewWeatherIcon(context, getWeatherIconIndex(iconIndex));
    }

    /**
     * Same lookup-then-load pattern as getWeatherIcon, but with the ic_c_ family and without
     * logging.
     */
    public static Drawable getPreviewWeatherIcon(Context context, int iconIndex) {
        int resId = getPreviewWeatherIconResource(context, iconIndex);
        if (resId > 0) {
            return context.getDrawable(resId);
        }
        return null;
    }

    public static int getPreviewWeatherIconResource(Context context, String iconIndex) {
        return getPreviewWeatherIconResource(context, getWeatherIconIndex(iconIndex));
    }

    public static Drawable getPreviewMetaInfoWeatherIcon(Context context, String iconIndex) {
        return getPreviewMetaInfoWeatherIcon(context, getWeatherIconIndex(iconIndex));
    }

    /**
     * Same pattern with the ic_m_ family. Callers must handle null for unknown codes.
     */
    public static Drawable getPreviewMetaInfoWeatherIcon(Context context, int iconIndex) {
        Log.d(TAG, "[getWeatherIcon] iconNumberFromService : " + iconIndex);
        int resId = getPreviewMetaInfoWeatherIconResource(context, iconIndex);
        if (resId > 0) {
            return context.getDrawable(resId);
        }
        return null;
    }

    public static int getPreviewMetaInfoWeatherIconResource(Context context, String iconIndex) {
        return getPreviewMetaInfoWeatherIconResource(context, getWeatherIconIndex(iconIndex));
    }

    /**
     * Formats a Celsius string as a rounded whole number followed by a single-character unit sign.
     * When SystemPropertyInfoUtils.isBuildTargetUS() is true, the value is converted to Fahrenheit
     * first. Example: "21.4" gives "21℃"; on a US build, 21.4 * 1.8 + 32 = 70.52 rounds to "71℉".
     * Null or empty input returns null. Text that Double.parseDouble cannot read throws
     * NumberFormatException to the caller.
     */
    public static String appendTempIcon(String tempStr) {
        if (TextUtils.isEmpty(tempStr)) {
            return null;
        }
        double temp = Double.parseDouble(tempStr);
        String result = "";
        if (SystemPropertyInfoUtils.isBuildTargetUS()) {
            // Math.round returns a long, so the concatenated string never has a decimal point;
            // -0.4 becomes "0".
            result = Math.round(changeCelsiusToFahrenheit(temp)) + "℉";
        } else {
            result = Math.round(temp) + "℃";
        }
        Log.d(TAG, "[appendTempIcon] temperature : " + result);
        return result;
    }

    /**
     * Returns the temperature in whole Celsius as a string. Only an exact, case-sensitive "F"
     * triggers conversion; any other non-empty unit, including "f" or "C", leaves the number as it
     * is and only rounds it. Example: ("70", "F") gives (70 - 32) / 1.8 = 21.11, so "21"; ("21.6",
     * "C") gives "22". Null or empty arguments return null, and an unparsable number throws
     * NumberFormatException.
     */
    public static String getCelsius(String tempInt, String unit) {
        if (TextUtils.isEmpty(tempInt) || TextUtils.isEmpty(unit)) {
            return null;
        }
        boolean isFahrenheit = "F".equals(unit);
        double temp = Double.parseDouble(tempInt);
        double resultCelsius = temp;
        if (isFahrenheit) {
            resultCelsius = changeFahrenheitToCelsius(temp);
        }
        return String.valueOf(Math.round(resultCelsius));
    }

    /**
     * Linear conversion: 0 gives 32, 100 gives 212, and -40 maps to itself.
     */
    public static double changeCelsiusToFahrenheit(double temp) {
        return temp * 1.8 + 32;
    }

    /**
     * Inverse of changeCelsiusToFahrenheit: 212 gives 100 and 32 gives 0, before any rounding by
     * the caller.
     */
    public static double changeFahrenheitToCelsius(double temp) {
        return (temp - 32) / 1.8;
    }

    /**
     * Maps a condition code to an ic_m_ drawable id, or 0 for any code outside 1 to 17.
     * getPreviewMetaInfoWeatherIcon tests for 0 before loading.
     */
    public static int getPreviewMetaInfoWeatherIconResource(Context context, int iconIndex) {
        int resId = 0;
        switch (iconIndex) {
            case CLEAR_DAY:
                resId = R.drawable.ic_m_weather_fair_day;
                break;
            case HOT:
                resId = R.drawable.ic_m_weather_hot;
                break;
            case CLEAR_NIGHT:
                resId = R.drawable.ic_m_weather_fair_night;
                break;
            case PARTIAL_DAY:
                resId = R.drawable.ic_m_weather_partly_cloudy;
                break;
            case PARTIAL_NIGHT:
                resId = R.drawable.ic_m_weather_partly_cloudy_night;
                break;
            case CLOUDY_DARK:
                resId = R.drawable.ic_m_weather_foggy;
                break;
            case CLOUDY_LIGHT:
                resId = R.drawable.ic_m_weather_cloudy;
                break;
            case WINDY:
                resId = R.drawable.ic_m_weather_windy;
                break;
            case RAIN:
                resId = R.drawable.ic_m_weather_rain;
                break;
            case SNOWY_RAIN:
                resId = R.drawable.ic_m_weather_cloudy_with_rain_snow;
                break;
            case SNOWY:
                resId = R.drawable.ic_m_weather_cloudy_with_snow;
                break;
            case RAIN_SUNNY:
                resId = R.drawable.ic_m_weather_rain_to_clear;
                break;
            case SNOWY_SUNNY:
                resId = R.drawable.ic_m_weather_snow_to_clear;
                break;
            case SNOWY_RAIN_SUNNY:
                resId = R.drawable.ic_m_weather_snow_rain_to_clear;
                break;
            // SNOWY_ICE reuses the plain snow drawable of SNOWY, and the ic_c_ and ic_s_ switches
            // do the same, so the two codes always look identical.
            case SNOWY_ICE:
                resId = R.drawable.ic_m_weather_cloudy_with_snow;
                break;
            case COLD:
                resId = R.drawable.ic_m_weather_cold;
                break;
            case THUNDER:
                resId = R.drawable.ic_m_weather_thunder;
                break;
            // Unknown codes land here, including the 0 produced by failed parsing.
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    /**
     * Same code-to-drawable mapping for the ic_c_ family used by getPreviewWeatherIcon. The three
     * switches cover the same codes in the same order, so a new code needs a case in all three.
     */
    public static int getPreviewWeatherIconResource(Context context, int iconIndex) {
        int resId = 0;
        switch (iconIndex) {
            case CLEAR_DAY:
                resId = R.drawable.ic_c_weather_fair_day;
                break;
            case HOT:
                resId = R.drawable.ic_c_weather_hot;
                break;
            case CLEAR_NIGHT:
                resId = R.drawable.ic_c_weather_fair_night;
                break;
            case PARTIAL_DAY:
                resId = R.drawable.ic_c_weather_partly_cloudy;
                break;
            case PARTIAL_NIGHT:
                resId = R.drawable.ic_c_weather_partly_cloudy_night;
                break;
            case CLOUDY_DARK:
                resId = R.drawable.ic_c_weather_foggy;
                break;
            case CLOUDY_LIGHT:
                resId = R.drawable.ic_c_weather_cloudy;
                break;
            case WINDY:
                resId = R.drawable.ic_c_weather_windy;
                break;
            case RAIN:
                resId = R.drawable.ic_c_weather_rain;
                break;
            case SNOWY_RAIN:
                resId = R.drawable.ic_c_weather_cloudy_with_rain_snow;
                break;
            case SNOWY:
                resId = R.drawable.ic_c_weather_cloudy_with_snow;
                break;
            case RAIN_SUNNY:
                resId = R.drawable.ic_c_weather_rain_to_clear;
                break;
            case SNOWY_SUNNY:
                resId = R.drawable.ic_c_weather_snow_to_clear;
                break;
            case SNOWY_RAIN_SUNNY:
                resId = R.drawable.ic_c_weather_snow_rain_to_clear;
                break;
            case SNOWY_ICE:
                resId = R.drawable.ic_c_weather_cloudy_with_snow;
                break;
            case COLD:
                resId = R.drawable.ic_c_weather_cold;
                break;
            case THUNDER:
                resId = R.drawable.ic_c_weather_thunder;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    /**
     * Code-to-drawable mapping for the ic_s_ family, used by getWeatherIcon and the String
     * overload of getWeatherIconResource.
     */
    public static int getWeatherIconResource(Context context, int iconIndex) {
        int resId = 0;
        switch (iconIndex) {
            case CLEAR_DAY:
                resId = R.drawable.ic_s_weather_fair_day;
                break;
            case HOT:
                resId = R.drawable.ic_s_weather_hot;
                break;
            case CLEAR_NIGHT:
                resId = R.drawable.ic_s_weather_fair_night;
                break;
            case PARTIAL_DAY:
                resId = R.drawable.ic_s_weather_partly_cloudy;
                break;
            case PARTIAL_NIGHT:
                resId = R.drawable.ic_s_weather_partly_cloudy_night;
                break;
            case CLOUDY_DARK:
                resId = R.drawable.ic_s_weather_foggy;
                break;
            case CLOUDY_LIGHT:
                resId = R.drawable.ic_s_weather_cloudy;
                break;
            case WINDY:
                resId = R.drawable.ic_s_weather_windy;
                break;
            case RAIN:
                resId = R.drawable.ic_s_weather_rain;
                break;
            case SNOWY_RAIN:
                resId = R.drawable.ic_s_weather_cloudy_with_rain_snow;
                break;
            case SNOWY:
                resId = R.drawable.ic_s_weather_cloudy_with_snow;
                break;
            case RAIN_SUNNY:
                resId = R.drawable.ic_s_weather_rain_to_clear;
                break;
            case SNOWY_SUNNY:
                resId = R.drawable.ic_s_weather_snow_to_clear;
                break;
            case SNOWY_RAIN_SUNNY:
                resId = R.drawable.ic_s_weather_snow_rain_to_clear;
                break;
            case SNOWY_ICE:
                resId = R.drawable.ic_s_weather_cloudy_with_snow;
                break;
            case COLD:
                resId = R.drawable.ic_s_weather_cold;
                break;
            case THUNDER:
                resId = R.drawable.ic_s_weather_thunder;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }
}
