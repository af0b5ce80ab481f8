/*
 * Three tests check formatting through different paths. The first drives the editor's toolbar
 * through EditorRun, then reopens the saved memo and reads its spans back. The second feeds a
 * composing edit through an InputConnection into a QEditText and checks that a bold span stays on
 * the replaced word. The third applies the app's span helpers to a plain EditText and round-trips
 * the text through QHtml.toHtml and QHtml.fromHtml. Opening, saving, finding the first line and
 * reading the newest memo are borrowed from EditorTextTest, and waiting on a condition from
 * EditorScreensTest.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Layout;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.ui.editor.text.QEditText;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.ui.editor.text.TextAbsoluteSizeSpan;
import com.lge.qmemoplus.ui.editor.text.TextAlignmentSpan;
import com.lge.qmemoplus.ui.editor.text.TextSettings;
import com.lge.qmemoplus.ui.editor.text.TextStrikethroughSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Italic, alignment and text colour set with the editor's own text toolbar survive save and reopen; strikethrough
 * (a ticked line), size and line alignment from their text spans survive the QHtml round trip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FormatSurvivesTest {

    @Before
    public void fresh() {
        // Resets the editor's store so lastMemo() returns the memo this test saves.
        StoreReset.resetForEditor();
    }

    /** The first swatch of the text colour picker in the given colour. */
    private static ImageButton swatch(View v, int color) {
        // A swatch is an ImageButton whose drawable is a GradientDrawable whose colour list has
        // exactly the requested default colour. The search is depth-first and returns the first
        // match, or null.
        if (v instanceof ImageButton && ((ImageButton) v).getDrawable() instanceof GradientDrawable) {
            android.content.res.ColorStateList c = ((GradientDrawable) ((ImageButton) v).getDrawable()).getColor();
            if (c != null && c.getDefaultColor() == color) {
                return (ImageButton) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageButton b = swatch(((ViewGroup) v).getChildAt(i), color);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void italicAlignmentAndColourSurviveSaveAndReopen() {
        EditorPageTest.installSui(org.robolectric.RuntimeEnvironment.getApplication());
        EditorRun run = EditorRun.open(EditorTextTest.TEXT, -1);
        QEditText line = EditorTextTest.firstText(run);
        line.append("slanted red");
        line.requestFocus();
        // 0..7 is "slanted" in "slanted red". Italic applies to that range, and centring applies
        // to the line.
        line.setSelection(0, 7);
        run.tap(R.id.textItalicButton);
        run.tap(R.id.textCenterButton);

        int red = 0xFFC5003D; // the picker's red swatch
        // 8..11 selects "red".
        line.setSelection(8, 11);
        // Opens the colour picker. The swatch is looked up only after the wait sees it in the view
        // tree, and the colour button is tapped a second time after the pick, before saving.
        run.tap(R.id.textColorButtonBG);
        EditorScreensTest.waitFor(() -> swatch(run.activity.getWindow().getDecorView(), red) != null);
        ImageButton pick = swatch(run.activity.getWindow().getDecorView(), red);
        assertTrue("no swatch " + Integer.toHexString(red), pick != null);
        pick.performClick();
        run.tap(R.id.textColorButtonBG);
        EditorTextTest.save(run);

        long id = EditorTextTest.lastMemo();
        QEditText shown = EditorTextTest.firstText(EditorRun.open(EditorTextTest.OPEN, id));
        Editable text = shown.getText();
        assertEquals("slanted red", text.toString());
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        // Exactly one StyleSpan must come back, so a duplicate or extra style span fails the test.
        // The saved HTML is the failure message.
        assertEquals(EditorTextTest.savedHtml(id), 1, styles.length);
        assertEquals(Typeface.ITALIC, styles[0].getStyle());
        assertEquals(0, text.getSpanStart(styles[0]));
        assertEquals(7, text.getSpanEnd(styles[0]));
        AlignmentSpan[] aligns = text.getSpans(0, text.length(), AlignmentSpan.class);
        assertTrue(EditorTextTest.savedHtml(id), aligns.length > 0);
        // The last alignment span found is the one checked, since more than one may be present.
        assertEquals(Layout.Alignment.ALIGN_CENTER, aligns[aligns.length - 1].getAlignment());
        boolean redWord = false;
        // The red word passes if any foreground colour span in exactly this red covers at least
        // 8..11. A wider span is accepted.
        for (ForegroundColorSpan c : text.getSpans(8, 11, ForegroundColorSpan.class)) {
            redWord |= c.getForegroundColor() == red && text.getSpanStart(c) <= 8 && text.getSpanEnd(c) >= 11;
        }
        assertTrue(EditorTextTest.savedHtml(id), redWord);
    }

    @Test
    public void boldLetterStaysBoldWhenTheKeyboardRewritesItsWord() {
        EditorRun run = EditorRun.open(EditorTextTest.TEXT, -1);
        QEditText line = EditorTextTest.firstText(run);
        line.append("plain xw strong");
        line.requestFocus();
        // Bolds only the "x" at 6..7, then puts the cursor after "xw" at 8.
        line.setSelection(6, 7);
        run.tap(R.id.textBoldButton);
        line.setSelection(8);
        // A fresh input connection stands in for the keyboard. Marking 6..8 as composing and
        // committing "y" replaces "xw" in one step.
        InputConnection ime = line.onCreateInputConnection(new EditorInfo());
        ime.setComposingRegion(6, 8);
        ime.setComposingText("y", 1); // the keyboard corrects "xw" to "y"
        ime.finishComposingText();
        EditorRun.idle(2);
        StyleSpan[] bold = line.getText().getSpans(0, line.length(), StyleSpan.class);
        assertEquals("plain y strong", line.getText().toString());
        // The bold must survive as a single span, now on the replacement "y" at 6..7.
        assertEquals(1, bold.length);
        assertEquals(6, line.getText().getSpanStart(bold[0]));
        assertEquals(7, line.getText().getSpanEnd(bold[0]));
    }

    /**
     * Asserts that exactly one span of type c exists in all of s, with the given bounds, and
     * returns it. The message includes s as HTML so a failure shows what the round trip produced.
     */
    private static <T> T only(android.text.Spanned s, Class<T> c, int start, int end) {
        T[] spans = s.getSpans(0, s.length(), c);
        assertEquals(c.getSimpleName() + " in " + QHtml.toHtml(s), 1, spans.length);
        assertEquals(start, s.getSpanStart(spans[0]));
        assertEquals(end, s.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void strikethroughSizeAndLineAlignmentFromTheirSpansSurviveTheRoundTrip() {
        // A plain EditText is enough here, because the span helpers work on its selection without
        // the editor.
        EditText e = new EditText(org.robolectric.RuntimeEnvironment.getApplication());
        e.setText("done item\nbig words\nto the right", android.widget.TextView.BufferType.EDITABLE);
        // 0..9 is "done item", the first line.
        e.setSelection(0, 9);
        new TextStrikethroughSpan().applyToSelection(e, true, true, 9);
        // 10..13 is "big", at the start of the second line.
        e.setSelection(10, 13);
        // The size span reads its size from the static TextSettings.sFontSize, set to 28 here. The
        // round trip must give 28 back in dip units.
        TextSettings.sFontSize = 28;
        new TextAbsoluteSizeSpan(0).applyToSelection(e, true, true, 0);
        // A cursor at 25 lies in the third line, "to the right", which runs 20..32, so alignment
        // is expected over that whole line.
        e.setSelection(25);
        new TextAlignmentSpan().applyToSelection(e, Layout.Alignment.ALIGN_OPPOSITE, true, 0);

        // Converts to HTML and back. The text must be unchanged, and each span must come back
        // alone at its original bounds.
        android.text.Spanned back = QHtml.fromHtml(QHtml.toHtml(e.getText()));
        assertEquals(e.getText().toString(), back.toString());
        only(back, StrikethroughSpan.class, 0, 9);
        AbsoluteSizeSpan size = only(back, AbsoluteSizeSpan.class, 10, 13);
        assertEquals(28, size.getSize());
        assertTrue(size.getDip());
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, only(back, AlignmentSpan.class, 20, 32).getAlignment());

        // sizes stored in pixels stay pixels, and a translucent colour keeps its alpha
        android.text.Spanned px = QHtml.fromHtml("<span style=\"font-size:20px\">a</span><font color=\"#80FF0000\">b</font>");
        assertEquals(false, only(px, AbsoluteSizeSpan.class, 0, 1).getDip());
        assertEquals(0x80FF0000, only(px, ForegroundColorSpan.class, 1, 2).getForegroundColor());
        // Writing the parsed spans out again must reproduce the input exactly, so px units and the
        // eight-digit colour are kept on output too.
        assertEquals("<span style=\"font-size:20px\">a</span><font color=\"#80FF0000\">b</font>", QHtml.toHtml(px));
    }
}
