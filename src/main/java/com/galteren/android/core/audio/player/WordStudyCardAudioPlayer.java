package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayPhonemesEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlaySingleWordRecordEvent;

import de.greenrobot.event.EventBus;

/**
 * Plays the study card's word and then its phonemes one by one: the word played with
 * chainPhonemes and every phoneme sound post EcWordStudyCardPlayPhonemesEvent when they end, so
 * the card plays the next phoneme; the word played last (without chaining) posts
 * EcWordStudyCardPlaySingleWordRecordEvent, so in Speak the user's own recording of the word
 * follows. Completion runs on the main looper, where the card's handlers touch views.
 */
public class WordStudyCardAudioPlayer {
    private static final String TAG = "WordStudyCardAudioPlayer";
    private static MediaPlayer mediaPlayer;

    public static synchronized void play(Context context, String audioUrl, final boolean chainPhonemes) {
        stop();
        if (audioUrl == null || context == null) {
            // With nothing to play, the end event is posted at once so the chain does not stall.
            postEnd(chainPhonemes);
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context.getApplicationContext(), Uri.parse(audioUrl));
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            listen(mp, chainPhonemes);
            mediaPlayer = mp;
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + audioUrl, e);
            mp.release();
            mediaPlayer = null;
            // A failed setup also posts the end event, so the card moves on.
            postEnd(chainPhonemes);
        }
    }

    /**
     * Plays one phoneme sound; when it ends the next phoneme is asked for.
     */
    public static synchronized void play(Context context, int rawResId) {
        stop();
        // create returns null on failure. Posting the end still lets the phoneme chain go on.
        MediaPlayer mp = context == null ? null : MediaPlayer.create(context.getApplicationContext(), rawResId);
        if (mp == null) {
            postEnd(true);
            return;
        }
        listen(mp, true);
        mediaPlayer = mp;
        mp.start();
    }

    /**
     * Stops playing and ends the chain: a stopped sound posts nothing.
     */
    public static synchronized void stop() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            // The field is cleared before the player is stopped. A completion or error callback
            // still on its way then finds the player not current, and neither releases it again
            // nor posts an end.
            mediaPlayer = null;
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }

    private static void listen(MediaPlayer mp, final boolean chainPhonemes) {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (release(player)) {
                    postEnd(chainPhonemes);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (release(player)) {
                    postEnd(chainPhonemes);
                }
                // Returning true keeps the completion listener from also running after an error.
                return true;
            }
        });
    }

    /** @return whether the player was the current one (not stopped meanwhile) */
    private static synchronized boolean release(MediaPlayer player) {
        boolean current = player == mediaPlayer;
        if (current) {
            mediaPlayer = null;
            // Only the current player is released here. A stopped player was already released by
            // stop.
            player.release();
        }
        return current;
    }

    private static void postEnd(boolean chainPhonemes) {
        if (chainPhonemes) {
            EventBus.getDefault().post(new EcWordStudyCardPlayPhonemesEvent());
        } else {
            EventBus.getDefault().post(new EcWordStudyCardPlaySingleWordRecordEvent());
        }
    }
}
