/*
 * Binds a check box to the system speakerphone. The box starts at the current speakerphone state,
 * and each toggle sets the speakerphone to match. Each new controller replaces the static
 * instance, so getInstance returns the one made most recently, or null before any has been made.
 */
package com.caldatec.volume;

import android.content.Context;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** The chat's speaker box: checked turns the speakerphone on. Holds the audio manager the volume keys set. */
public class SpeakerphoneController {
    private static SpeakerphoneController instance;
    /**
     * Public so that other code can use the same AudioManager.
     */
    public AudioManager audioManager;

    public SpeakerphoneController(Context context, CheckBox speakerBox) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        speakerBox.setChecked(audioManager.isSpeakerphoneOn());
        speakerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                audioManager.setSpeakerphoneOn(isChecked);
            }
        });
        instance = this;
    }

    public static SpeakerphoneController getInstance() {
        return instance;
    }
}
