package com.lge.qmemoplus.myscript;

/**
 * The certificate that MyScriptSolution hands to Engine.create. The certificate the recognition
 * SDK's maker issues for this app is not part of the source tree, and none is made here: the
 * bytes are empty, and the engine decides what to do with them.
 */
public final class MyCertificate {

    private static final byte[] BYTES = new byte[0];

    private MyCertificate() {
    }

    /**
     * A copy, so callers cannot change the certificate.
     */
    public static byte[] getBytes() {
        return BYTES.clone();
    }
}
