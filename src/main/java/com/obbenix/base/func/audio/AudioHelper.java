/*
 * Plays a bundled sound a given number of times on a chosen audio stream, keeping at most one
 * player alive. A new play releases any player still running, and the completion listener restarts
 * the same player until the count is used up.
 */
package com.obbenix.base.func.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obbenix.base.R;

/**
 * 播放应用自带的声音
 */
public class AudioHelper {
    // 第几个声音，从 1 开始
    private static final int[] SOUNDS = {R.raw.beep};
    // 正在播放的，留住引用免得播放中被回收
    private static MediaPlayer player;

    private AudioHelper() {
    }

    /**
     * @param sound      第几个声音，1 = beep
     * @param times      连续播放几遍
     * @param streamType 音频流，AudioManager.STREAM_*（3 = STREAM_MUSIC）
     */
    public static void play(int sound, int times, int streamType, Context context) {
        // An out-of-range sound number, or times below 1, returns without stopping the current
        // sound.
        if (sound < 1 || sound > SOUNDS.length || times < 1) {
            return;
        }
        if (player != null) {
            player.release();
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes attrs = new AudioAttributes.Builder().setLegacyStreamType(streamType).build();
        MediaPlayer mp = MediaPlayer.create(context, SOUNDS[sound - 1], attrs, am.generateAudioSessionId());
        if (mp == null) {
            return;
        }
        player = mp;
        // A one-element array lets the lambda count down: times 3 stores 2, so the listener
        // restarts twice and the sound plays three times in all.
        int[] left = {times - 1};
        mp.setOnCompletionListener(p -> {
            if (left[0]-- > 0) {
                p.start();
            } else {
                p.release();
                if (player == p) {
                    player = null;
                }
            }
        });
        mp.start();
    }
}
