/*
 * Runs one Android Patterns regex per mask bit over the text, turns each match into a URL with a
 * scheme, drops overlapping matches, then sets a URLSpan on each kept range. The order matters:
 * old spans go first, all kinds are gathered into one list, and only the pruned list is applied,
 * so links never overlap. The result is true only when at least one span was set.
 */
package com.lge.qmemoplus.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns web addresses, e-mail addresses and phone numbers in a memo's text into links. The mask
 * takes Linkify's bits (WEB_URLS 1, EMAIL_ADDRESSES 2, PHONE_NUMBERS 4); every call first removes
 * the text's old links, so a mask of 0 only removes them.
 */
public class AdvancedLinkify {
    private static final int MIN_PHONE_DIGITS = 5;

    private AdvancedLinkify() {
    }

    public static boolean addLinks(Spannable text, int mask, Context context) {
        if (text == null) {
            return false;
        }
        URLSpan[] old = text.getSpans(0, text.length(), URLSpan.class);
        // Spans are collected before removal, so removing them inside the loop does not disturb
        // the array being walked.
        for (int i = old.length - 1; i >= 0; i--) {
            text.removeSpan(old[i]);
        }
        if (mask == 0) {
            return false;
        }

        ArrayList<LinkSpec> links = new ArrayList<>();
        if ((mask & Linkify.WEB_URLS) != 0) {
            gatherLinks(links, text, Patterns.WEB_URL, new String[] {"http://", "https://", "rtsp://"}, false);
        }
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            gatherLinks(links, text, Patterns.EMAIL_ADDRESS, new String[] {"mailto:"}, false);
        }
        if ((mask & Linkify.PHONE_NUMBERS) != 0) {
            gatherLinks(links, text, Patterns.PHONE, new String[] {"tel:"}, true);
        }
        // Web, e-mail and phone matches can cover the same characters, and pruning must see all
        // kinds together.
        pruneOverlaps(links);

        for (LinkSpec link : links) {
            text.setSpan(new URLSpan(link.url), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return !links.isEmpty();
    }

    private static void gatherLinks(ArrayList<LinkSpec> links, Spannable text, Pattern pattern,
            String[] schemes, boolean isPhone) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String found = m.group(0);
            // Phone matches with fewer than five digits are skipped. For example, "(02) 555-1234"
            // has 9 digits and becomes "tel:025551234", keeping only digits and '+'.
            if (isPhone) {
                int digits = 0;
                for (int i = 0; i < found.length(); i++) {
                    if (Character.isDigit(found.charAt(i))) {
                        digits++;
                    }
                }
                if (digits < MIN_PHONE_DIGITS) {
                    continue;
                }
                found = found.replaceAll("[^0-9+]", "");
            }
            LinkSpec spec = new LinkSpec();
            spec.url = makeUrl(found, schemes);
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
    }

    private static String makeUrl(String url, String[] prefixes) {
        for (String prefix : prefixes) {
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                if (!url.regionMatches(false, 0, prefix, 0, prefix.length())) {
                    url = prefix + url.substring(prefix.length());
                }
                return url;
            }
        }
        return prefixes[0] + url;
    }

    /**
     * Keeps one link where links overlap: the one that starts first, and of two that start
     * together the longer one.
     */
    private static void pruneOverlaps(ArrayList<LinkSpec> links) {
        // Sorting by start, then by end descending, puts the longer of two links with the same
        // start first.
        Collections.sort(links, new Comparator<LinkSpec>() {
            @Override
            public int compare(LinkSpec a, LinkSpec b) {
                if (a.start != b.start) {
                    return a.start < b.start ? -1 : 1;
                }
                return Integer.compare(b.end, a.end);
            }
        });
        int i = 0;
        while (i < links.size() - 1) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            if (b.start < a.end) {
                // The index stays put after a removal, so every later link that overlaps the kept
                // one is also removed. With [0,10), [5,8) and [9,12), only [0,10) remains.
                links.remove(i + 1);
            } else {
                i++;
            }
        }
    }
}
