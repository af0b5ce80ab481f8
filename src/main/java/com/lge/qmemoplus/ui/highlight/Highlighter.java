/*
 * Finds keyword matches in an EditText's text and marks each with a background-color span. Span
 * changes are posted to the EditText's UI thread, while searching and bulk removal run on
 * background threads. setHighlight submits a search task to a single-thread executor: the task
 * drops earlier spans, then walks the lowercased text and records one span per match in the shared
 * mHighlightSpans list. selectHighlight and unSelectHighlights run on a second single-thread
 * executor and swap spans in place, for a bold selected span or back to a plain one.
 * clearHighlights removes every recorded span and counts down the callback's latch once no clear
 * thread is left. Submitting a new task first flags the task running on that executor to stop.
 */
package com.lge.qmemoplus.ui.highlight;

import android.text.Spannable;
import android.util.Log;
import android.widget.EditText;

import com.lge.qmemoplus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Highlighter {
    private static final String TAG = "[Highlighter] ";
    /**
     * Milliseconds the working thread sleeps after each posted span change, so posts reach the UI
     * thread spread out rather than in one burst.
     */
    private static final int THREADING_GAP = 2;
    /**
     * Matches the value String.indexOf returns on a miss; INITIAL_VAL below means no keyword
     * matched yet. Both are negative, so callers only need to test pos < 0.
     */
    private static final int NOT_FOUND = -1;
    private static final int INITIAL_VAL = -2;

    /**
     * Search tasks that are submitted but not yet finished. Each task removes itself at the end of
     * run, and clearHighlights drains the queue and flags each task it polls.
     */
    private ConcurrentLinkedQueue<CancelableRunnable> mRunnableQueue
            = new ConcurrentLinkedQueue<CancelableRunnable>();
    /**
     * Selection tasks in flight, kept the same way as mRunnableQueue but fed to
     * mExecutorForSelecting.
     */
    private ConcurrentLinkedQueue<CancelableRunnable> mRunnableQueueForSelecting
            = new ConcurrentLinkedQueue<CancelableRunnable>();
    /**
     * Spans in text order, because the search adds them with a rising fromIndex. Background tasks
     * and UI-thread callers share it without locks. reHighlight replaces a span at the same index,
     * so index n always means the nth match.
     */
    private CopyOnWriteArrayList<IHighlightSpan> mHighlightSpans
            = new CopyOnWriteArrayList<IHighlightSpan>();

    private EditText mEditText;
    private int mHighlightColor;
    private int mSelectedHighlightColor;
    private int mSelectedHighlightTextColor;
    private Callback mCallback;
    private HighlightListener mListener;
    /**
     * The task currently inside run on each executor, set at its start and nulled at its end.
     * Volatile so the calling thread sees it when flagging that task to stop.
     */
    private volatile CancelableRunnable mRunningNow = null, mRunningNowSelecting = null;
    /**
     * Interrupting a thread made by this factory also calls stop() on its runnable when that
     * runnable is a CancelableRunnable.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r) {
                @Override
                public void interrupt() {
                    super.interrupt();
                    if (r instanceof CancelableRunnable) {
                        ((CancelableRunnable) r).stop();
                    }
                }
            };
        }
    });
    private ExecutorService mExecutorForSelecting = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r) {
                @Override
                public void interrupt() {
                    super.interrupt();
                    if (r instanceof CancelableRunnable) {
                        ((CancelableRunnable) r).stop();
                    }
                }
            };
        }
    });
    /**
     * Thread ids of clearHighlights threads still working; the latch is counted down only when
     * this list becomes empty.
     */
    private CopyOnWriteArrayList<Long> mRunningSpansId = new CopyOnWriteArrayList<Long>();

    public Highlighter(EditText editText, Callback callback, HighlightListener listener) {
        mEditText = editText;
        mHighlightColor = mEditText.getResources().getColor(R.color.accent_highlight_color);
        mSelectedHighlightColor = mEditText.getResources().getColor(R.color.app_accent_color);
        mSelectedHighlightTextColor = mEditText.getResources().getColor(R.color.search_selected_text_color);
        mCallback = callback;
        mListener = listener;
    }

    /**
     * Flags and drops queued search tasks, then removes the snapshotted spans on a new thread. The
     * clone must be taken before mHighlightSpans.clear() at the end, or the thread would have
     * nothing to remove.
     */
    public void clearHighlights() {
        Log.d(TAG, "[CMD][clearHighlights]");
        if (mRunnableQueue.size() > 0) {
            Log.d(TAG, "[Highlight] runnable is already running. stop and clear. mRunnableQueue size : "+mRunnableQueue.size());
            int queued = mRunnableQueue.size();
            // The bound is read once, so a task queued during this loop is not polled.
            for (int i = 0 ; i < queued ; i++) {
                CancelableRunnable r = mRunnableQueue.poll();
                if (r != null) {
                    r.stopAndClearHighlight();
                }
            }
        }
        final CopyOnWriteArrayList<IHighlightSpan> appliedSpans
                = (CopyOnWriteArrayList<IHighlightSpan>) mHighlightSpans.clone();
        Thread thread = new Thread(() -> {
            long tid = Thread.currentThread().getId();
            Log.d(TAG, "[Thread][clearHighlights] start. size : " + appliedSpans.size()
                    + ", tid : " + tid);

            // Registered before any removal, so an overlapping clear thread finishing first sees
            // this one and does not count the latch down early.
            mRunningSpansId.add(tid);
            for (IHighlightSpan r : appliedSpans) {
                doRemoveSpan(r);
            }
            // Posts run in order, so this last post runs after every removal that doRemoveSpan
            // posted. Only then are this thread's id dropped and the latch possibly counted down.
            if (appliedSpans.size() >0) {
                IHighlightSpan s = appliedSpans.get(appliedSpans.size() - 1);
                mEditText.post(() -> {
                    mEditText.getText().removeSpan(s);
                    // pos is an int, so remove(pos) removes by index, not by the Long value.
                    int pos = mRunningSpansId.indexOf(tid);
                    mRunningSpansId.remove(pos);
                    if (mRunningSpansId.size() == 0) {
                        mCallback.latchCountDown();
                    }
                    Log.d(TAG, "[Thread][clearHighlights] real done : "
                            + appliedSpans.size() + ", remain mRunningSpansId size : "
                            + mRunningSpansId.size());
                });
            } else {
                // Nothing was posted, so the id is dropped right here on the worker thread.
                int pos = mRunningSpansId.indexOf(tid);
                mRunningSpansId.remove(pos);
                Log.d(TAG, "[Thread][clearHighlights] currently, there are no running thread in this time. but remain mRunningSpansId size : "
                        + mRunningSpansId.size());
                if (mRunningSpansId.size() == 0) {
                    mCallback.latchCountDown();
                }
            }
            Log.d(TAG, "[Thread][clearHighlights] post to ui thread complete. size : "
                    + appliedSpans.size());
        });
        thread.start();
        // Cleared on the caller's thread at once, so getHighlightedCount returns 0 before the
        // spans are visibly gone.
        mHighlightSpans.clear();
    }

    /**
     * Null, empty or all-empty keywords return early and leave current highlights as they are.
     * Otherwise the running search is flagged and leaves at its next loop check. The new task
     * waits behind it on the single-thread executor.
     */
    public void setHighlight(ArrayList<String> keywords, boolean jumpToFirst) {
        if (isEmptyKeywords(keywords)) {
            Log.d(TAG, "[CMD][setHighlight][cancel] keyword : " + keywords + ", is empty");
            return;
        }
        Log.d(TAG, "[CMD][setHighlight] keyword : " + keywords
                + ", moveToTop : " + jumpToFirst);
        if (mRunningNow != null) {
            mRunningNow.stopAndClearHighlight();
        }
        CancelableRunnable runnable = getHighlightRunnable(keywords, jumpToFirst);
        mRunnableQueue.add(runnable);
        mExecutor.submit(runnable);
        Log.d(TAG, "[UIThread] queue inserted. size  : " + mRunnableQueue.size() + ", mHighlights size : "
                + mHighlightSpans.size());
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Case-insensitive substring test on the current text; an empty word matches at index 0 and
     * gives true.
     */
    public boolean isWordExists(String word) {
        String lowerText = mEditText.getText().toString().toLowerCase();
        int pos = lowerText.indexOf(word.toLowerCase(), 0);
        if (pos >=0) {
            return true;
        }
        return false;
    }

    public boolean isWordExists(ArrayList<String> keywords) {
        String lowerText = mEditText.getText().toString().toLowerCase();
        // With no non-empty keyword, start[0] stays INITIAL_VAL (-2), so the result is false.
        int[] start = getNextWordPosition(keywords, lowerText, 0);
        int pos = start[0];
        if (pos >=0) {
            return true;
        }
        return false;
    }

    /**
     * Returns {start, end} of the earliest match at or after fromIndex across all keywords, with
     * end exclusive. str must already be lowercase, since only the keys are lowercased here. Only
     * a strictly smaller start replaces the current result, so on a tie the keyword listed first
     * wins. Example: text "a cat sat", keywords ["sat","cat"], fromIndex 0: "sat" gives {6,9},
     * then "cat" at 2 replaces it, giving {2,5}.
     */
    private int[] getNextWordPosition(ArrayList<String> keywords, String str,
                                     int fromIndex) {
        int result[] = {INITIAL_VAL, INITIAL_VAL};
        for (String w : keywords) {
            if (w.isEmpty()) {
                continue;
            }
            String key = w.toLowerCase();
            int start = str.indexOf(key, fromIndex);
            int end = start + key.length();
            if (start == NOT_FOUND) {
                continue;
            }
            if (result[0] == INITIAL_VAL) {
                result[0] = start;
                result[1] = end;
                continue;
            }
            if (start < result[0]) {
                result[0] = start;
                result[1] = end;
            }
        }
        return result;
    }

    /**
     * True when index is below the current span count; any negative index also returns true.
     */
    public boolean isHighlightExist(int index) {
        if (mHighlightSpans.size() > index) {
            return true;
        }
        return false;
    }

    public int getHighlightedCount() {
        return mHighlightSpans.size();
    }

    /**
     * nSelected indexes mHighlightSpans. If it is out of range, no span becomes selected but any
     * previously selected span is still reset.
     */
    public void selectHighlight(CMD cmd, int nSelected) {
        Log.d(TAG, "[CMD][selectHighlight] nth : "+nSelected);
        if (mRunningNowSelecting != null) {
            mRunningNowSelecting.stopAndClearHighlight();
        }
        CancelableRunnable runnable = getSelectHighlightRunnable(cmd, nSelected);
        mRunnableQueueForSelecting.add(runnable);
        mExecutorForSelecting.submit(runnable);
        Log.d(TAG, "[UIThread] queue inserted. size  : " + mRunnableQueue.size() + ", mHighlights size : " + mHighlightSpans.size());
    }

    public void unSelectHighlights() {
        Log.d(TAG, "[CMD][unSelectHighlights] ");
        if (mRunningNowSelecting != null) {
            mRunningNowSelecting.stopAndClearHighlight();
        }
        CancelableRunnable runnable = getUnSelectHighlightsRunnable();
        mRunnableQueueForSelecting.add(runnable);
        mExecutorForSelecting.submit(runnable);
        Log.d(TAG, "[UIThread] queue inserted. size  : " + mRunnableQueue.size() + ", mHighlights size : " + mHighlightSpans.size());
    }

    /**
     * Posts the removal, then sleeps the calling thread, which is why both callers run it on their
     * own threads.
     */
    private void doRemoveSpan(IHighlightSpan s) {
        mEditText.post(() -> {
            mEditText.getText().removeSpan(s);
        });
        try {
            Thread.currentThread().sleep(THREADING_GAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the spans by index, swaps the nSelected-th one for a bold SelectedHighlightSpan, and
     * turns any other non-plain span back into a plain one. Only the selected swap passes
     * jumpToFirst = true, so only it scrolls.
     */
    private CancelableRunnable getSelectHighlightRunnable(CMD cmd, int nSelected) {
        return new CancelableRunnable() {
            private volatile boolean stop = false;
            private volatile boolean stopAndClearHighlight = false;

            @Override
            public void stop() {
                stop = true;
            }

            @Override
            public void stopAndClearHighlight() {
                stopAndClearHighlight = true;
            }

            @Override
            public void run() {
                Log.d(TAG, "[Thread][getSelectHighlightRunnable] start");
                mRunningNowSelecting = this;
                // Size is read each pass; reHighlight keeps it constant, but a clearHighlights
                // running meanwhile can shrink it and end the loop early.
                for (int i = 0; i < mHighlightSpans.size(); i++) {
                    if (stopAndClearHighlight) {
                        break;
                    }
                    IHighlightSpan s = mHighlightSpans.get(i);
                    if (nSelected == i) {
                        IHighlightSpan selected = new SelectedHighlightSpan(mSelectedHighlightColor, mSelectedHighlightTextColor, android.graphics.Typeface.BOLD);
                        selected.setPosition(s.getFromPos(), s.getToPos());
                        reHighlight(s, selected, cmd, true);
                    } else {
                        // A background color other than mHighlightColor marks a span that was
                        // selected earlier; spans that are already plain are left alone.
                        if (s.getBackgroundColor() != mHighlightColor) {
                            IHighlightSpan normal = new HighlightSpan(mHighlightColor);
                            normal.setPosition(s.getFromPos(), s.getToPos());
                            reHighlight(s, normal, cmd, false);
                        }
                    }
                }
                mRunnableQueueForSelecting.remove(this);
                mRunningNowSelecting = null;
                Log.d(TAG, "[Thread][getSelectHighlightRunnable] end");
            }
        };
    }

    private CancelableRunnable getUnSelectHighlightsRunnable() {
        return new CancelableRunnable() {
            private volatile boolean stop = false;
            private volatile boolean stopAndClearHighlight = false;

            @Override
            public void stop() {
                stop = true;
            }

            @Override
            public void stopAndClearHighlight() {
                stopAndClearHighlight = true;
            }

            @Override
            public void run() {
                Log.d(TAG, "[Thread][getUnSelectHighlightsRunnable] start");
                mRunningNowSelecting = this;

                // Same reset as the non-selected branch of the select task; cmd is null because no
                // scroll is asked for.
                for (int i = 0; i < mHighlightSpans.size(); i++) {
                    if (stopAndClearHighlight) {
                        break;
                    }
                    IHighlightSpan s = mHighlightSpans.get(i);
                    if (s.getBackgroundColor() != mHighlightColor) {
                        IHighlightSpan normal = new HighlightSpan(mHighlightColor);
                        normal.setPosition(s.getFromPos(), s.getToPos());
                        reHighlight(s, normal, null, false);
                    }
                }
                mRunnableQueueForSelecting.remove(this);
                mRunningNowSelecting = null;
                Log.d(TAG, "[Thread][getUnSelectHighlightsRunnable] end");
            }
        };
    }

    /**
     * Returns without change if oldSpan is no longer listed, for example after a clear. The list
     * is updated right away at the same index, while the visible swap happens later on the UI
     * thread. Scroll target is baseTop + lineTop / scale; for example, line top 300, scale 1.5 and
     * baseTop 40 give scrollY 240.
     */
    private void reHighlight(IHighlightSpan oldSpan, IHighlightSpan newSpan, CMD cmd, boolean jumpToFirst) {
        int index = mHighlightSpans.indexOf(oldSpan);
        if (index < 0) {
            return;
        }
        mEditText.post(() -> {
            mEditText.getText().removeSpan(oldSpan);
            mEditText.getText().setSpan(newSpan, newSpan.getFromPos(),
                    newSpan.getToPos(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (jumpToFirst) {
                float s = mListener.getScale();
                int linePos = mEditText.getLayout().getLineForOffset(newSpan.getFromPos());
                float lineTop = mEditText.getLayout().getLineTop(linePos) / s;
                int baseTop = mListener.getBaseTop();
                int scrollY = (int) (baseTop + lineTop);
                mCallback.scrollTo(cmd, scrollY);
                Log.d(TAG, "[Runnable][reHighlight][jump] , scale  : " + s
                        + ", linePos  : " + linePos
                        + ", lineTop  : " + lineTop + ", baseTop  : " + baseTop
                        + ", scrollY : " + scrollY
                        );
            }
        });
        // Removing and then inserting at the old index keeps text order, so index n still means
        // the nth match.
        mHighlightSpans.remove(oldSpan);
        mHighlightSpans.add(index, newSpan);
    }

    private CancelableRunnable getHighlightRunnable(ArrayList<String> keywords, final boolean jumpToFirst) {
        return new CancelableRunnable() {
            private volatile boolean stop = false;
            private volatile boolean stopAndClearHighlight = false;
            // Copied into a field that the first posted span resets. Posts run in order, so only
            // the first match in the text scrolls the view and calls selectNext.
            private boolean moveToTop = jumpToFirst;
            private boolean canceled = false;
            @Override
            public void stop() {
                stop = true;
            }

            @Override
            public void stopAndClearHighlight() {
                Log.d(TAG, "[Runnable][stopAndClearHighlight] keyword : " + keywords + ", cancel now");
                stopAndClearHighlight = true;
            }

            @Override
            public void run() {
                mRunningNow = this;
                int fromIndex = 0;
                // The text is read and lowercased once, so matches are computed against the text
                // as it was when the task started.
                String lowerText = mEditText.getText().toString().toLowerCase();

                Log.d(TAG, "[Runnable][highlight][start] keyword : " + keywords
                        + ", queue size  : " + mRunnableQueue.size()
                        +", mHighlightSpans size  : " + mHighlightSpans.size()
                        );

                // Earlier spans are removed on a separate thread, so this search does not wait
                // through one sleep per old span; the list itself is emptied at once.
                if (mHighlightSpans.size() > 0) {
                    final CopyOnWriteArrayList<IHighlightSpan> appliedSpans
                            = (CopyOnWriteArrayList<IHighlightSpan>) mHighlightSpans.clone();
                    Thread thread = new Thread(() -> {
                        Log.i(TAG, "[Runnable][highlight][clearHighlights][start] keyword : " + keywords + ", removing prev applied spans. in post. appliedSpans size : " + appliedSpans.size());
                        for (IHighlightSpan r : appliedSpans) {
                            doRemoveSpan(r);
                        }
                        Log.i(TAG, "[Runnable][highlight][clearHighlights][end] keyword : " + keywords + ", removing prev applied spans. in post. appliedSpans size : " + appliedSpans.size());
                    });
                    thread.start();
                    mHighlightSpans.clear();
                }
                while (true) {
                    // Either flag ends the search, but only stopAndClearHighlight marks it
                    // canceled. In both cases spans added so far stay in mHighlightSpans.
                    if (stop) {
                        break;
                    }
                    if (stopAndClearHighlight) {
                        canceled = true;
                        break;
                    }
                    // The end of each match becomes the next fromIndex, so matches never overlap.
                    // Example: in "aaaa" with keyword "aa", the matches are {0,2} and then {2,4}.
                    int[] start = getNextWordPosition(keywords, lowerText, fromIndex);
                    int pos = start[0];
                    fromIndex = start[1];
                    // Also catches INITIAL_VAL, which is returned when no keyword matches past
                    // fromIndex.
                    if (pos < 0) {
                        break;
                    }
                    IHighlightSpan s = new HighlightSpan(mHighlightColor);
                    s.setPosition(pos, fromIndex);
                    mHighlightSpans.add(s);
                    // Checked again after the add: a clear that came after the check above has
                    // already taken its snapshot, so the span is taken back instead of shown.
                    if (stopAndClearHighlight) {
                        mHighlightSpans.remove(s);
                        canceled = true;
                        break;
                    }
                    mEditText.post(() -> {
                        mEditText.getText().setSpan(s, s.getFromPos(),
                                s.getToPos(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (moveToTop) {
                            moveToTop = false;
                            float scale = mListener.getScale();
                            int linePos = mEditText.getLayout().getLineForOffset(s.getFromPos());
                            float lineTop = mEditText.getLayout().getLineTop(linePos) / scale;
                            int baseTop = mListener.getBaseTop();
                            int scrollY = (int) (baseTop + lineTop);
                            mCallback.scrollTo(scrollY);
                            mCallback.selectNext();
                            Log.d(TAG, "[Runnable][highlight][Highlights][jump] keyword : " + keywords + ", scale  : " + scale
                                    + ", linePos  : " + linePos
                                    + ", lineTop  : " + lineTop + ", baseTop  : " + baseTop
                                    + ", scrollY : " + scrollY
                                    );
                        }
                    });
                    try {
                        Thread.currentThread().sleep(THREADING_GAP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (canceled) {
                    Log.e(TAG, "[Runnable][highlight] keyword : " + keywords
                            + " , highlight thread canceled. highlight count : "
                            + mHighlightSpans.size());
                } else {
                    Log.e(TAG, "[Runnable][highlight] keyword : " + keywords
                            + " , highlight thread complete. highlight count : "
                            + mHighlightSpans.size());
                }
                // The single-thread executor never runs two search tasks at once, so nulling
                // mRunningNow here cannot hide a newer running task.
                mRunnableQueue.remove(this);
                mRunningNow = null;
                Log.d(TAG, "[Runnable][highlight][done] keyword : " + keywords
                        + ", finished, queue size  : " + mRunnableQueue.size()
                        + ", mHighlightSpans : " + mHighlightSpans.size()
                        );
            }
        };
    }

    /**
     * True for null, an empty list, or a list whose strings are all empty; setHighlight uses it to
     * skip pointless searches.
     */
    static boolean isEmptyKeywords(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        for (String s : list) {
            if (!s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Direction handed through reHighlight to Callback.scrollTo(CMD, int) when a selected match is
     * scrolled to.
     */
    public enum CMD {
        NEXT,
        PREV
    }

    /**
     * Supplies the offset and scale that turn a layout line top into a scroll Y.
     */
    public interface HighlightListener {
        public int getBaseTop();
        public float getScale();
    }

    /**
     * latchCountDown fires only when no clearHighlights thread is left; selectNext follows the
     * scroll to the first match of a search.
     */
    public interface Callback {
        public void scrollTo(CMD cmd, int y);
        public void scrollTo(int y);
        public void selectNext();
        public void latchCountDown();
    }
}
