/*
 * Static text helpers for memo content: URL checks and extraction, character-set detection,
 * whole-file text loading from a path or a content Uri, anchor-tag stripping, and a few resource
 * and regex lookups. The text loaders first run detectEncoding over the same source, then open it
 * again and decode it line by line with that charset, so each source is read twice. Read failures
 * make the loaders return null rather than throw.
 */
package com.lge.qmemoplus.utils.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    public static String getHostNameFromURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        try {
            URL parsedUrl = new URL(url);
            return parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    public static boolean isURL(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        try {
            new URL(input);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static String getURL(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        if (isURL(input)) {
            return input;
        }

        int httpIndex = input.indexOf("http");
        if (httpIndex < 0) {
            return null;
        }

        String url = input.substring(httpIndex);
        int space = url.indexOf(" ");
        if (space > 0) {
            url = url.substring(0, space);
        }

        if (isURL(url)) {
            return url;
        }

        return null;
    }

    /**
     * The stream is fed to the universalchardet detector in 4 KB chunks until the detector is done
     * or the data ends. If no charset is guessed, China builds default to "GBK" and all other
     * builds to "UTF-8". Returns null when the Uri cannot be opened or read.
     */
    public static String detectEncoding(Context context, Uri uri) {
        byte[] buf = new byte[4096];
        InputStream fis = null;
        String encoding;
        UniversalDetector detector;
        try {
            fis = context.getContentResolver().openInputStream(uri);
            detector = new UniversalDetector(null);

            int nread;
            // Stops feeding once the detector reports a result, so a large file is usually not
            // read in full.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            encoding = detector.getDetectedCharset();
            if (encoding == null) {
                if (SystemPropertyInfoUtils.isBuildTargetChina()) {
                    encoding = "GBK";
                } else {
                    encoding = "UTF-8";
                }
            }

            detector.reset();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeStream(fis);
        }
        return encoding;
    }

    /**
     * Same detection and defaults as the Uri variant, but the path is opened directly with
     * FileInputStream.
     */
    public static String detectEncoding(String filePath) {
        byte[] buf = new byte[4096];
        FileInputStream fis = null;
        String encoding;
        UniversalDetector detector;
        try {
            fis = new FileInputStream(filePath);
            detector = new UniversalDetector(null);

            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            encoding = detector.getDetectedCharset();
            if (encoding == null) {
                if (SystemPropertyInfoUtils.isBuildTargetChina()) {
                    encoding = "GBK";
                } else {
                    encoding = "UTF-8";
                }
            }

            detector.reset();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeStream(fis);
        }
        return encoding;
    }

    public static String getTextFromFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only the Uri's path component is used, so this fits file-scheme Uris. Content Uris are
        // handled by getTextFromContentUri.
        return getTextFromFile(uri.getPath());
    }

    public static String getTextFromFile(String mDataPath) {
        if (TextUtils.isEmpty(mDataPath)) {
            return null;
        }
        String text;
        FileInputStream fis = null;
        BufferedReader bis = null;
        try {
            // When detection returns null, the InputStreamReader constructor throws
            // NullPointerException. The catch below turns that into a null result.
            String encoding = detectEncoding(mDataPath);
            fis = new FileInputStream(mDataPath);
            bis = new BufferedReader(new InputStreamReader(fis, encoding));
            StringBuilder builder = new StringBuilder();
            String str;
            // readLine strips line terminators, so every line, including the last, gets "\r\n"
            // appended. A file without a trailing newline gains one, and "\n" endings become
            // "\r\n".
            while ((str = bis.readLine()) != null) {
                builder.append(str);
                builder.append("\r\n");
            }
            text = builder.toString();
        } catch (IOException | NullPointerException e) {
            return null;
        } finally {
            FileUtils.closeStream(bis);
            FileUtils.closeStream(fis);
        }
        return text;
    }

    public static String getTextFromContentUri(Context context, Uri uri) {

        if (uri == null) {
            return null;
        }
        // Only content-scheme Uris are read here; any other scheme returns null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        // Detection opens and closes its own stream, so the content is opened again below for
        // decoding.
        String encoding = detectEncoding(context, uri);

        String text;
        InputStream is = null;
        BufferedReader bis = null;
        try {
            is = context.getContentResolver().openInputStream(uri);// textfile uri
            bis = new BufferedReader(new InputStreamReader(is, encoding));
            StringBuilder builder = new StringBuilder();
            String str;
            while ((str = bis.readLine()) != null) {
                builder.append(str);
                builder.append("\r\n");
            }
            text = builder.toString();
        } catch (IOException | NullPointerException e) {
            return null;
        } finally {
            FileUtils.closeStream(bis);
            FileUtils.closeStream(is);
        }

        return text;
    }

    public static String removeAutoLink(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        if (!input.contains("</a>")) {
            return input;
        }
        input = input.replace("</a>", "");
        return input.replaceAll("(<a href=\"\\S+\">)", "");
    }

    /**
     * Returns R.string.picture instead of R.string.image only when
     * DeviceInfoUtils.isFolderSmartPhone is true and the default language is Korean.
     */
    public static int getImageString(Context context) {
        int imageString = R.string.image;
        if (DeviceInfoUtils.isFolderSmartPhone(context) &&
                Locale.getDefault().getLanguage().equals("ko")) {
            imageString = R.string.picture;
        }
        return imageString;
    }

    /* get URL optimum in text */
    public static String getURLFromSendText(String text) {
        // Stays "" for null text or when neither search below finds a link.
        String updatedUrl = "";

        // no message
        if (text == null) {
            return "";
        }

        // Matches an explicit http or https URL whose domain ends in a 2 to 4 letter lowercase
        // suffix. Only the first match is returned.
        String pattern = "https?:\\/\\/(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{2," +
                "256}\\.[a-z]{2,4}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)";

        Pattern pattern1 = Pattern.compile(pattern);
        Matcher matcher = pattern1.matcher(text);

        if (matcher.find()) {
            updatedUrl = matcher.group();
        } else {
            // insert "http://"
            SpannableString spannableTxt = new SpannableString(text);
            // Without a scheme, Linkify finds bare web addresses and its URLSpan holds the URL
            // with a scheme added. The loop overwrites on each span, so with several links the
            // last one wins.
            Linkify.addLinks(spannableTxt, Linkify.WEB_URLS);
            URLSpan[] urlSpans = spannableTxt.getSpans(0, spannableTxt.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                updatedUrl = urlSpan.getURL();
            }
        }
        return updatedUrl;
    }

    /**
     * Character class of the ideographic space U+3000, the ASCII space and the no-break space
     * U+00A0; the trailing literal space repeats the ASCII one. It can be used with
     * String.replaceAll or split.
     */
    public static String getWhiteSpaceRegularExpression() {
        String regex = "[\\u3000\\u0020\\u00A0"
                + " "
                + "]";
        return regex;
    }
}
