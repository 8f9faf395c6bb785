/*
 * Both play methods first stop and release the previous sound under the class lock, then keep the
 * new player in the one static field. listen attaches completion and error handlers that call
 * release, which frees the player and clears the field only if the field still holds that player.
 * A resource player starts at once; a URL player starts when async preparation ends.
 */
package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one short sound at a time (a raw resource or a URL); a new sound stops the one before.
 * The player is released when the sound ends or fails.
 */
public class SimpleMediaPlayer {
    private static final String TAG = "SimpleMediaPlayer";
    private static MediaPlayer mediaPlayer;

    public static synchronized void play(Context context, int rawResId) {
        stop();
        // create returns an already prepared player, or null when the resource cannot be opened,
        // so the player can start directly.
        MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), rawResId);
        if (mp == null) {
            Log.w(TAG, "Cannot play sound resource " + rawResId);
            return;
        }
        start(mp);
    }

    public static synchronized void play(Context context, String url) {
        stop();
        // A null URL only silences the current sound.
        if (url == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context.getApplicationContext(), Uri.parse(url));
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            listen(mp);
            // Stored before prepareAsync so that a stop or a newer play during preparation
            // releases this player.
            mediaPlayer = mp;
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + url, e);
            mp.release();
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

    private static void start(MediaPlayer mp) {
        listen(mp);
        mediaPlayer = mp;
        mp.start();
    }

    private static void listen(MediaPlayer mp) {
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
                // Returning true marks the error handled, so the completion handler is not also
                // called for it.
                return true;
            }
        });
    }

    private static synchronized void release(MediaPlayer player) {
        // A player replaced by a newer sound is still released, but the field, which now holds the
        // newer player, is left alone.
        if (player == mediaPlayer) {
            mediaPlayer = null;
        }
        player.release();
    }
}
