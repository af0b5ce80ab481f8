/*
 * Type-safe property keys for the predictor, derived from the prediction type's code.
 */
package com.myscript.internal.prediction;

import com.myscript.internal.engine.TypeSafeEnum;

public final class VO_PREDICTOR_PROP extends TypeSafeEnum {

    /**
     * Shifting the predictor type value left 16 bits puts it in the upper half of the key, so a
     * type value of 3 would give 3 << 16 = 196608.
     */
    public static final VO_PREDICTOR_PROP VO_WORD_COMPLETION_CANDIDATE_LIST_SIZE = new VO_PREDICTOR_PROP(VO_PREDICTION_T.VO_Predictor.getValue() << 16);
    /**
     * The next two keys take their values from the no-argument TypeSafeEnum constructor.
     */
    public static final VO_PREDICTOR_PROP VO_WORD_PREDICTION_CANDIDATE_LIST_SIZE = new VO_PREDICTOR_PROP();
    public static final VO_PREDICTOR_PROP VO_ENABLE_PREDICTION_ON_COMPLETION = new VO_PREDICTOR_PROP();
    private static final long serialVersionUID = 1L;

    private VO_PREDICTOR_PROP() {
    }

    private VO_PREDICTOR_PROP(int value) {
        super(value);
    }

}
