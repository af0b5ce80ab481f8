/*
 * Rich-text editor view that keeps bold, italic, underline, alignment, color and strikethrough
 * spans in step with a text toolbar. A single QTextWatcher sees each edit. beforeTextChanged
 * snapshots the text and any link span at the edit point. onTextChanged then classifies the
 * change, strips the style spans, rebuilds them from the snapshot and applies the toolbar's
 * current styles to newly added characters. In the other direction, selection and focus changes
 * read which spans cover the selection and set the toolbar buttons to match, while text is loaded
 * and saved as HTML through QHtml and paste, drop, key and rich-content input are routed to
 * listeners or the hosting activity.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.lge.emoji.EmojiUtil;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.systemservice.core.CliptrayManager;
import com.lge.systemservice.core.LGContext;

import java.util.ArrayList;
import java.util.List;

public class QEditText extends EditText {
    private final static String TAG = "QEditText";

    private Context mContext;
    private boolean mIsBoldExist = false;
    private boolean mIsItalicExist = false;
    private boolean mIsUnderlineExist = false;
    private ArrayList<Span<?>> mSPANS;
    private Span<Boolean> mBOLD;
    private Span<Boolean> mITALIC;
    private Span<Boolean> mUNDERLINE;
    private Span<Layout.Alignment> mALIGNMENT;
    private Span<Boolean> mCOLOR;
    private Span<Boolean> mSTRIKE;
    private QActionModeCallback mQActionModeCallback;
    private CliptrayManager mClipManager;
    private QTextWatcher mTextWatcher;
    private SizeChangedListener mSizeChangedListener;
    private OnPasteListener mOnPasteListener;
    private OnTextViewListener mOnTextViewListener;
    private OnTextChangeListener mOnTextChangeListener;
    private boolean mIsOnTouchSelectionProcess = false;
    private TextSelection mPreviousSelection;
    /**
     * When false, the text watcher skips all span work and only forwards change callbacks to
     * mOnTextChangeListener.
     */
    private boolean mIsEditor = true;
    private boolean mEnableTextToolbarControl = true;
    public SharedPreferences mPrefs;
    public SharedPreferences.Editor mPrefsEditor;
    public InputMethodManager mImm;
    /**
     * Set by setHtml and not reset anywhere in this class. While true, an edit that starts from
     * empty text and is classified as delete-or-composing skips span processing.
     */
    private boolean misLoadedByDb = false;
    private String mSavedText;
    /**
     * While true, setSpanCurrentText only calls alignIfEmpty instead of applying toolbar alignment
     * over the changed range, and checkAlignButton leaves the alignment buttons untouched.
     */
    private boolean mPasteProcessEnabled = false;
    /**
     * Registered on the toolbar in getTextToolbar. On a color change it recolors the current
     * selection, but only if the color button's background is selected.
     */
    private TextToolbar.OnColorChangeListener mColor = new TextToolbar.OnColorChangeListener() {
        @Override
        public void onColorChange(int color) {
            setColorOperation(getTextToolbar().getColorButtonBG().isSelected());
        }
    };

    public void setIsEditor(boolean isEditor){
        mIsEditor = isEditor;
    }

    private OnKeyEventListener mKeyEvent;

    public void setOnKeyEventListener(OnKeyEventListener listener) { mKeyEvent = listener; }

    public void enableTextToolbarControl(boolean isEnabled) {
        mEnableTextToolbarControl = isEnabled;
    }

    public void setPasteProcessEnabled(boolean enabled) {
        mPasteProcessEnabled = enabled;
    }

    public void setOnPasteListener(OnPasteListener listener) {
        mOnPasteListener = listener;
    }

    public void setOnTextViewListener(OnTextViewListener listener) {
        mOnTextViewListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    public QEditText(Context context) {
        this(context, null);
    }

    public QEditText(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public QEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        mContext = context;
        initEditText();
    }

    /**
     * Drag events are dispatched only when the view's context is an Activity. In any other context
     * the drag is declined by returning false.
     */
    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        if (getContext() instanceof Activity) {
            return super.dispatchDragEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Advertises image and video MIME types so keyboards may commit rich content, and the wrapped
     * connection hands each committed item to the EditorActivity host. When the base view offers
     * no connection, null is returned unchanged.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic == null) return null;

        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[] {"image/*", "video/*"});
        return InputConnectionCompat.createWrapper(ic, outAttrs,
                new InputConnectionCompat.OnCommitContentListener() {

                    @Override
                    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                        // The keyboard asked for read permission on the content URI. If granting
                        // it throws, the commit is refused so the host never receives an item it
                        // cannot read.
                        if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                            try {
                                inputContentInfo.requestPermission();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                return false; // return false if failed
                            }
                        }
                        // When the context is not an EditorActivity, the content is still reported
                        // as accepted but is not forwarded anywhere.
                        if(mContext instanceof EditorActivity) {
                            ((EditorActivity)mContext).onImageKeyboardCommitContent(inputContentInfo);
                        }
                        return true;  // return true if succeeded
                    }
                });
    }

    /**
     * Only drops are filtered; every other drag action goes straight to EditText. A drop is
     * accepted only if its description lists plain text and no item carries a URI, so dropped
     * files or content links are refused rather than inserted.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        final int action = event.getAction();
        if(action != DragEvent.ACTION_DROP) {
            return super.onDragEvent(event);
        }

        ClipData clipData = event.getClipData();
        ClipDescription description = clipData.getDescription();
        if(!description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return false;
        }

        final int itemsCount = clipData.getItemCount();
        for(int i = 0; i < itemsCount; ++i) {
            Uri uri = clipData.getItemAt(i).getUri();
            if(uri != null) {
               return false; // -- Ignore drop of content / file URIs
            }
        }

        return super.onDragEvent(event);
    }

    /**
     * Called once from the three-argument constructor. initSpans must run before the watcher is
     * attached, since the watcher's callbacks use the span handlers.
     */
    public void initEditText(){
        setFocusableInTouchMode(true);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mImm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        initSpans();
        addQTextWatcher();
        // The clip tray service is looked up only for Activity contexts. Off the main thread the
        // lookup is posted to the view's queue, so mClipManager can still be null just after
        // construction, and isSupportedClipTray then reports false.
        if(mContext instanceof Activity) {
            if (isUiThread()) {
                initClipManager();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        initClipManager();
                    }
                });
            }
        }

        // The callback is always created, so getQActionModeCallback returns it after construction.
        // It is installed only if the clip tray feature is present and its service is already
        // connected at this point.
        mQActionModeCallback = new QActionModeCallback();
        if(isSupportedClipTray()) {
            setCustomSelectionActionModeCallback(mQActionModeCallback);
        }

        // Replaces any filters from XML attributes with one filter that reports typed characters
        // to mKeyEvent without changing them. The one exception is a lone newline, which is
        // dropped when the listener returns false for KEYCODE_ENTER.
        setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {

                        // Inserts made off the main thread, or while the view is disabled
                        // (changeAutoLinkSpanForFloatingMode disables it around setText), bypass
                        // the key listener.
                        if (!isUiThread()) {
                            return null;
                        }

                        if (!isEnabled()) {
                            return null;
                        }

                        // Multi-character inserts such as pastes are never reported. For example,
                        // typing 'a' gives cnt 1 and reports key code 0, a full-width space U+3000
                        // reports KEYCODE_SPACE, and committing 'ab' gives cnt 2 and reports
                        // nothing.
                        int cnt = end - start;
                        if (cnt == 1) {
                            if (source.charAt(start) == '\n') {
                                // New line
                                if (!mKeyEvent.onKeyEvent(KeyEvent.KEYCODE_ENTER, null)) {
                                    return "";
                                }
                            } else if (source.charAt(start) == ' ' || source.charAt(start) == '\u3000') {
                                // Space
                                mKeyEvent.onKeyEvent(KeyEvent.KEYCODE_SPACE, null);
                            } else if (source.charAt(start) != '\n') {
                                // Other keys
                                mKeyEvent.onKeyEvent(0, null);
                            }
                        }

                        return null;
                    }
                }
        });
    }

    /**
     * Resolves the clip tray system service through the platform context wrapper.
     * isSupportedClipTray treats a null result as unsupported.
     */
    private void initClipManager() {
        LGContext mLGContext = new LGContext(mContext.getApplicationContext());
        mClipManager = (CliptrayManager) mLGContext.getLGSystemService("cliptray");
    }

    private boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public QActionModeCallback getQActionModeCallback() {
        return mQActionModeCallback;
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    /**
     * Each handler is created once and reused for the view's lifetime. The color handler starts
     * from the toolbar's current color, so getTextToolbar must already work here; it falls back to
     * a MockTextToolbar if the context supplies no toolbar.
     */
    private void initSpans() {
        mBOLD = new TextStyleSpan(Typeface.BOLD);
        mITALIC = new TextStyleSpan(Typeface.ITALIC);
        mUNDERLINE = new UnderliningSpan();
        mALIGNMENT = new TextAlignmentSpan();
        mCOLOR = new TextForegroundColorSpan(getTextToolbar().getColor());
        mSTRIKE = new TextStrikethroughSpan();

        mSPANS = new ArrayList<>();
        mSPANS.add(mBOLD);
        mSPANS.add(mITALIC);
        mSPANS.add(mUNDERLINE);
        mSPANS.add(mALIGNMENT);
        mSPANS.add(mCOLOR);
        mSPANS.add(mSTRIKE);
    }

    /**
     * Applies the toolbar's active styles to the characters just inserted, in this order: style,
     * underline, alignment, color. The arguments map positionally onto the helpers' (s, i, start,
     * count) as the insertion point, the replaced length and the inserted length.
     */
    private void setSpanCurrentText(CharSequence s, int start, int before, int count) {
        textWatcherForStyle(s, start, before, count);
        textWatcherForUnderline(s, start, before, count);
        // During paste processing, only alignIfEmpty is given the toolbar alignment; the whole
        // changed range is not aligned.
        if (mPasteProcessEnabled) {
            TextAlignmentSpan alignment = (TextAlignmentSpan) mALIGNMENT;
            alignment.alignIfEmpty(this, getAlignment(), start, count);
        } else {
            textWatcherForAlignment(s, start, before, count);
        }
        textWatcherForColor(s, start, before, count);
    }

    /**
     * Applies one accumulated run. count is the run length taken from spansBefore and the run ends
     * at i, so it starts count characters earlier. A zero count means no run is pending, and
     * nothing is applied.
     */
    private void applySpan(Span<?> span, int value, CharSequence s, int i, int start, int count) {
        if (count > 0) {
            span.applyToSpan(this, value, null, s, i - count, start, count);
        }
    }

    /**
     * Rebuilds style spans after removeSpanCurrentText has cleared them, using the pre-change text
     * as the reference. It is called with (s, start, before, count), so here i is the change
     * start, start is the replaced length and count is the inserted length. It walks min(count,
     * before) characters from i and, for each non-alignment span, merges consecutive covered
     * characters into runs, applying a run whenever it breaks or the walk ends.
     */
    private void reapplySpanCurrentText(CharSequence s, int i, int start, int count, CharSequence text) {
        Spannable old = getSpannableBaseText(text);

        int spanCount = mSPANS.size();
        int replaceCount = count;
        // spansBefore[idx][sc] holds the length of the open run of span sc ending at character
        // idx, or 0 when there is none. colorBefore keeps the color seen at each character so that
        // a color change can split a run.
        int[][] spansBefore = new int[replaceCount][spanCount];
        int[] colorBefore = new int[replaceCount];
        TextSelection selection = new TextSelection(0, 0);

        // Example: at i=5 with start=3 and count=3, where bold covered the first two old
        // characters. At idx 0 the run length is 1; at idx 1 it adds up to 2 and idx 0 is zeroed;
        // at idx 2 bold is absent, so applyToSpan gets position 5 and length 2.
        for (int idx = 0, repIdx = Math.min(replaceCount, start); idx < repIdx; idx++) {
            int pointIdx = i + idx;
            // The probe selection always spans exactly one character, so length is always 1 and
            // idx - length is the previous character.
            selection.mEnd = pointIdx;
            selection.mStart = pointIdx;
            selection.mEnd = selection.mEnd + 1;
            int length = selection.mEnd - selection.mStart;
            for (int sc = 0; sc < spanCount; sc++) {
                Span<?> span = mSPANS.get(sc);
                // Alignment is paragraph-level and is restored separately, through
                // checkAlignButton and textWatcherForAlignment below.
                if (span instanceof TextAlignmentSpan) {
                    continue;
                }

                boolean isColorSpan = isColorSpan(span);
                if (span.existsInSelection(old, selection)) {
                    spansBefore[idx][sc] = 1;
                    if (isColorSpan) {
                        colorBefore[idx] = span.getColor(this);
                    }
                    if (idx - length >= 0) {
                        // A color change between neighbouring characters ends the previous run
                        // with its own color instead of extending it.
                        if (isColorSpan && colorBefore[idx] != colorBefore[idx - length]) {
                            applySpan(span, colorBefore[idx - length], s, pointIdx, start, spansBefore[idx - length][sc]);
                        } else {
                            spansBefore[idx][sc] = spansBefore[idx - length][sc] + spansBefore[idx][sc];
                            spansBefore[idx - length][sc] = 0;
                        }
                    }

                    // At the last character, the open run is flushed with pointIdx + 1 so that it
                    // includes this character.
                    if (idx == repIdx - 1) {
                        applySpan(span, colorBefore[idx], s, pointIdx + 1, start, spansBefore[idx][sc]);
                    }
                } else {
                    spansBefore[idx][sc] = 0;
                    if (idx - length >= 0) {
                        applySpan(span, colorBefore[idx - length], s, pointIdx, start, spansBefore[idx - length][sc]);
                    }
                }
            }
        }

        // Syncs the alignment buttons from the alignment at the current selection before any
        // toolbar alignment is reapplied.
        checkAlignButton(mALIGNMENT);

        // Alignment is reapplied only for plain text memo objects. It also requires that the
        // inserted length equals the replaced length, or that nothing was inserted and one
        // character was replaced, as in a single-character delete.
        if (mOnTextViewListener != null && mOnTextViewListener.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT && (replaceCount == start || (replaceCount == 0 && start == 1))) {
            textWatcherForAlignment(s, i, start, replaceCount);
        }
    }

    /**
     * Uses the given text when it can carry spans; any other CharSequence falls back to the live
     * buffer.
     */
    private Spannable getSpannableBaseText(CharSequence s) {
        if (s instanceof Spannable) {
            return (Spannable) s;
        } else {
            return getText();
        }
    }

    private boolean isColorSpan(Span<?> span) {
        if (span instanceof TextForegroundColorSpan) {
            return true;
        }
        return false;
    }

    /**
     * Strips every handler's spans from the buffer. reapplySpanCurrentText then rebuilds each one
     * in mSPANS except alignment, which the alignment helpers handle.
     */
    private void removeSpanCurrentText() {
        mBOLD.deleteSpans(this, false, false);
        mITALIC.deleteSpans(this, false, false);
        mCOLOR.deleteSpans(this, false, true);
        mUNDERLINE.deleteSpans(this, false, false);
        mSTRIKE.deleteSpans(this, false, false);
        mALIGNMENT.deleteSpans(this, null, true);
    }

    /**
     * Bold and italic follow their own toolbar buttons independently, so both may be applied to
     * the same range.
     */
    private void textWatcherForStyle(CharSequence s, int i, int start, int count) {
        TextToolbarInterface toolbar = getTextToolbar();
        if (toolbar.getBoldButton().isSelected()) {
            mBOLD.applyToSpan(this, 0, null, s, i, start, count);
        }
        if (toolbar.getItalicButton().isSelected()) {
            mITALIC.applyToSpan(this, 0, null, s, i, start, count);
        }
    }

    /**
     * Underline is applied to new text only while its toolbar button is selected.
     */
    private void textWatcherForUnderline(CharSequence s, int i, int start, int count) {
        TextToolbarInterface toolbar = getTextToolbar();
        if (!toolbar.getUnderlineButton().isSelected()) {
            return;
        }
        mUNDERLINE.applyToSpan(this, 0, null, s, i, start, count);
    }

    /**
     * Maps the toolbar's visual left, center or right choice to a layout alignment. In
     * right-to-left locales ALIGN_NORMAL is the right edge, so left maps to ALIGN_OPPOSITE and
     * right to ALIGN_NORMAL. With no button selected it returns ALIGN_NORMAL.
     */
    private Layout.Alignment getAlignment() {
        TextToolbarInterface toolbar = getTextToolbar();
        if (toolbar.getLeftButton().isSelected()) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                return Layout.Alignment.ALIGN_OPPOSITE;
            }
            return Layout.Alignment.ALIGN_NORMAL;
        }
        if (toolbar.getCenterButton().isSelected()) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        if (toolbar.getRightButton().isSelected()) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                return Layout.Alignment.ALIGN_NORMAL;
            }
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }

    /**
     * Uses the same mapping as getAlignment, but also sets view gravity to the chosen side. When
     * no alignment button is selected, nothing is applied and gravity is left as it is.
     */
    private void textWatcherForAlignment(CharSequence s, int i, int start, int count) {
        TextToolbarInterface toolbar = getTextToolbar();
        if (toolbar.getLeftButton().isSelected()) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                mALIGNMENT.applyToSpan(this, 0, Layout.Alignment.ALIGN_OPPOSITE, s, i, start, count);
            } else {
                mALIGNMENT.applyToSpan(this, 0, Layout.Alignment.ALIGN_NORMAL, s, i, start, count);
            }
            setGravity(Gravity.LEFT);
        } else if (toolbar.getCenterButton().isSelected()) {
            mALIGNMENT.applyToSpan(this, 0, Layout.Alignment.ALIGN_CENTER, s, i, start, count);
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (toolbar.getRightButton().isSelected()) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                mALIGNMENT.applyToSpan(this, 0, Layout.Alignment.ALIGN_NORMAL, s, i, start, count);
            } else {
                mALIGNMENT.applyToSpan(this, 0, Layout.Alignment.ALIGN_OPPOSITE, s, i, start, count);
            }
            setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Chooses the range to color. If the change does not end at the cursor, spanStart is count and
     * spanEnd is the selection end; otherwise they are i and count. For example, inserting 2
     * characters at 4 with the cursor at 6 queries 4 to 6. If more than one foreground span is
     * found there, the last one is removed before the toolbar color is applied.
     */
    private void textWatcherForColor(CharSequence s, int i, int start, int count) {
        int spanStart;
        int spanEnd;

        if ((i + count) != getSelectionEnd()) {
            spanStart = count;
            spanEnd = getSelectionEnd();
        } else {
            spanStart = i;
            spanEnd = count;
        }

        Spannable spans = getText();
        ForegroundColorSpan[] nextSpan = spans.getSpans(spanStart, spanStart + spanEnd
                , ForegroundColorSpan.class);
        if (nextSpan != null && nextSpan.length > 1) {
            spans.removeSpan(nextSpan[nextSpan.length - 1]);
        }

        mCOLOR.applyToSpan(this, getTextToolbar().getColor(), null, s, spanStart, start, spanEnd);
    }

    /**
     * Either applies strikethrough with the given color and dims the view to half opacity, or
     * deletes all strikethrough spans and restores full opacity. No range arguments are passed,
     * unlike the selection-based operations.
     */
    public void textWatcherForStrikethrough(boolean mode, int color){
        if(mode){
            mSTRIKE.applyToSpan(this, color, null, null, 0, 0, 0);
            setAlpha(0.5f);
        } else {
            mSTRIKE.deleteSpans(this, false, false);
            setAlpha(1.0f);
        }

        invalidate();
    }

    /**
     * If an IME composition ends at the selection end, toolbar sync is skipped. With no composing
     * region the end is -1, so the sync runs. The touch markers are cleared after every selection
     * change.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (isFocused()) {
            if (BaseInputConnection.getComposingSpanEnd(getText()) != getSelectionEnd()) {
                checkStyleInSelection();
            }
        }
        mIsOnTouchSelectionProcess = false;
        mPreviousSelection = null;

        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            checkStyleInSelection();
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Records the selection at touch time so that shouldUpdateUnderlineButton can tell whether the
     * selection has since moved.
     */
    public void checkStyleInSelection(boolean onTouchProcess) {
        mIsOnTouchSelectionProcess = onTouchProcess;
        mPreviousSelection = new TextSelection(getSelectionStart(), getSelectionEnd());
        checkStyleInSelection();
    }

    /**
     * Collects every handler whose span exists in the current selection and passes the set to the
     * toolbar. Before initSpans runs, mSPANS is null and nothing happens.
     */
    public void checkStyleInSelection() {
        if (mSPANS != null) {
            List<Span<?>> newSpan = new ArrayList<>();
            final TextSelection currentSelection = new TextSelection(getSelectionStart(), getSelectionEnd());
            for (Span<?> span : mSPANS) {
                if (span.existsInSelection(this, currentSelection)) {
                    newSpan.add(span);
                }
            }
            toolbarButtonChanged(newSpan);
        }
    }

    /**
     * On BACK, tells the toolbar whether a range is selected and then lets it see the key. The
     * event still continues to EditText either way.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            TextToolbarInterface toolbar = getTextToolbar();

            if (selectionStart != selectionEnd) {
                toolbar.setTextSelected(true);
            } else {
                toolbar.setTextSelected(false);
            }
            toolbar.dispatchKeyEventPreIme(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Each touch checks two stored preference flags. focusFlag is set to true if it is still
     * unset, and while insertFlag is still true it is cleared and the EditorActivity host is asked
     * to hide its frame layout. Both writes use apply, so they are asynchronous.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(!mPrefs.getBoolean("focusFlag", false)){
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("focusFlag", true);
            mPrefsEditor.apply();
        }
        if(mPrefs.getBoolean("insertFlag", true)){
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("insertFlag", false);
            mPrefsEditor.apply();

            if(mContext instanceof EditorActivity){
                ((EditorActivity)mContext).frameLayoutVisible(false);
            }
        }
        getTextToolbar().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Round-trips the content through HTML with auto links removed by StringUtils. Because it goes
     * through setHtml, misLoadedByDb is also set.
     */
    public void setAutoLinkAttribute(){
        String normalHtml = getHtml();
        normalHtml = StringUtils.removeAutoLink(normalHtml);
        setHtml(normalHtml);
    }

    /**
     * With a range selected, bold is added or removed over the range. With only a cursor, turning
     * bold off splits the surrounding span at the cursor. Turning it on does nothing here, because
     * textWatcherForStyle reads the button state when the next text is typed.
     */
    public void setBoldOperation(boolean mode) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (selectionStart != selectionEnd) {
            mBOLD.applyToSelection(this, true, mode, 0);
        } else if (!mode) {
            mBOLD.splitSpan(this);
        }
    }

    /**
     * Follows the same rules as setBoldOperation, for italic.
     */
    public void setItalicOperation(boolean mode) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (selectionStart != selectionEnd) {
            mITALIC.applyToSelection(this, true, mode, 0);
        } else if (!mode) {
            mITALIC.splitSpan(this);
        }
    }

    /**
     * Follows the same rules as setBoldOperation; new typing picks the style up in
     * textWatcherForUnderline.
     */
    public void setUnderlineOperation(boolean mode) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (selectionStart != selectionEnd) {
            mUNDERLINE.applyToSelection(this, true, mode, 0);
        } else if (!mode) {
            mUNDERLINE.splitSpan(this);
        }
    }

    /**
     * Alignment is applied through applyToSelection even when only a cursor is present, with left
     * and right swapped in right-to-left locales. mode false does nothing.
     */
    public void setLeftAlignOperation(boolean mode) {
        if (mode) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                mALIGNMENT.applyToSelection(this, Layout.Alignment.ALIGN_OPPOSITE, true, 0);
            } else {
                mALIGNMENT.applyToSelection(this, Layout.Alignment.ALIGN_NORMAL, true, 0);
            }
            setGravity(Gravity.LEFT);
        }
    }

    public void setCenterAlignOperation(boolean mode) {
        if (mode) {
            mALIGNMENT.applyToSelection(this, Layout.Alignment.ALIGN_CENTER, true, 0);
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void setRightAlignOperation(boolean mode) {
        if (mode) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                mALIGNMENT.applyToSelection(this, Layout.Alignment.ALIGN_NORMAL, true, 0);
            } else {
                mALIGNMENT.applyToSelection(this, Layout.Alignment.ALIGN_OPPOSITE, true, 0);
            }
            setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Recolors only a non-empty selection with the toolbar color. With just a cursor, new text
     * gets the color through textWatcherForColor instead.
     */
    public void setColorOperation(boolean mode) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (mode && selectionStart != selectionEnd) {
            mCOLOR.applyToSelection(this, true, true, getTextToolbar().getColor());
        }
    }

    /**
     * True when the character before the cursor is an ASCII or full-width space, or when the
     * cursor is at the start of the text (index -1).
     */
    private boolean isSpace() {
        String text = getText().toString();
        int index = getSelectionStart() - 1;
        return index < 0 || text.charAt(index) == ' ' || text.charAt(index) == '\u3000';
    }

    /**
     * Like isSpace, this is true at the start of the text as well as after a newline.
     */
    private boolean isNewLine() { // \n
        String text = getText().toString();
        int index = getSelectionStart() - 1;
        return index < 0 || text.charAt(index) == '\n';
    }

    /**
     * Selects buttons for each style found. Then, unless the cursor follows a newline or is at the
     * start, it clears bold, italic and underline buttons with no matching span. At a line start
     * the buttons keep their state, so a style chosen on an empty line survives the check.
     */
    private void toolbarButtonChanged(List<Span<?>> newSpan) {
        if (!mEnableTextToolbarControl) {
            return;
        }

        for (Span<?> span : newSpan) {
            checkStyleButton(span);
            checkAlignButton(span);
            setCursorGravity();
            checkColorButton(span);
        }

        if (!isNewLine()) {
            setButtonSelect();
        }

        mIsBoldExist = false;
        mIsItalicExist = false;
        mIsUnderlineExist = false;
    }

    /**
     * Only ever selects buttons; clearing them is setButtonSelect's job. While an IME is
     * composing, the underline check is skipped unless shouldUpdateUnderlineButton reports a
     * touch-driven move.
     */
    private void checkStyleButton(Span<?> span) {
        int style = span.getStyle();
        TextToolbarInterface toolbar = getTextToolbar();
        if (style == Typeface.BOLD) {
            mIsBoldExist = true;
            toolbar.getBoldButton().setSelected(true);
        }
        if (style == Typeface.ITALIC) {
            mIsItalicExist = true;
            toolbar.getItalicButton().setSelected(true);
        }
        if (isImeSuggestionActivated(getText())) {
            if (!shouldUpdateUnderlineButton()) {
                return;
            }
        }
        // 100 is the style reported by the underline span
        if (style == 100) {
            mIsUnderlineExist = true;
            toolbar.getUnderlineButton().setSelected(true);
        }
    }

    private boolean shouldUpdateUnderlineButton() {
        return (mPreviousSelection != null)
                && mIsOnTouchSelectionProcess
                && (getSelectionStart() != mPreviousSelection.mStart)
                && (getSelectionEnd() != mPreviousSelection.mEnd);
    }

    /**
     * Reads the alignment at the selection and selects exactly one of left, center or right,
     * swapping left and right in right-to-left locales. Any other value leaves the buttons
     * unchanged, and the whole check is skipped during paste processing.
     */
    private void checkAlignButton(Span<?> span) {
        if (mPasteProcessEnabled) {
            return;
        }

        if (span instanceof TextAlignmentSpan) {
            TextToolbarInterface toolbar = getTextToolbar();
            if (Layout.Alignment.ALIGN_NORMAL.equals(span.valueInSelection(this))) {
                if (DeviceInfoUtils.isRTLLanguage()) {
                    toolbar.getRightButton().setSelected(true);
                    toolbar.getLeftButton().setSelected(false);
                } else {
                    toolbar.getLeftButton().setSelected(true);
                    toolbar.getRightButton().setSelected(false);
                }
                toolbar.getCenterButton().setSelected(false);
            } else if (Layout.Alignment.ALIGN_CENTER.equals(span.valueInSelection(this))) {
                toolbar.getLeftButton().setSelected(false);
                toolbar.getCenterButton().setSelected(true);
                toolbar.getRightButton().setSelected(false);
            } else if (Layout.Alignment.ALIGN_OPPOSITE.equals(span.valueInSelection(this))) {
                if (DeviceInfoUtils.isRTLLanguage()) {
                    toolbar.getLeftButton().setSelected(true);
                    toolbar.getRightButton().setSelected(false);
                } else {
                    toolbar.getLeftButton().setSelected(false);
                    toolbar.getRightButton().setSelected(true);
                }
                toolbar.getCenterButton().setSelected(false);
            }
        }
    }

    /**
     * Mirrors the selected alignment button into view gravity; with no button selected, gravity is
     * unchanged.
     */
    private void setCursorGravity() {
        TextToolbarInterface toolbar = getTextToolbar();
        if (toolbar.getLeftButton().isSelected()) {
            setGravity(Gravity.LEFT);
        } else if (toolbar.getCenterButton().isSelected()) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (toolbar.getRightButton().isSelected()) {
            setGravity(Gravity.RIGHT);
        }
    }

    /**
     * When the selection's color differs from the toolbar's, updates both the color button's
     * swatch and the toolbar color, so textWatcherForColor colors the next typed text the same
     * way. This only happens if the color button is a TextColorButton.
     */
    private void checkColorButton(Span<?> span) {
        if (span instanceof TextForegroundColorSpan) {
            TextToolbarInterface toolbar = getTextToolbar();
            if (span.getColor(this) != toolbar.getColor() && toolbar.getColorButton() instanceof TextColorButton) {
                ((TextColorButton) toolbar.getColorButton()).setColor(span.getColor(this));
                toolbar.setColor(span.getColor(this));
            }
        }
    }

    private void setButtonSelect() {
        TextToolbarInterface toolbar = getTextToolbar();
        if (!mIsBoldExist && toolbar.getBoldButton().isSelected())
            toolbar.getBoldButton().setSelected(false);
        if (!mIsItalicExist && toolbar.getItalicButton().isSelected())
            toolbar.getItalicButton().setSelected(false);
        if (isImeSuggestionActivated(getText())) {
            if (!shouldUpdateUnderlineButton()) {
                return;
            }
        }
        if (!mIsUnderlineExist && toolbar.getUnderlineButton().isSelected())
            toolbar.getUnderlineButton().setSelected(false);
    }

    /**
     * A composing region exists when both ends are non-negative; BaseInputConnection reports -1
     * for each end when there is none.
     */
    private boolean isImeSuggestionActivated(Spannable editable) {
        int candidatesStart = BaseInputConnection.getComposingSpanStart(editable);
        int candidatesEnd = BaseInputConnection.getComposingSpanEnd(editable);

        if (candidatesStart > -1 && candidatesEnd > -1) {
            return true;
        }

        return false;
    }

    /**
     * Only ENTER and DEL are offered to mKeyEvent first. If it returns false, EditText never sees
     * the key, so no newline or deletion happens. Other keys, or any key when no listener is set,
     * go straight to EditText.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mKeyEvent != null) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mKeyEvent.onKeyEvent(keyCode, event)) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return false;
                }
            } else if(keyCode == KeyEvent.KEYCODE_DEL) {
                if (mKeyEvent.onKeyEvent(keyCode, event)) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After a DEL key release, pushes the current selection to the input method with no composing
     * region (-1, -1).
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            mImm.updateSelection(this, getSelectionStart(), getSelectionEnd(), -1, -1);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Empty or null HTML gives an empty editable buffer; otherwise QHtml parses the HTML into
     * spans. misLoadedByDb is set before setText, so the watcher skips span rebuilding when the
     * previous text was empty and the change is classified as delete-or-composing.
     */
    public void setHtml(String text) {
        misLoadedByDb = true;
        if(TextUtils.isEmpty(text)) {
            setText("", BufferType.EDITABLE);
        } else {
            setText(QHtml.fromHtml(text), BufferType.EDITABLE);
        }
    }

    /**
     * Sets already-built spanned text without touching misLoadedByDb, so the watcher handles it
     * like any other edit.
     */
    public void setSpannedHtml(CharSequence text){
        setText(text,BufferType.EDITABLE);
    }

    /**
     * Returns an empty string for empty text rather than calling QHtml.
     */
    public String getHtml(){
        String html = "";
        if(TextUtils.isEmpty(getText())) {
            return html;
        }

        html = QHtml.toHtml(getText());

        return html;
    }

    /**
     * Both branches give the selection end, since start equals end when nothing is selected.
     */
    public int getCurrentCursor() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        return ((start != end) ? end : start);
    }

    public void setSavedText(String savedText) {
        mSavedText = savedText;
    }

    public String getSavedText() {
        return mSavedText;
    }

    /**
     * Result holder filled by checkChangeType. mIsDeleteOrComposing sends onTextChanged to the
     * remove-and-rebuild path, and mIsDelete makes the listener get onTextDeleted instead of
     * onTextChanged.
     */
    private static class TextChangeType {
        boolean mIsDeleteOrComposing = false;
        boolean mIsDelete = false;
    }

    /**
     * Classifies an edit by comparing lengths. Shorter text is a delete. Longer text counts as a
     * plain insert only when fewer than five characters were added and EmojiUtil.lengthEmoji
     * reports 1 for them. Equal length always takes the rebuild path, and also counts as a delete
     * when the new text compares lower, e.g. "abc" becoming "aac" gives 'a' - 'b' = -1.
     */
    private void checkChangeType(int orgSize, int size, int start, int count, CharSequence s, CharSequence orgString, TextChangeType result) {
        result.mIsDeleteOrComposing = false;
        result.mIsDelete = false;

        if (orgSize > size) {
            result.mIsDeleteOrComposing = true;
            result.mIsDelete = true;
        } else if (orgSize < size) {
            if (count < 5 && EmojiUtil.lengthEmoji(s.subSequence(start, start + count)) == 1) {
                result.mIsDeleteOrComposing = false;
            } else {
                result.mIsDeleteOrComposing = true;
            }
        } else {
            if (compareTo(s, orgString) < 0) {
                result.mIsDeleteOrComposing = true;
                result.mIsDelete = true;
            } else {
                result.mIsDeleteOrComposing = true;
            }
        }
    }

    /**
     * Compares char by char up to the shorter length and returns the first difference, otherwise
     * the length difference; for example, "ab" against "abc" gives -1.
     */
    private int compareTo(CharSequence s1, CharSequence s2) {
        int end = s1.length();
        if (s2.length() < end) {
            end = s2.length();
        }
        for (int i = 0; i < end; i++) {
            int diff = s1.charAt(i) - s2.charAt(i); // NOTE: this is not correct, but just for checking add/delete
            if (diff != 0) {
                return diff;
            }
        }
        return s1.length() - s2.length();
    }

    /**
     * Keeps asking the context's supplier until it yields a real TextToolbar, registering the
     * color listener each time one is taken. If none has been obtained, a MockTextToolbar is
     * created, so callers never receive null.
     */
    public TextToolbarInterface getTextToolbar() {
        if (mTextToolbar == null || !(mTextToolbar instanceof TextToolbar)) {
            if (mContext instanceof TextToolbarSupplier) {
                TextToolbarInterface toolbar = ((TextToolbarSupplier) mContext).getTextToolbar();
                if (toolbar != null) {
                    mTextToolbar = toolbar;
                    mTextToolbar.setOnColorChangeListener(mColor);
                }
            }
        }

        if (mTextToolbar == null) {
            mTextToolbar = new MockTextToolbar(mContext);
        }

        return mTextToolbar;
    }

    private TextToolbarInterface mTextToolbar;

    /**
     * With clip tray support, paste is first offered to mOnPasteListener, and a true result
     * consumes it; otherwise the normal EditText paste runs. Without support, every item goes
     * straight to EditText.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (!isSupportedClipTray()) {
            return super.onTextContextMenuItem(id);
        }

        if (id == android.R.id.paste) {
            if (mOnPasteListener != null) {
                if (mOnPasteListener.onPaste(this)) {
                    return true;
                }
            } else {
                Log.d("View", "mOnPasteListener is null. Did you call setOnPasteListener?");
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Requires both the system feature and a connected service. It returns false until the posted
     * initClipManager has run.
     */
    private boolean isSupportedClipTray() {
        if (!getContext().getPackageManager().hasSystemFeature("com.lge.software.cliptray")) {
            return false;
        }
        if (mClipManager != null && mClipManager.isServiceConnected()) {
            return true;
        }
        return false;
    }

    /**
     * A URLSpan drawn in black without underline, which stays clickable as a URLSpan.
     */
    private class URLSpanNoUnderlineAndColor extends URLSpan {
        public URLSpanNoUnderlineAndColor(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint p) {
            super.updateDrawState(p);
            p.setColor(Color.BLACK);
            p.setUnderlineText(false);
        }
    }

    /**
     * Swaps link spans between plain URLSpan and the black, non-underlined style, keeping their
     * ranges and URLs: true restores plain links and false applies the styled ones. Since the
     * styled class extends URLSpan, false also rewraps links that are already styled. The text is
     * set again while the view is disabled, so the watcher is detached and the filter ignores the
     * change.
     */
    public void changeAutoLinkSpanForFloatingMode(boolean isFloatingMode) {
        Spannable s = getText();
        URLSpan[] spans = null;
        if (isFloatingMode) {
            spans = s.getSpans(0, s.length(), URLSpanNoUnderlineAndColor.class);
        } else {
            spans = s.getSpans(0, s.length(), URLSpan.class);
        }
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = isFloatingMode ? new URLSpan(span.getURL()) : new URLSpanNoUnderlineAndColor(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        boolean isEnabled = isEnabled();
        if (isEnabled) {
            setEnabled(false);
        }
        setText(s);
        if (isEnabled) {
            setEnabled(true);
        }
    }

    /**
     * Detaches the watcher on every call and reattaches it only when enabling, so repeated enables
     * do not register it twice.
     */
    @Override
    public synchronized void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        if (mTextWatcher != null) {
            removeTextChangedListener(mTextWatcher);
        }

        if (enabled) {
            addQTextWatcher();
        }
    }

    /**
     * Lazily creates the single watcher and registers it. Callers must remove it first to avoid a
     * duplicate registration, as setEnabled does.
     */
    private void addQTextWatcher() {
        if (mTextWatcher == null) {
            mTextWatcher = new QTextWatcher();
        }
        addTextChangedListener(mTextWatcher);
    }

    /**
     * Notified from afterTextChanged whenever line count times line height changes.
     */
    public interface SizeChangedListener {
        void onHeightChanged();
    }

    /**
     * Return true to consume the paste; false lets EditText paste normally.
     */
    public interface OnPasteListener {
        boolean onPaste(View view);
    }

    public interface OnTextViewListener {
        int getQViewType();
    }

    /**
     * Receives watcher callbacks in both editor and non-editor mode; edits classified as deletes
     * go to onTextDeleted instead of onTextChanged.
     */
    public interface OnTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
        void onTextChanged(CharSequence s, int start, int before, int count);
        void onTextDeleted(CharSequence s, int start, int before, int count);
    }
    /**
     * Return false to block ENTER, whether it arrives as a key or a typed newline, or DEL. For
     * other keys the result is ignored.
     */
    public interface OnKeyEventListener {
        boolean onKeyEvent(int keyCode, KeyEvent event);
    }

    /**
     * beforeTextChanged stores a snapshot and a link span that onTextChanged then uses, so the two
     * must run as a pair for each edit.
     */
    private class QTextWatcher implements TextWatcher {
        private CharSequence mBeforeText;
        private ClickableSpan mBeforeLinkSpan;
        /**
         * Last reported content height. It starts at 0, so the first change that produces lines
         * reports once.
         */
        private int mTextHeight;

        // set to true to log the text as html at each step of a change
        private boolean mLogEnabled = false;

        /**
         * Re-enables the toolbar once no IME composition is active; during composition the state
         * chosen in onTextChanged is kept.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if(!mIsEditor) {
                return;
            }

            if (mSizeChangedListener != null) {
                int height = getLineCount() * getLineHeight();
                if (mTextHeight != height) {
                    mSizeChangedListener.onHeightChanged();
                    mTextHeight = height;
                }
            }

            if(!isImeSuggestionActivated(getText())) {
                enableTextToolbar(true);
            }
        }

        /**
         * When enabling, the alignment buttons stay disabled while the checkbox button is
         * selected.
         */
        private void enableTextToolbar(boolean enable) {
            if(!mIsEditor) {
                return;
            }

            TextToolbarInterface toolbar = getTextToolbar();
            if (enable) {
                toolbar.enableTextToolbarButton();
                if (toolbar.getCheckBoxButton().isSelected()) {
                    toolbar.disableAlignmentButton();
                }
            } else {
                toolbar.disableTextToolbarButton();
            }
        }

        /**
         * Snapshots the whole text, which subSequence of a Spannable returns with spans, so
         * reapplySpanCurrentText can read the old spans. It also records the link span at the edit
         * point for removeLink.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(!mIsEditor) {
                mOnTextChangeListener.beforeTextChanged(s, start, count, after);
                return;
            }

            if (s.length() > 0) {
                mBeforeText = s.subSequence(0, s.length());
                log(s, 0);
            } else {
                mBeforeText = "";
                log("", 0);
            }

            mBeforeLinkSpan = null;

            Spannable spannable = (Spannable) s;
            int linkPos = 0;

            // Example: deleting 2 characters at 3 in a 10-character text (count 2, after 0) probes
            // position 5, just after the deleted range. When typing, the probe is at 3.
            if ((count > after) && ((start + count) < s.length())) {
                linkPos += count; // when deleting text, expects span between deleting text and next text
            }

            linkPos += start;
            ClickableSpan[] links = spannable.getSpans(linkPos, linkPos, ClickableSpan.class);

            if (links.length > 0) {
                // has link
                Log.d(TAG, "beforeTextChanged: has auto-link");
                mBeforeLinkSpan = links[0];
            }

            mOnTextChangeListener.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!mIsEditor) {
                notifyOnTextChanged(s, start, before, count, false);
                return;
            }

            // Callbacks for any sequence other than the live buffer are ignored.
            if (getText() != s) {
                return;
            }

            log(s, 1);

            int size = s.toString().length();
            int orgSize = mBeforeText.toString().length();
            TextChangeType changeType = new TextChangeType();

            checkChangeType(orgSize, size, start, count, s, mBeforeText, changeType);

            // Spans that QHtml built during setHtml are left as parsed rather than being stripped
            // and rebuilt.
            if (orgSize == 0 && changeType.mIsDeleteOrComposing && misLoadedByDb) {
                // skip span processing for text loaded from db
                notifyOnTextChanged(s, start, before, count, false);
                return;
            }

            // i is the end of the inserted text; start2 and count2 keep copies of before and count
            // for setSpanCurrentText.
            int i = start + count;
            int start2 = before;
            int count2 = count;
            removeLink(s, start, i);

            // The rebuild path strips all style spans, restores them from the snapshot over the
            // replaced range, and then styles only the net added characters. Example: composing
            // "ab" into "abc" at 0 (before 2, count 3) gives diff 1, so one character is styled
            // starting at 2.
            if (changeType.mIsDeleteOrComposing) {
                removeSpanCurrentText();
                log(s, 2);

                reapplySpanCurrentText(s, start, before, count, mBeforeText);
                log(s, 3);

                int diff = size - orgSize;
                if (diff > 0) { // text is added
                    setSpanCurrentText(s, i - diff, start2, diff);
                    log(s, 4);
                } else {
                    // There is no net growth, so nothing new is styled; alignIfEmpty is only given
                    // the toolbar alignment at the change position.
                    TextAlignmentSpan alignSpan = (TextAlignmentSpan) mALIGNMENT;
                    alignSpan.alignIfEmpty(QEditText.this, getAlignment(), start, count);
                }
            } else {
                setSpanCurrentText(s, start, start2, count2);
                log(s, 10);
            }

            // The toolbar is enabled only right after a space, a newline or at the text start, so
            // styles can be changed between words while typing. afterTextChanged re-enables it
            // once composition ends.
            boolean isSpaceOrNewline = false;

            if (isSpace() || isNewLine()) {
                isSpaceOrNewline = true;
            }

            enableTextToolbar(isSpaceOrNewline);
            notifyOnTextChanged(s, start, before, count, changeType.mIsDelete);
        }

        /**
         * Picks the listener method from the isDelete flag produced by checkChangeType.
         */
        private void notifyOnTextChanged(CharSequence s, int start, int before, int count, boolean isDelete) {
            if (isDelete) {
                mOnTextChangeListener.onTextDeleted(s, start, before, count);
            } else {
                mOnTextChangeListener.onTextChanged(s, start, before, count);
            }
        }

        /**
         * Drops the link span recorded before the edit if it now touches the edit start (deleting)
         * or the end of the inserted text (typing), so an edited link loses its link span.
         */
        private void removeLink(CharSequence s, int start, int end) {
            if (mBeforeLinkSpan == null) {
                return;
            }

            Spannable spannable = (Spannable) s;

            // Check for the deleting case
            ClickableSpan[] links = spannable.getSpans(start, start, ClickableSpan.class);

            if ((links.length > 0) && (links[0].equals(mBeforeLinkSpan))) {
                // delete span
                spannable.removeSpan(links[0]);
                return;
            }

            // Check for the typing case
            int backSidePos = end;

            // Nothing follows the inserted text, so there is no link after it to check.
            if (spannable.length() <= backSidePos) {
                return;
            }

            links = spannable.getSpans(backSidePos, backSidePos, ClickableSpan.class);

            if ((links.length > 0) && (links[0].equals(mBeforeLinkSpan))) {
                // delete span
                spannable.removeSpan(links[0]);
            }
        }

        /**
         * Does nothing unless mLogEnabled is set; the number marks the stage in onTextChanged.
         * Non-empty text is cast to Spanned, which holds for the buffer and for the snapshot.
         */
        private void log(CharSequence s, int i) {
            if (mLogEnabled) {
                String msg = "QTextWatcher:" + i + ":";

                if (s != null && s.length() > 0) {
                    msg += QHtml.toHtml((Spanned) s);
                }

                Log.d(TAG, msg);
            }
        }
    }
}
