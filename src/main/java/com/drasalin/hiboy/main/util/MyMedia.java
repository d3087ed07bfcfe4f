package com.drasalin.hiboy.main.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.base.main.sys.BaseApplication;

public class MyMedia {
    static MediaPlayer mp;
    public static void play(int raw){
        // Stops and releases the previous player; the field is not synchronized.
        if(mp!=null) {
            mp.stop();
            mp.release();
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, and the next line
        // then throws.
        mp=MediaPlayer.create(BaseApplication.applicationContext, raw);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.start();
    }


}
