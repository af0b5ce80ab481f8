/*
 * Registers the Predictor class under its VO_PREDICTION_T identifier with EngineObjectFactory
 * during class initialization.
 */
package com.myscript.internal.prediction;

public final class ServiceInitializer {
    private ServiceInitializer() {
    }

    public static final void initialize() {
    }

    static Class loadClass(String className) {
        Class result;
        try {
            result = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
        }
        return result;
    }

    /**
     * This initializer runs before the static block only because it comes first in the source;
     * placed after the block, it would reset the cached class to null.
     */
    static Class predictorClass = null;

    // registers the Predictor class with the engine object factory
    static {
        int vo_predictor = VO_PREDICTION_T.VO_Predictor.getValue();
        if (predictorClass == null) predictorClass = loadClass("com.myscript.prediction.Predictor");
        Class clazz = predictorClass;
        com.myscript.internal.engine.EngineObjectFactory.register(vo_predictor, clazz);
    }

}
