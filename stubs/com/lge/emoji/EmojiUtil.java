// Stand-in for LG's emoji helper (com.lge.emoji.EmojiUtil, part of LG's framework): finds where an
// emoji sequence starts and counts the emoji in a text, over the platform's grapheme clusters.
package com.lge.emoji;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;
import android.icu.text.BreakIterator;

public final class EmojiUtil {
    private EmojiUtil() {
    }

    /** Start of the character (a whole emoji sequence counts as one) that holds offset. */
    public static int getOffsetBeforeOrAt(CharSequence s, int offset) {
        if (s == null || offset <= 0 || offset >= s.length()) {
            return offset;
        }
        BreakIterator it = BreakIterator.getCharacterInstance();
        it.setText(s.toString());
        if (it.isBoundary(offset)) {
            return offset;
        }
        return it.preceding(offset);
    }

    /** Number of emoji (whole sequences) in the text. */
    public static int lengthEmoji(CharSequence s) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        String text = s.toString();
        BreakIterator it = BreakIterator.getCharacterInstance();
        it.setText(text);
        int count = 0;
        int start = it.first();
        for (int end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
            int cp = text.codePointAt(start);
            if (UCharacter.hasBinaryProperty(cp, UProperty.EMOJI_PRESENTATION)
                    || (UCharacter.hasBinaryProperty(cp, UProperty.EMOJI) && cp > 0x7F
                    && end - start > Character.charCount(cp))) {
                count++;
            }
        }
        return count;
    }
}
