/*
 * Two converters share one fixed tag vocabulary. toHtml cuts the Spanned into runs wherever any
 * handled span starts or ends, opens a tag for each span covering a run in a fixed outer-to-inner
 * order (a, div, font, span, b, i, u, strike), escapes the run's text and closes the tags in
 * reverse. fromHtml scans the string character by character, skipping comments, decoding entities
 * and turning each recognised opening tag into an Open record on a stack that holds its output
 * offset. A closing tag pops its match and end applies the span; tags left open are closed when
 * the input ends. Attribute values are decoded by calling fromHtml recursively.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Converts memo text between the HTML kept in the database (desc, checkbox desc) and the Spanned
 * text the editor works on, over the spans the text toolbar sets: bold and italic (StyleSpan),
 * underline, strikethrough, colour (ForegroundColorSpan), size (AbsoluteSizeSpan), alignment
 * (AlignmentSpan.Standard) and auto links (URLSpan, written as a tags that
 * StringUtils.removeAutoLink strips before saving).
 *
 * The text itself is kept exactly: a newline is written as br and no raw newline appears in the
 * output, so callers can join several HTML pieces with "\n" and split them on it; reading keeps
 * spaces and raw newlines as they are. Adjacent runs with the same style are joined into one span
 * when read back.
 */
public class QHtml {

    private QHtml() {
    }

    /**
     * A null text gives an empty string and plain text is only escaped. Tags are reopened for
     * every run, so bold over "ab" with underline on "b" gives <b>a</b><b><u>b</u></b>; fromHtml
     * joins the two bold pieces again.
     */
    public static String toHtml(CharSequence text) {
        StringBuilder out = new StringBuilder();
        if (text == null) {
            return "";
        }
        if (!(text instanceof Spanned)) {
            escape(out, text, 0, text.length());
            return out.toString();
        }
        Spanned sp = (Spanned) text;
        int len = sp.length();
        int next;
        // nextTransition returns a position after i whenever i is below len, so the loop always
        // advances.
        for (int i = 0; i < len; i = next) {
            next = nextTransition(sp, i, len);
            List<String[]> tags = openTags(sp, i, next);
            for (String[] tag : tags) {
                out.append(tag[1]);
            }
            escape(out, sp, i, next);
            // Closing in reverse opening order keeps the tags properly nested.
            for (int j = tags.size() - 1; j >= 0; j--) {
                out.append("</").append(tags.get(j)[0]).append('>');
            }
        }
        return out.toString();
    }

    /**
     * Only these span types break runs or reach the output; spans of any other type are dropped.
     */
    private static final Class<?>[] SPAN_TYPES = {
            URLSpan.class, AlignmentSpan.class, ForegroundColorSpan.class, AbsoluteSizeSpan.class,
            StyleSpan.class, UnderlineSpan.class, StrikethroughSpan.class
    };

    /**
     * Takes the nearest boundary over all handled types, so the set of spans covering [start,
     * next) stays the same across the whole run.
     */
    private static int nextTransition(Spanned sp, int start, int limit) {
        int next = limit;
        for (Class<?> c : SPAN_TYPES) {
            next = Math.min(next, sp.nextSpanTransition(start, limit, c));
        }
        return next;
    }

    /**
     * Keeps only spans that reach over the entire run, dropping any that only touch or partly
     * overlap it.
     */
    private static <T> List<T> covering(Spanned sp, int start, int end, Class<T> c) {
        List<T> list = new ArrayList<>();
        for (T span : sp.getSpans(start, end, c)) {
            if (sp.getSpanStart(span) <= start && sp.getSpanEnd(span) >= end) {
                list.add(span);
            }
        }
        return list;
    }

    /** Tags covering the run [start, end), outermost first: {name, opening tag}. */
    private static List<String[]> openTags(Spanned sp, int start, int end) {
        List<String[]> tags = new ArrayList<>();
        // Each URL span gets its own a tag, so overlapping links nest.
        for (URLSpan span : covering(sp, start, end, URLSpan.class)) {
            tags.add(new String[]{"a", "<a href=\"" + escapeAttr(span.getURL()) + "\">"});
        }
        List<AlignmentSpan> aligns = covering(sp, start, end, AlignmentSpan.class);
        if (!aligns.isEmpty()) {
            // Where several alignment, colour or size spans cover the run, only the last one
            // returned by getSpans is written.
            Layout.Alignment a = aligns.get(aligns.size() - 1).getAlignment();
            tags.add(new String[]{"div", "<div align=\"" + alignName(a) + "\">"});
        }
        List<ForegroundColorSpan> colors = covering(sp, start, end, ForegroundColorSpan.class);
        if (!colors.isEmpty()) {
            int color = colors.get(colors.size() - 1).getForegroundColor();
            tags.add(new String[]{"font", "<font color=\"" + colorName(color) + "\">"});
        }
        List<AbsoluteSizeSpan> sizes = covering(sp, start, end, AbsoluteSizeSpan.class);
        if (!sizes.isEmpty()) {
            AbsoluteSizeSpan s = sizes.get(sizes.size() - 1);
            // For example AbsoluteSizeSpan(20, true) is written as font-size:20dp, and styleSpan
            // reads that back as 20 with dip set, because only a px suffix clears dip.
            tags.add(new String[]{"span", "<span style=\"font-size:" + s.getSize()
                    + (s.getDip() ? "dp" : "px") + "\">"});
        }
        boolean bold = false;
        boolean italic = false;
        for (StyleSpan span : covering(sp, start, end, StyleSpan.class)) {
            // Bold and italic from every style span are merged, so a single BOLD_ITALIC span
            // writes both b and i.
            bold |= (span.getStyle() & Typeface.BOLD) != 0;
            italic |= (span.getStyle() & Typeface.ITALIC) != 0;
        }
        if (bold) {
            tags.add(new String[]{"b", "<b>"});
        }
        if (italic) {
            tags.add(new String[]{"i", "<i>"});
        }
        for (UnderlineSpan span : covering(sp, start, end, UnderlineSpan.class)) {
            // The exact class test skips subclasses of UnderlineSpan, and the break writes at most
            // one u tag.
            if (span.getClass() == UnderlineSpan.class) {
                tags.add(new String[]{"u", "<u>"});
                break;
            }
        }
        if (!covering(sp, start, end, StrikethroughSpan.class).isEmpty()) {
            tags.add(new String[]{"strike", "<strike>"});
        }
        return tags;
    }

    /**
     * "opposite" and "normal" are not CSS values; parseAlign reads them back, and every other
     * alignment falls back to normal.
     */
    private static String alignName(Layout.Alignment a) {
        if (a == Layout.Alignment.ALIGN_CENTER) {
            return "center";
        } else if (a == Layout.Alignment.ALIGN_OPPOSITE) {
            return "opposite";
        }
        return "normal";
    }

    /**
     * Opaque colours lose their alpha byte: 0xFFFF0000 gives "#FF0000", while 0x80FF0000 keeps it
     * as "#80FF0000"; parseColor adds full alpha only to the 7-character form.
     */
    private static String colorName(int color) {
        if (Color.alpha(color) == 0xFF) {
            return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
        }
        return String.format(Locale.US, "#%08X", color);
    }

    /**
     * A newline becomes br and a carriage return becomes a numeric entity, so the output never
     * holds a raw line break; quotes and non-ASCII characters pass through unchanged.
     */
    private static void escape(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '\n':
                    out.append("<br>");
                    break;
                case '\r':
                    out.append("&#13;");
                    break;
                default:
                    out.append(c);
            }
        }
    }

    private static String escapeAttr(String s) {
        StringBuilder out = new StringBuilder();
        escape(out, s == null ? "" : s, 0, s == null ? 0 : s.length());
        // Quotes are escaped as well, so a quote in a URL can't end the href value early; attr
        // decodes it again when read.
        return out.toString().replace("\"", "&quot;");
    }

    // ---- reading ----

    private static class Open {
        final String name;
        final int start;
        final Object span;

        Open(String name, int start, Object span) {
            this.name = name;
            this.start = start;
            this.span = span;
        }
    }

    /**
     * A null source gives an empty result.
     */
    public static Spanned fromHtml(String source) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (source == null) {
            return out;
        }
        List<Open> stack = new ArrayList<>();
        int len = source.length();
        int i = 0;
        while (i < len) {
            char c = source.charAt(i);
            if (c == '<') {
                // A comment with no closing marker swallows the rest of the input.
                if (source.startsWith("<!--", i)) {
                    int close = source.indexOf("-->", i + 4);
                    i = close < 0 ? len : close + 3;
                    continue;
                }
                int close = source.indexOf('>', i + 1);
                // A '<' not followed by a letter, '/', '!' or '?', or with no later '>', is kept
                // as literal text, so "a < b" survives.
                if (close < 0 || !isTagStart(source, i + 1)) {
                    out.append(c);
                    i++;
                    continue;
                }
                handleTag(out, stack, source.substring(i + 1, close));
                i = close + 1;
            } else if (c == '&') {
                int semi = source.indexOf(';', i + 1);
                // An entity is decoded only if its ';' comes within ten characters of the '&';
                // otherwise, or if the name is unknown, the '&' is kept literally and the rest is
                // read as text.
                String decoded = semi > 0 && semi - i <= 10 ? entity(source.substring(i + 1, semi)) : null;
                if (decoded != null) {
                    out.append(decoded);
                    i = semi + 1;
                } else {
                    out.append(c);
                    i++;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        // Unclosed tags are ended innermost first, each running to the end of the text.
        for (int j = stack.size() - 1; j >= 0; j--) {
            end(out, stack.get(j));
        }
        return out;
    }

    private static boolean isTagStart(String s, int i) {
        if (i >= s.length()) {
            return false;
        }
        char c = s.charAt(i);
        return Character.isLetter(c) || c == '/' || c == '!' || c == '?';
    }

    /**
     * The leading '/' of a closing tag and the trailing '/' of a self-closing one are stripped, so
     * "br/" and "br" both give a newline; the name is lower-cased up to the first whitespace.
     */
    private static void handleTag(SpannableStringBuilder out, List<Open> stack, String tag) {
        boolean closing = tag.startsWith("/");
        String body = closing ? tag.substring(1) : tag;
        if (body.endsWith("/")) {
            body = body.substring(0, body.length() - 1);
        }
        body = body.trim();
        int sp = 0;
        while (sp < body.length() && !Character.isWhitespace(body.charAt(sp))) {
            sp++;
        }
        String name = body.substring(0, sp).toLowerCase(Locale.US);
        String attrs = body.substring(sp);

        if (name.equals("br")) {
            // A closing br adds nothing.
            if (!closing) {
                out.append('\n');
            }
            return;
        }
        if (closing) {
            // Only the nearest open tag with the same name is closed; any tags opened inside it
            // stay open, so "<b><i>x</b>y</i>" makes x bold and xy italic. A closing tag with no
            // match is ignored.
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (stack.get(j).name.equals(name)) {
                    end(out, stack.remove(j));
                    break;
                }
            }
            return;
        }
        // A p tag starts a new line unless the text is empty or already ends in one; a closing p
        // adds nothing.
        if (name.equals("p") && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
            out.append('\n');
        }
        Object span = spanFor(name, attrs);
        // Containers are pushed even without a span so that their closing tag matches them: in
        // <font color="red"><font>x</font>y</font> the first close pops the plain font and red
        // covers "xy" rather than just "x". Other tags without a span, such as html, leave no
        // trace.
        if (span != null || isContainer(name)) {
            stack.add(new Open(name, out.length(), span));
        }
    }

    private static boolean isContainer(String name) {
        return name.equals("p") || name.equals("div") || name.equals("span") || name.equals("font");
    }

    private static Object spanFor(String name, String attrs) {
        switch (name) {
            case "b":
            case "strong":
                return new StyleSpan(Typeface.BOLD);
            case "i":
            case "em":
            case "cite":
            case "dfn":
                return new StyleSpan(Typeface.ITALIC);
            case "u":
                return new UnderlineSpan();
            case "s":
            case "strike":
            case "del":
                return new StrikethroughSpan();
            case "a": {
                String href = attr(attrs, "href");
                return href == null ? null : new URLSpan(href);
            }
            case "font": {
                Integer color = parseColor(attr(attrs, "color"));
                return color == null ? null : new ForegroundColorSpan(color);
            }
            case "div":
            case "p": {
                String align = attr(attrs, "align");
                if (align == null) {
                    // The align attribute takes precedence over a CSS text-align.
                    align = style(attr(attrs, "style"), "text-align");
                }
                return align == null ? null : new AlignmentSpan.Standard(parseAlign(align));
            }
            case "span":
                return styleSpan(attr(attrs, "style"));
            default:
                return null;
        }
    }

    /** A span's style: its font size, else its colour, else a line-through decoration. */
    private static Object styleSpan(String style) {
        // "12.6px" gives size 13 with dip false, and "1.5em" gives 2 with dip true; a value with
        // no digits, such as "large", falls through to the colour check.
        String size = style(style, "font-size");
        if (size != null) {
            boolean dip = !size.endsWith("px");
            String num = size.replaceAll("[^0-9.]", "");
            if (!num.isEmpty()) {
                return new AbsoluteSizeSpan(Math.round(Float.parseFloat(num)), dip);
            }
        }
        Integer color = parseColor(style(style, "color"));
        if (color != null) {
            return new ForegroundColorSpan(color);
        }
        String deco = style(style, "text-decoration");
        if (deco != null && deco.contains("line-through")) {
            return new StrikethroughSpan();
        }
        return null;
    }

    private static Layout.Alignment parseAlign(String align) {
        // "right", "end" and "opposite" map to the opposite edge; "left" and anything unknown give
        // normal.
        align = align.trim().toLowerCase(Locale.US);
        if (align.equals("center")) {
            return Layout.Alignment.ALIGN_CENTER;
        } else if (align.equals("opposite") || align.equals("right") || align.equals("end")) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }

    private static Integer parseColor(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        try {
            // A 7-character "#RRGGBB" value gets full alpha; any other hex length is cast as is,
            // so "#80FF0000" keeps alpha 0x80. Other values go to Color.parseColor, and a value
            // that fails to parse returns null, leaving the tag without a span.
            if (value.startsWith("#")) {
                long v = Long.parseLong(value.substring(1), 16);
                return value.length() == 7 ? (int) (0xFF000000L | v) : (int) v;
            }
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String attr(String attrs, String key) {
        // The key is found case-insensitively, but the value is cut from the original attrs so its
        // case is kept.
        String lower = attrs.toLowerCase(Locale.US);
        int from = 0;
        while (true) {
            int k = lower.indexOf(key, from);
            if (k < 0) {
                return null;
            }
            from = k + key.length();
            // The key must start the string or follow whitespace, so looking up "align" in
            // style="text-align:center" skips the match after the '-'.
            if (k > 0 && !Character.isWhitespace(lower.charAt(k - 1))) {
                continue;
            }
            int p = from;
            while (p < attrs.length() && Character.isWhitespace(attrs.charAt(p))) {
                p++;
            }
            // A key not followed by '=' is skipped and the search goes on after it.
            if (p >= attrs.length() || attrs.charAt(p) != '=') {
                continue;
            }
            p++;
            while (p < attrs.length() && Character.isWhitespace(attrs.charAt(p))) {
                p++;
            }
            if (p >= attrs.length()) {
                return "";
            }
            char q = attrs.charAt(p);
            int e;
            // A quoted value runs to the matching quote, or to the end if that quote is missing;
            // an unquoted value runs to the next whitespace. Either way entities are decoded by
            // fromHtml, and an '=' at the very end gives an empty string.
            if (q == '"' || q == '\'') {
                e = attrs.indexOf(q, p + 1);
                if (e < 0) {
                    e = attrs.length();
                }
                return fromHtml(attrs.substring(p + 1, e)).toString();
            }
            e = p;
            while (e < attrs.length() && !Character.isWhitespace(attrs.charAt(e))) {
                e++;
            }
            return fromHtml(attrs.substring(p, e)).toString();
        }
    }

    private static String style(String style, String property) {
        if (style == null) {
            return null;
        }
        // The first declaration whose name matches case-insensitively wins, with the value
        // trimmed; "color: #FF0000 ; font-size:14px" gives "#FF0000" for color.
        for (String decl : style.split(";")) {
            int colon = decl.indexOf(':');
            if (colon > 0 && decl.substring(0, colon).trim().equalsIgnoreCase(property)) {
                return decl.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static String entity(String name) {
        switch (name) {
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "amp":
                return "&";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return " ";
            default:
                break;
        }
        // Numeric references are read as decimal or, after #x or #X, as hex; a bad number or an
        // invalid code point throws IllegalArgumentException, which returns null so the '&' stays
        // literal.
        if (name.startsWith("#")) {
            try {
                int cp = name.startsWith("#x") || name.startsWith("#X")
                        ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(cp));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /** Sets the span of a closed tag, joining it to a like span that ends where it starts. */
    private static void end(SpannableStringBuilder out, Open open) {
        int end = out.length();
        // A tag that wrapped no text, such as <b></b>, sets no span.
        if (open.span == null || open.start >= end) {
            return;
        }
        int start = open.start;
        // For example <b>a</b><b>b</b>: the second bold opens at 1, finds the first ending there
        // with the same style, removes it and is set over [0, 2). At most one neighbour is joined.
        for (Object prev : out.getSpans(start, start, open.span.getClass())) {
            if (out.getSpanEnd(prev) == start && sameValue(prev, open.span)) {
                start = out.getSpanStart(prev);
                out.removeSpan(prev);
                break;
            }
        }
        // Exclusive on both ends, so text typed at either edge of the span does not take on its
        // style.
        out.setSpan(open.span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static boolean sameValue(Object a, Object b) {
        if (a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof StyleSpan) {
            return ((StyleSpan) a).getStyle() == ((StyleSpan) b).getStyle();
        } else if (a instanceof ForegroundColorSpan) {
            return ((ForegroundColorSpan) a).getForegroundColor()
                    == ((ForegroundColorSpan) b).getForegroundColor();
        } else if (a instanceof AbsoluteSizeSpan) {
            return ((AbsoluteSizeSpan) a).getSize() == ((AbsoluteSizeSpan) b).getSize()
                    && ((AbsoluteSizeSpan) a).getDip() == ((AbsoluteSizeSpan) b).getDip();
        } else if (a instanceof AlignmentSpan) {
            return ((AlignmentSpan) a).getAlignment() == ((AlignmentSpan) b).getAlignment();
        } else if (a instanceof URLSpan) {
            return ((URLSpan) a).getURL().equals(((URLSpan) b).getURL());
        }
        // Underline and strikethrough spans carry no value, so any two of the same class count as
        // equal.
        return true;
    }
}
