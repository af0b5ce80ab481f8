package com.lge.qmemoplus.ui.editor;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host shadow for the tests: the platform takes "key=value" parameter lists with or without the
 * closing ';' (the recorder sets "LG_VM_MODE=ON"); Robolectric's shadow wants the ';'.
 */
@Implements(AudioManager.class)
public class HostAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
