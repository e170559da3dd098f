package com.caldatec.volume;

import android.content.Context;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** The chat's speaker box: checked turns the speakerphone on. Holds the music volume the volume keys start from. */
public class SpeakerphoneController {
    private static SpeakerphoneController instance;
    public AudioManager audioManager;
    public int volumeLevel;

    public SpeakerphoneController(Context context, CheckBox speakerBox) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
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
