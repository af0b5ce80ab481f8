/*
 * Rewrites text in which a letter, digit or Hangul consonant is wrapped between two marker code
 * points into one enclosed character: a circled letter, a circled number or a parenthesized Hangul
 * letter. Circled values come from offset arithmetic on the first character of each range; Hangul
 * letters map one to one. A wrapped span that does not qualify keeps its content, and its markers
 * become ordinary parentheses. The single static method rebuilds the immutable String after each
 * match and resumes scanning just past the change.
 */
package com.lge.qmemoplus.myscript;

import android.text.TextUtils;

public class Remap {
    /**
     * Both markers lie above U+FFFF, so each takes two chars (a surrogate pair) in a Java String;
     * every +2 offset in remapCircleCharacters skips one marker.
     */
    private final static int[] UNICODE_OPEN_SURROUNDING = {0xf0000};
    private final static int[] UNICODE_CLOSE_SURROUNDING = {0xf0001};
    private final static int UNICODE_CIRCLED_LATIN_CAPITALL_A = 0x24B6;
    private final static int UNICODE_CIRCLED_LATIN_SMALL_A = 0x24D0;
    private final static int UNICODE_CIRCLED_DIGIT_ONE = 0x2460;
    private final static int UNICODE_CIRCLED_DIGIT_TWO = 0x2461;
    private final static int UNICODE_CIRCLED_DIGIT_TEN = 0x2469;
    private final static int UNICODE_CIRCLED_DIGIT_TWENTY = 0x2473;
    private final static int UNICODE_CIRCLED_DIGIT_ZERO = 0x24EA;
    /**
     * These name the consonants accepted between markers; each maps to the parenthesized constant
     * with the same suffix.
     */
    private final static int UNICODE_HANGUL_LETTER_KIYEOK = 0x3131;
    private final static int UNICODE_HANGUL_LETTER_NIEUN = 0x3134;
    private final static int UNICODE_HANGUL_LETTER_TIKEUT = 0x3137;
    private final static int UNICODE_HANGUL_LETTER_RIEUL = 0x3139;
    private final static int UNICODE_HANGUL_LETTER_MIEUM = 0x3141;
    private final static int UNICODE_HANGUL_LETTER_PIEUP = 0x3142;
    private final static int UNICODE_HANGUL_LETTER_SIOS = 0x3145;
    private final static int UNICODE_HANGUL_LETTER_IEUNG = 0x3147;
    private final static int UNICODE_HANGUL_LETTER_CIEUC = 0x3148;
    private final static int UNICODE_HANGUL_LETTER_CHIEUCH = 0x314A;
    private final static int UNICODE_HANGUL_LETTER_KHIEUKH = 0x314B;
    private final static int UNICODE_HANGUL_LETTER_THIEUTH = 0x314C;
    private final static int UNICODE_HANGUL_LETTER_PHIEUPH = 0x314D;
    private final static int UNICODE_HANGUL_LETTER_HIEUH = 0x314E;
    private final static int UNICODE_PARENTHESIZED_HANGUL_KIYEOK = 0x3200;
    private final static int UNICODE_PARENTHESIZED_HANGUL_NIEUN = 0x3201;
    private final static int UNICODE_PARENTHESIZED_HANGUL_TIKEUT = 0x3202;
    private final static int UNICODE_PARENTHESIZED_HANGUL_RIEUL = 0x3203;
    private final static int UNICODE_PARENTHESIZED_HANGUL_MIEUM = 0x3204;
    private final static int UNICODE_PARENTHESIZED_HANGUL_PIEUP = 0x3205;
    private final static int UNICODE_PARENTHESIZED_HANGUL_SIOS = 0x3206;
    private final static int UNICODE_PARENTHESIZED_HANGUL_IEUNG = 0x3207;
    private final static int UNICODE_PARENTHESIZED_HANGUL_CIEUC = 0x3208;
    private final static int UNICODE_PARENTHESIZED_HANGUL_CHIEUCH = 0x3209;
    private final static int UNICODE_PARENTHESIZED_HANGUL_KHIEUKH = 0x320A;
    private final static int UNICODE_PARENTHESIZED_HANGUL_THIEUTH = 0x320B;
    private final static int UNICODE_PARENTHESIZED_HANGUL_PHIEUPH = 0x320C;
    private final static int UNICODE_PARENTHESIZED_HANGUL_HIEUH = 0x320D;

    /**
     * Returns s with every marker pair resolved; s must not be null. The variable i is where the
     * next search for an opening marker begins. start and end are char indexes of the current
     * markers, c is the first enclosed code point, and step is the index, counted from start,
     * where a qualifying span must end.
     */
    public static String remapCircleCharacters(String s) {
        int i = 0;
        int start;
        int end;
        int step;
        int c = 0;

        // Encodes each marker code point as its two-char UTF-16 form so indexOf can match it.
        String sOpen = new String(UNICODE_OPEN_SURROUNDING, 0, 1);
        String sClose = new String(UNICODE_CLOSE_SURROUNDING, 0, 1);

        do {
            // find opening unicode
            start = s.indexOf(sOpen, i);
            if (start == -1)
                break;

            // find closing unicode
            end = s.indexOf(sClose, start + 2);
            if (end == -1) {
                // no closing bracket. change the opening bracket and continue
                s = s.replace(sOpen, "(");
                i = start + 1;
                continue;
            }

            // For an empty span this reads the closing marker itself, which matches no branch, so
            // the span becomes "()".
            c = s.codePointAt(start + 2);
            // The value 3 covers the two marker chars plus one enclosed char; a code point
            // matching no branch keeps the empty replacement and takes the parenthesis path.
            step = 3;

            String replacement = "";

            if (0x41 <= c && c <= 0x5A) {
                // Capitalized ABC
                int[] code = {
                        UNICODE_CIRCLED_LATIN_CAPITALL_A
                };

                // Example: 'C' (0x43) gives UNICODE_CIRCLED_LATIN_CAPITALL_A + 2.
                code[0] += c - 0x41;
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (0x61 <= c && c <= 0x7A) {
                // Small abc
                int[] code = {
                        UNICODE_CIRCLED_LATIN_SMALL_A
                };
                code[0] += c - 0x61;
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x30) {
                // zero
                int[] code = {
                        UNICODE_CIRCLED_DIGIT_ZERO
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x31) {
                // one or ten
                int c2 = s.codePointAt(start + 3);
                if (0x30 <= c2 && c2 <= 0x39) { // between 0 and 9
                    // ten to nineteen
                    int[] code = {
                            UNICODE_CIRCLED_DIGIT_TEN
                    };
                    // Example: "15" gives UNICODE_CIRCLED_DIGIT_TEN + 5 with step 4, and "10"
                    // gives TEN itself.
                    code[0] += c2 - 0x30;
                    replacement = new String(code, 0, 1);
                    step = 4;
                } else {
                    // Keep it as one.
                    int[] code = {
                            UNICODE_CIRCLED_DIGIT_ONE
                    };
                    replacement = new String(code, 0, 1);
                    step = 3;
                }
            } else if (c == 0x32) {
                // two or twenty
                int c2 = s.codePointAt(start + 3);
                // Only "20" reaches the twenty constant; "21" takes the two branch with step 3,
                // fails the length check below and falls back to parentheses.
                if (c2 == 0x30) { // zero
                    int[] code = {
                            UNICODE_CIRCLED_DIGIT_TWENTY
                    };
                    replacement = new String(code, 0, 1);
                    step = 4;
                } else {
                    // Keep it as two.
                    int[] code = {
                            UNICODE_CIRCLED_DIGIT_TWO
                    };
                    replacement = new String(code, 0, 1);
                    step = 3;
                }
            } else if (c >= 0x33 && c <= 0x39) {  // between 3 and 9
                int[] code = {
                        UNICODE_CIRCLED_DIGIT_ONE
                };
                // Offset from '1': '5' (0x35) gives UNICODE_CIRCLED_DIGIT_ONE + 4.
                code[0] += c - 0x31;
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3131) {
                // Kiyeok
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_KIYEOK
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3134) {
                // Nieun
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_NIEUN
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3137) {
                // Tikeut
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_TIKEUT
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3139) {
                // Rieul
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_RIEUL
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3141) {
                // Mieum
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_MIEUM
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3142) {
                // Pieup
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_PIEUP
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3145) {
                // Sios
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_SIOS
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3147) {
                // Ieung
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_IEUNG
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x3148) {
                // Cieuc
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_CIEUC
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x314A) {
                // Chieuch
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_CHIEUCH
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x314B) {
                // Khieukh
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_KHIEUKH
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x314C) {
                // Thieuth
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_THIEUTH
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x314D) {
                // Pieuph
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_PHIEUPH
                };
                replacement = new String(code, 0, 1);
                step = 3;
            } else if (c == 0x314E) {
                // hieuh
                int[] code = {
                        UNICODE_PARENTHESIZED_HANGUL_HIEUH
                };
                replacement = new String(code, 0, 1);
                step = 3;
            }

            // The span qualifies only if the closing marker starts exactly where the consumed
            // chars end. Example: open, 'A', close at index 0 gives end 3 == 0 + 3, but open, 'A',
            // 'B', close gives end 4, so the letter mapping is dropped.
            if (start + step == end) {
                // There were only one character between the triple.
                // Replace with the circle alternative.
                // We keep 'step' value. Thus, no modification required.
            } else {
                // We are going to replace the brackets with parentheses.
                replacement = "";
            }

            // TextUtils.isEmpty is true both for an unmatched character and for a rejected length,
            // so both take the bracket path.
            if (!TextUtils.isEmpty(replacement)) {
                // Replace the whole string by one unicode
                s = s.replace(s.substring(start, end + 2), replacement);
                // adjust parsing offset
                i = start + replacement.length();
            } else {
                // Replace brackets
                s = s.substring(0, start) + "(" + s.substring(start + 2, end) + ")" + s.substring(end + 2);
                i = start + 1;
            }
        } while (true);

        // s comes back unchanged when it holds no opening marker.
        return s;
    }
}
