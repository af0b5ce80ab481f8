package com.lge.qmemoplus.ui.editor.text;

import android.util.Log;

import com.lge.config.Features2;
import com.lge.emoji.EmojiUtil;

/** <code>EmojiUtil</code> is used only when <code>Features2.emoji()</code> 
 * is enabled and the class can be loaded.
 *
 * @see Features2#emoji()
 */
public class EmojiUtilWrapper {
    private static boolean sEmojiUtilAvailable = false;

    static {
        try {
            if (Features2.emoji().orElse(false)) {
                Class.forName("com.lge.emoji.EmojiUtil");
                sEmojiUtilAvailable = true;
            }
        } catch (ClassNotFoundException e) {
            Log.e("EmojiUtilWrapper", "com.lge.emoji.EmojiUtil is not found.");
        }
    }

    /**
     * Returns same value as <code>EmojiUtil.getOffsetBeforeOrAt</code> if 
     * <code>EmojiUtil</code> is available, otherwise the given index.
     * @param s Target to compute index
     * @param startIndex Index to compute
     * @return start index of emoji
     *
     *  @see Features2#emoji()
     *  @see EmojiUtil#getOffsetBeforeOrAt(CharSequence, int)
     */
    public static int getCharStartPosition(CharSequence s, int startIndex) {
        if (sEmojiUtilAvailable) {
            return EmojiUtil.getOffsetBeforeOrAt(s, startIndex);
        } else {
            // Without EmojiUtil the index is returned unchanged, with no emoji adjustment.
            return startIndex;
        }
    }
}
