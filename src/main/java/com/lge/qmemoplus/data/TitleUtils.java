/*
 * Builds a one-line title for a memo's context menu. getContextMenuTitle reads the memo's object
 * order string and lets whichever comes first, "T" for text or "C" for checkbox, decide the
 * source. Text comes from the HTML description with whitespace collapsed and is cut to MAX_LENGTH.
 * A checklist title is the first checkbox line that has content. A memo with an empty order string
 * goes to getOtherMenuTitle, which picks a label from the memo's type and fields.
 */
package com.lge.qmemoplus.data;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.qmemoplus.weather.WeatherConstant;

public class TitleUtils {
    /**
     * Text titles are cut with substring, so the limit counts UTF-16 chars, not visible
     * characters.
     */
    private static final int MAX_LENGTH = 100;

    //extract safe title of Memo to use ContextMenu

    public static String getContextMenuTitle(Context context, Memo memo) {
        String title = context.getString(R.string.Memo);
        if (memo == null) {
            return title;
        }

        String orders = memo.getObjectOrder();
        if (!TextUtils.isEmpty(orders)) {
            // Only the first "T" and first "C" positions matter. For example, with orders "ITC"
            // textIndex is 1 and checkboxIndex is 2, so the text branch is taken.
            int textIndex = orders.indexOf("T");
            int checkboxIndex = orders.indexOf("C");

            if ((textIndex == -1) && (checkboxIndex == -1)) {
                // No text or checkbox object: multimedia only
                return context.getString(R.string.multimedia_memo);
            } else if ((textIndex != -1) && ((textIndex < checkboxIndex) || (checkboxIndex == -1))) {
                Spanned spannedDesc = QHtml.fromHtml(memo.getDesc());
                String titleString = (new SpannedString(spannedDesc)).toString();
                // All whitespace kinds become single spaces, and doubled spaces are then folded
                // down in the loop. For example, "a \n\n b" becomes "a b".
                titleString = titleString.replaceAll(StringUtils.getWhiteSpaceRegularExpression(), " ");
                titleString = titleString.replace("\n", " ");    // use whitespace instead of newline.
                while (titleString.contains("  ")) {
                    titleString = titleString.replace("  ", " "); // Replace twin whitespace with one
                }
                title = titleString.trim();                   // Trim the string if it has left whitespace
                if (title.length() > MAX_LENGTH) {
                    title = title.substring(0, MAX_LENGTH);
                }
                return title;
            } else if ((checkboxIndex != -1) && ((checkboxIndex < textIndex) || (textIndex == -1))) {
                // Can return null when the checkbox description is empty or has no line longer
                // than one character.
                return getCheckDescFirstLine(memo.getCheckboxDesc());
            }
        }
        // Reached only when the order string is null or empty, because the three branches above
        // cover every non-empty string.
        return getOtherMenuTitle(context, memo, title);
    }

    /**
     * Checks run in a fixed order and the first match wins: coloring type, scratch type, drawn
     * image, browser URL, reminder, temperature, location. defaultTitle, the Memo string, is used
     * only if none of them applies.
     */
    private static String getOtherMenuTitle(Context context, Memo memo, String defaultTitle) {
        String title;
        if (memo.getType() == DataConstant.Memo.TYPE_COLORING) {
            title = context.getString(R.string.coloring);
        } else if (memo.getType() == DataConstant.Memo.TYPE_SCRATCH) {
            title = context.getString(R.string.scratch);
        } else if (!TextUtils.isEmpty(memo.getDrawImage())) {
            title = context.getString(R.string.handwriting_memo);
        } else if (!TextUtils.isEmpty(memo.getBrowserUrl())) {
            title = memo.getBrowserUrl();
        } else if (!TextUtils.isEmpty(memo.getReminderText())) {
            title = context.getString(R.string.reminder_memo);
        } else if (!TextUtils.isEmpty(memo.getTemperature())) {
            title = WeatherConstant.appendTempIcon(memo.getTemperature());
        } else if (!TextUtils.isEmpty(memo.getLocation())) {
            title = memo.getLocation();
        } else {
            title = defaultTitle;
        }
        return title;
    }

    private static String getCheckDescFirstLine(String checkboxDesc) {
        if (TextUtils.isEmpty(checkboxDesc)) { //CheckboxDesc is Empty
            return null;
        } else {
            String[] result = checkboxDesc.split("\n");
            for (String checkDesc : result) {
                Spanned checkSpan = null;
                // A line of one character or less has nothing after its first character, so it is
                // passed over and the next line is tried.
                if (checkDesc.length() > 1) {
                    // skip the leading check state character
                    checkSpan = QHtml.fromHtml(checkDesc.substring(1, checkDesc.length()));
                }
                if (checkSpan != null) {
                    return (new SpannedString(checkSpan)).toString();
                }
            }
        }
        return null;
    }
}
