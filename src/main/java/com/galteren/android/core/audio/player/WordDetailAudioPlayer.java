/*
 * play stops any word still sounding, then prepares the new URL asynchronously and starts it when
 * ready. Completion or an error releases the player. The single static field, guarded by the class
 * lock, holds the player that stop will cut off.
 */
package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays the pronunciation of a word (its audio URL) on a word detail or study card; a new word
 * stops the one playing.
 */
public class WordDetailAudioPlayer {
    private static final String TAG = "WordDetailAudioPlayer";
    private static MediaPlayer mediaPlayer;

    public static synchronized void play(Context context, String audioUrl) {
        stop();
        // Stopping comes first, so a call with no URL or no context still silences the previous
        // word.
        if (audioUrl == null || context == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context.getApplicationContext(), Uri.parse(audioUrl));
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    release(player);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    release(player);
                    return true;
                }
            });
            // Set before prepareAsync so a stop() during preparation releases this player.
            mediaPlayer = mp;
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + audioUrl, e);
            mp.release();
            // When setup fails the player is released here and nothing is left for stop.
            mediaPlayer = null;
        }
    }

    public static synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static synchronized void release(MediaPlayer player) {
        // The field is cleared only while it still holds this player, so a newer word is not
        // dropped from it.
        if (player == mediaPlayer) {
            mediaPlayer = null;
        }
        player.release();
    }
}
