/*
 * Checks that QHtml turns styled text into an HTML string and reads it back without losing
 * characters, span ranges or span values. The first test puts each toolbar style on a
 * SpannableStringBuilder, runs it through toHtml and then fromHtml, compares every span, and also
 * checks that a second round trip gives the same HTML. The second test feeds fromHtml some joined
 * output, some HTML written elsewhere, and null. The third applies the editor's own span classes
 * to EditText selections, saves with toHtml and reopens with fromHtml.
 */
package com.lge.qmemoplus.ui.editor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QHtmlTest {

    /**
     * Exclusive-exclusive flags make the span cover exactly [start, end) and keep it from growing
     * when text is typed at either edge, so the bounds that come back can be compared one for one.
     */
    private static void span(SpannableStringBuilder b, Object span, int start, int end) {
        b.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Fails unless s holds exactly one span of class c anywhere in its text, covering [start,
     * end); the class's simple name labels a count failure, and the span is returned so the caller
     * can check its value.
     */
    private static <T> T only(Spanned s, Class<T> c, int start, int end) {
        T[] spans = s.getSpans(0, s.length(), c);
        assertEquals(c.getSimpleName(), 1, spans.length);
        assertEquals(start, s.getSpanStart(spans[0]));
        assertEquals(end, s.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void everyToolbarStyleSurvivesTheRoundTrip() {
        // Offsets: "bold" 0–4, "ital" 5–9, "under" 10–15, the newline at 15, "strike" 16–22, "red"
        // 23–26, "big" 27–30, then a doubled space and "<&>" up to 35, so the escaped characters
        // and both spaces must also come back unchanged.
        SpannableStringBuilder b = new SpannableStringBuilder("bold ital under\nstrike red big  <&>");
        span(b, new StyleSpan(Typeface.BOLD), 0, 4);
        // Italic 2–9 overlaps bold 0–4, so the converter has to keep overlapping styles apart;
        // below, exactly two StyleSpans are expected back with these bounds.
        span(b, new StyleSpan(Typeface.ITALIC), 2, 9);
        span(b, new UnderlineSpan(), 10, 15);
        span(b, new StrikethroughSpan(), 16, 22);
        span(b, new ForegroundColorSpan(0xFFFF0000), 23, 26);
        // The size is 30 in density-independent units (dip true); only the number is checked after
        // the round trip.
        span(b, new AbsoluteSizeSpan(30, true), 27, 30);
        // Alignment runs from the start of "strike" (16) to the end of the text (35), which is the
        // whole second line.
        span(b, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 16, 35);

        String html = QHtml.toHtml(b);
        // The output must be one line, so the newline at offset 15 has to be written as markup and
        // not as a raw character.
        assertFalse(html, html.contains("\n"));
        Spanned back = QHtml.fromHtml(html);

        assertEquals(b.toString(), back.toString());
        StyleSpan[] styles = back.getSpans(0, back.length(), StyleSpan.class);
        assertEquals(2, styles.length);
        for (StyleSpan st : styles) {
            // A StyleSpan tells bold from italic only through getStyle, so the expected bounds are
            // chosen per span: 0–4 for bold, 2–9 for italic.
            boolean bold = st.getStyle() == Typeface.BOLD;
            assertEquals(bold ? 0 : 2, back.getSpanStart(st));
            assertEquals(bold ? 4 : 9, back.getSpanEnd(st));
        }
        only(back, UnderlineSpan.class, 10, 15);
        only(back, StrikethroughSpan.class, 16, 22);
        assertEquals(0xFFFF0000, only(back, ForegroundColorSpan.class, 23, 26).getForegroundColor());
        AbsoluteSizeSpan size = only(back, AbsoluteSizeSpan.class, 27, 30);
        assertEquals(30, size.getSize());
        assertEquals(Layout.Alignment.ALIGN_CENTER,
                only(back, AlignmentSpan.class, 16, 35).getAlignment());
        // Runs split by other spans come back as one span each.
        assertEquals(toHtmlTwice(b), html);
    }

    /**
     * Runs toHtml, fromHtml and toHtml in turn; equality with the first toHtml shows the output no
     * longer changes after one round trip.
     */
    private static String toHtmlTwice(Spanned s) {
        return QHtml.toHtml(QHtml.fromHtml(QHtml.toHtml(s)));
    }

    @Test
    public void joinedPiecesKeepTheirLineBreakAndForeignHtmlIsRead() {
        // Two pieces converted separately and joined with a raw newline; the expected "a\nb" means
        // that newline between pieces is read as a line break.
        String joined = QHtml.toHtml(new SpannableStringBuilder("a")) + "\n" + QHtml.toHtml(new SpannableStringBuilder("b"));
        assertEquals("a\nb", QHtml.fromHtml(joined).toString());
        // Expected result "x y\nz é\nw": &nbsp; becomes a plain space, the paragraph break and
        // <br/> each become a newline, &#233; is decoded, the unknown tag is dropped, and <strong>
        // gives one StyleSpan on "y" at 2–3.
        Spanned s = QHtml.fromHtml("<p dir=\"ltr\">x&nbsp;<strong>y</strong></p>\n<p>z &#233;<br/>w<unknown>");
        assertEquals("x y\nz \u00e9\nw", s.toString());
        only(s, StyleSpan.class, 2, 3);
        // null input gives empty text instead of an exception.
        assertEquals("", QHtml.fromHtml(null).toString());
    }

    @Test
    public void toolbarStylesOnASelectionSurviveSaveAndReopen() {
        // An EditText needs a real Context, so the Robolectric application is used.
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        editor.setText("hello world", android.widget.TextView.BufferType.EDITABLE);
        editor.setSelection(0, 5);
        // Bold, italic and then colour are applied over the same selection 0–5, so the saved HTML
        // has to carry three overlapping styles on "hello".
        new TextStyleSpan(Typeface.BOLD).applyToSelection(editor, true, true, 0);
        new TextStyleSpan(Typeface.ITALIC).applyToSelection(editor, true, true, 0);
        new TextForegroundColorSpan(0xFF00AA00).applyToSelection(editor, true, true, 0xFF00AA00);
        // The selection moves to "world" (6–11) before underlining, so the two words end up with
        // disjoint styles.
        editor.setSelection(6, 11);
        new UnderliningSpan().applyToSelection(editor, true, true, editor.length());

        // getText returns the Editable that holds the spans applyToSelection set.
        String saved = QHtml.toHtml(editor.getText());
        EditText reopened = new EditText(RuntimeEnvironment.getApplication());
        reopened.setText(QHtml.fromHtml(saved), android.widget.TextView.BufferType.EDITABLE);

        assertEquals("hello world", reopened.getText().toString());
        TextSelection hello = new TextSelection(0, 5);
        assertTrue(new TextStyleSpan(Typeface.BOLD).existsInSelection(reopened.getText(), hello));
        assertTrue(new TextStyleSpan(Typeface.ITALIC).existsInSelection(reopened.getText(), hello));
        assertEquals(0xFF00AA00, only(reopened.getText(), ForegroundColorSpan.class, 0, 5).getForegroundColor());
        only(reopened.getText(), UnderlineSpan.class, 6, 11);
        // Bold must not spread onto "world" after reopening, which would happen if the bold range
        // were saved or read with a wrong end.
        assertFalse(new TextStyleSpan(Typeface.BOLD).existsInSelection(reopened.getText(), new TextSelection(6, 11)));
    }
}
