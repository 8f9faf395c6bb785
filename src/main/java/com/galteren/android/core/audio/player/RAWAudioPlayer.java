/*
 * start spawns a thread that runs play. play opens the file, clamps the requested range to the
 * file length, streams it through an AudioTrack in buffer-sized pieces and reports once. stop only
 * sets a volatile flag that the loop checks between writes. On each of the three endings (error,
 * cancel, finish) the track and the file are released before the listener is called.
 */
package com.galteren.android.core.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.galteren.android.core.audio.StatusListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a part of a raw recording (16 kHz mono 16-bit PCM, as EcRecorder writes it) on its own
 * thread. startMs/endMs choose the part; endMs -1 plays to the end. The listener hears onComplete
 * (with no result), onError or onCancel on that thread.
 */
public class RAWAudioPlayer {
    private static final String TAG = "RAWAudioPlayer";
    /** The rate EcRecorder records at. */
    private static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples per second times 2 bytes divided by 1000 gives 32 bytes per millisecond.
     */
    private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;

    private final File file;
    private final StatusListener listener;
    private final long startMs;
    private final long endMs;
    private volatile boolean cancelled;
    private Thread thread;

    public RAWAudioPlayer(File file, StatusListener listener, long startMs, long endMs) {
        this.file = file;
        this.listener = listener;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public void start() {
        thread = new Thread("RAWAudioPlayer") {
            @Override
            public void run() {
                play();
            }
        };
        thread.start();
    }

    public void stop() {
        cancelled = true;
    }

    /** Byte offset of a time in the file, on a sample boundary. */
    static long offsetOf(long ms) {
        // Offsets are multiples of 32 and so are always even; 1500 ms is byte 48000.
        return ms * BYTES_PER_MS;
    }

    private void play() {
        AudioTrack track = null;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            long length = in.length();
            // A negative start counts as 0, and a start past the end clamps to the length, which
            // plays nothing.
            long from = Math.min(offsetOf(Math.max(0, startMs)), length);
            // If the end falls before the start, remaining is negative, the loop never runs, and
            // completion is reported with nothing played.
            long to = endMs == -1 ? length : Math.min(offsetOf(endMs), length);
            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // At least 4096 bytes; the same size is used for the read buffer.
            int bufferSize = Math.max(minBuffer, 4096);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            in.seek(from);
            byte[] buffer = new byte[bufferSize];
            long remaining = to - from;
            while (remaining > 0 && !cancelled) {
                // Each read is capped at what remains, so playback stops exactly at the end
                // offset.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read <= 0) {
                    break;
                }
                track.write(buffer, 0, read);
                remaining -= read;
            }
            if (!cancelled) {
                // stop on a streaming track plays out what was already written; a cancelled track
                // is released without it, which cuts the sound.
                track.stop();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot play " + file, e);
            release(track, in);
            listener.onError(e.getMessage());
            return;
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot play " + file, e);
            release(track, in);
            listener.onError(e.getMessage());
            return;
        }
        release(track, in);
        if (cancelled) {
            listener.onCancel();
        } else {
            listener.onComplete(null);
        }
    }

    private static void release(AudioTrack track, RandomAccessFile in) {
        if (track != null) {
            try {
                track.release();
            } catch (RuntimeException ignored) {
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
