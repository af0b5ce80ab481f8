package com.lge.qmemoplus.ui.editor.status;

public class TouchManager {
    /**
     * Each instance starts in EDITOR.
     */
    private Mode mMode = Mode.EDITOR;
    public enum Mode {
        NONE(0), DRAW(1), EDITOR(2), WIDGET(3), SEARCH_MODE(4);
        
        private final int mNumber;

        private Mode(int number) {
            mNumber = number;
        }

        /**
         * Fixed numbers, from 0 for NONE (no touch manager yet) to 4 for SEARCH_MODE.
         */
        public int getMode() {
            return mNumber;
        }
    };

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }
}
