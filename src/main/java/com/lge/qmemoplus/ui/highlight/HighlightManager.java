/*
 * Coordinates keyword highlighting across several EditText fields inside one ScrollView, with one
 * Highlighter per field kept in the order they were added. Matches are numbered globally across
 * the highlighters. mSelectPos is the global index of the selected match, and
 * mCurrentHighlighterPos is the highlighter that holds it. Navigation turns a global index into a
 * highlighter-local one by subtracting each earlier highlighter's highlighted count. Each
 * highlighter's callback scrolls the view to the selected match, reports whether next and previous
 * matches exist, and counts down the latch created by clearHighlights.
 */
package com.lge.qmemoplus.ui.highlight;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class HighlightManager {
    private static final String TAG = "[HighlightManager] ";
    private static final int ANIM_DURATION = 300;
    /**
     * A value of -1 means nothing is selected, so the first selectNext requests global index 0.
     */
    private int mSelectPos = -1;
    private int mCurrentHighlighterPos = 0;
    private ArrayList<Highlighter> mHighlighters = new ArrayList<Highlighter>();
    private ScrollView mScrollView = null;
    private Callback mPrevNextExistCallback;
    /**
     * Sized to the highlighter count by clearHighlights. While it is null, countdown requests from
     * highlighters are ignored.
     */
    private CountDownLatch mLatch = null;
    private OnSearchingKeywordExistListener mSearchingKeywordExistListener;

    public interface OnSearchingKeywordExistListener {
        void onSearchingKeywordExist(boolean isExist);
    }

    public void setOnSearchedCountChangedListener(OnSearchingKeywordExistListener listener) {
        mSearchingKeywordExistListener = listener;
    }

    public interface Callback {
        void onNextExist(boolean isNextExist);

        void onPrevExist(boolean isPrevExist);
    }

    public void setCallback(Callback callback) {
        mPrevNextExistCallback = callback;
    }

    public void setScrollView(ScrollView view) {
        mScrollView = view;
    }

    public void setHighlight(ArrayList<String> keyword) {
        // This stays true until the first highlighter that contains the keywords is found. Only
        // that highlighter is told it holds the first match, so at most one receives true.
        // Afterwards, a false value means some highlighter contained the keywords.
        boolean isFirstHighlight = true;
        for (Highlighter h : mHighlighters) {
            boolean isFirstOfThis = false;
            if (isFirstHighlight && h.isWordExists(keyword)) {
                isFirstHighlight = false;
                isFirstOfThis = true;
            }

            h.setHighlight(keyword, isFirstOfThis);
        }

        if (mSearchingKeywordExistListener != null) {
			// An empty keyword list is reported as not found, whatever the highlighters returned.
			if (Highlighter.isEmptyKeywords(keyword)) {
                mSearchingKeywordExistListener.onSearchingKeywordExist(false);
            } else {
                mSearchingKeywordExistListener.onSearchingKeywordExist(!isFirstHighlight);
            }
        }
    }

    public void clearHighlights() {
        // Each call replaces any earlier latch. With no highlighters the count starts at zero, so
        // waiting on it returns at once.
        mLatch = new CountDownLatch(mHighlighters.size());
        Log.d(TAG, "[clearHighlights] latch init, size : " + mHighlighters.size());

        for (Highlighter h : mHighlighters) {
            h.clearHighlights();
        }
    }

    public void initNavigateInfo() {
        Log.d(TAG, "[initNavigateInfo] clear variables");
        mSelectPos = -1;
        mCurrentHighlighterPos = 0;
    }

    private void doSelect(Highlighter.CMD cmd, int pos) {
        Log.d(TAG, "[doSelect] command : " + cmd + ", mSelectPos : " + mSelectPos);
        Highlighter h = null;
        int size = mHighlighters.size();
        // Walks the highlighters and subtracts each count until one reports the local position.
        // For example, with counts 3, 0 and 2, a global position of 4 becomes 1 after the first
        // highlighter, stays 1 after the second, and is checked as 1 in the third.
        for (int i = 0; i < size; i++) {
            Highlighter candidate = mHighlighters.get(i);
            if (candidate.isHighlightExist(pos)) {
                mCurrentHighlighterPos = i;
                h = candidate;
                break;
            }
            pos -= candidate.getHighlightedCount();
        }
        if (h != null) {
            h.selectHighlight(cmd, pos);
        } else {
            // When no highlighter holds the index, this undoes the increment that selectNext made
            // before calling here.
            mSelectPos--;
            Log.d(TAG, "[doSelect] no more highlight keyword exist.");
        }
    }

    /**
     * Applies the same subtraction walk as doSelect but only returns the highlighter index, or -1
     * when the global position is past every match. The scroll callback also uses it to decide
     * whether a next match exists.
     */
    int getHighlighterPos(int pos) {
        Highlighter h = null;
        int size = mHighlighters.size();
        for (int i = 0; i < size; i++) {
            h = mHighlighters.get(i);
            if (h.isHighlightExist(pos)) {
                return i;
            }
            pos -= h.getHighlightedCount();
        }
        return -1;
    }

    public void selectNext() {
        int pos = getHighlighterPos(mSelectPos + 1);
        Log.d(TAG, "[selectNext] request pos : " + (mSelectPos + 1) + ", next highlighter index : " + pos);
        if (pos < 0) {
            Log.d(TAG, "[selectNext] %% no more next selected keyword %%");
            return;
        }

        // unselect the nearest preceding highlighter that has highlights
        if (--pos > -1) {
            Highlighter h = mHighlighters.get(pos);
            while (h.getHighlightedCount() == 0) {
                if (--pos > -1) {
                    h = mHighlighters.get(pos);
                    continue;
                }
                break;
            }
            h.unSelectHighlights();
        }

        mSelectPos++;
        doSelect(Highlighter.CMD.NEXT, mSelectPos);
    }

    public void selectPrevious() {
        // The position is decremented first. Going below zero clamps it to 0 and returns without
        // changing the selection.
        mSelectPos--;
        Log.d(TAG, "[selectPrevious] mSelectPos : " + mSelectPos);
        if (mSelectPos < 0) {
            mSelectPos = 0;
            Log.d(TAG, "[selectPrevious] %% no more previous selected keyword %%");
            return;
        }
        // Clears the selection in the highlighter holding the current match before selecting the
        // previous one, which may be in an earlier highlighter.
        Highlighter h = mHighlighters.get(mCurrentHighlighterPos);
        h.unSelectHighlights();
        doSelect(Highlighter.CMD.PREV, mSelectPos);
    }

    public void addHighlighter(EditText editText, Highlighter.HighlightListener listener) {
        Highlighter.Callback callback = new Highlighter.Callback() {
            @Override
            public void scrollTo(Highlighter.CMD cmd, int yPos) {
                // NEXT scrolls only when the match is off screen or below 70% of the visible
                // height. PREV scrolls only when it is off screen or above 30%. The target puts
                // the match at the middle. For example, with height 1000 and scrollY 2000, a NEXT
                // match at 2800 scrolls to 2300, while one at 2500 causes no scroll.
                int size = mScrollView.getHeight();
                int scrollY = mScrollView.getScrollY();
                int currentScrollTop = scrollY;
                int currentScrollBottom = currentScrollTop + size;
                int pos30Percent = (int) (currentScrollTop + (size * 0.3));
                int pos70Percent = (int) (currentScrollTop + (size * 0.7));
                int halfYPosOfScreen = (int) (yPos - (size * 0.5));

                Log.d(TAG, "[jump]" + ", currentScrollTop : " + currentScrollTop + ", currentScrollBottom "
                        + currentScrollBottom + ", pos30Percent " + pos30Percent + ", pos70Percent " + pos70Percent
                        + ", current selected num ? " + mSelectPos
                        + ", yPos " + yPos + ", halfYPosOfScreen " + halfYPosOfScreen);
                switch (cmd) {
                case NEXT:
                    if (yPos < currentScrollTop) {
                        Log.d(TAG, "[next]__ pos is not vislble (far above, ). jump to middle");
                        smoothScrollTo(halfYPosOfScreen);
                    } else if (yPos > currentScrollBottom) {
                        Log.d(TAG, "[next]__ pos is not vislble (far below). jump to middle");
                        smoothScrollTo(halfYPosOfScreen);
                    } else if (yPos > pos70Percent) {
                        Log.d(TAG, "[next]__ pos is too bottom. jump to middle");
                        smoothScrollTo(halfYPosOfScreen);
                    }
                    break;
                case PREV:
                    if (yPos > currentScrollBottom) {
                        Log.d(TAG, "[PREV]__ pos is not vislble. (far below) jump to top_middle");
                        smoothScrollTo(halfYPosOfScreen);
                    } else if(yPos < currentScrollTop) {
                        Log.d(TAG, "[PREV]__ pos is not vislble. (far above) jump to top_middle");
                        smoothScrollTo(halfYPosOfScreen);
                    } else if (yPos < pos30Percent) {
                        // jump to middle
                        Log.d(TAG, "[PREV]__ pos is too top. jump to middle");
                        smoothScrollTo(halfYPosOfScreen);
                    }
                    break;
                default:
                    break;
                }
                // Availability is recalculated after each jump: next by probing whether mSelectPos
                // + 1 maps to a highlighter, and previous by whether mSelectPos is above zero.
                if (mPrevNextExistCallback != null) {
                    if (getHighlighterPos(mSelectPos + 1) < 0) {
                        mPrevNextExistCallback.onNextExist(false);
                        Log.d(TAG, "[selectPrevious] %%## no more next selected keyword %%");
                    } else {
                        mPrevNextExistCallback.onNextExist(true);
                    }

                    if (mSelectPos > 0) {
                        mPrevNextExistCallback.onPrevExist(true);
                    } else {
                        mPrevNextExistCallback.onPrevExist(false);
                        Log.d(TAG, "[selectPrevious] %%## no more previous selected keyword %%");
                    }
                }
            }

            @Override
            public void scrollTo(int yPos) {
                // Jumps immediately without animation, unlike the command-based overload.
                mScrollView.scrollTo(0, yPos);
            }

            @Override
            public void selectNext() {
                HighlightManager.this.selectNext();
            }

            @Override
            public void latchCountDown() {
                if (mLatch == null) {
                    return;
                }
                mLatch.countDown();
                Log.d(TAG, "== latch countdown. count : " + mLatch.getCount());
            }
        };
        mHighlighters.add(new Highlighter(editText, callback, listener));
    }

    private void smoothScrollTo(final int pos) {
        // Posted to the ScrollView's queue so the animation starts on its thread. It animates the
        // scrollY property to the target over 300 ms with deceleration.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator scrollAnim = ObjectAnimator.ofInt(mScrollView, "scrollY", pos);
                scrollAnim.setDuration(ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
                scrollAnim.start();
            }
        });
    }

    public void removeHighlighter(EditText et) {
        if (mHighlighters == null || mHighlighters.size() < 1) {
            return;
        }
        Highlighter h = getHighlighter(et);
        if (h != null) {
            mHighlighters.remove(h);
        }
    }

    public void clear() {
        // Removes every highlighter but leaves mSelectPos and mCurrentHighlighterPos unchanged;
        // initNavigateInfo resets those.
        mHighlighters.clear();
    }

    private Highlighter getHighlighter(EditText et) {
        for (Highlighter h : mHighlighters) {
            // Matches by equals and returns the first hit, so only one entry is removed for a
            // given EditText.
            if (h.getEditText().equals(et)) {
                return h;
            }
        }
        return null;
    }

    public CountDownLatch getCountDownLatch() {
        Log.d(TAG, "[getCountDownLatch]");
        // May return null if clearHighlights has not run since construction or clearLatch was last
        // called.
        return mLatch;
    }

    public void clearLatch() {
        Log.d(TAG, "[clearLatch]");
        mLatch = null;
    }
}
