package com.lge.qmemoplus.appwidget;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * AudioManager as a device has it: setParameters hands "key=value" on to the audio HAL with or
 * without a closing ';' (the recorder sets "LG_VM_MODE=ON"); Robolectric's own shadow insists on one.
 */
@Implements(AudioManager.class)
public class DeviceAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
