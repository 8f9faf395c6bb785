/*
 * The constructor opens the microphone and the Speex encoder. start hands a file and a listener to
 * the writer thread, and stop flips the two volatile flags that thread polls. The writer copies
 * each read to the PCM file, gathers bytes into whole Speex frames for the Ogg file, releases the
 * microphone and encoder, then posts the Ogg file unless the recording was cancelled. Results and
 * errors arrive on the writer thread.
 */
package com.galteren.android.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galteren.android.core.audio.recognizer.SpeakResult;
import com.galteren.android.core.audio.request.LinePoster;
import com.galteren.android.speex.SpeexJNI;

import org.xiph.speex.OggSpeexWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Recorder of the old player (RecordAudio): records one line as 16 kHz mono 16-bit PCM into the
 * given file while encoding it to Speex in an Ogg file beside it (same name, .spx), then posts the
 * Ogg file to the recognizer and hands the scored result to the listener. One recorder records
 * once.
 */
public class Recorder {
	public static final int SAMPLERATE = 16000;
	private static final int CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private AudioRecord audioRecord;
	private SpeexJNI speex;
	private volatile boolean recording = true;
	private volatile boolean cancel = false;

	private final int dialogId;
	private final int lineId;
	private final long sessionTime;
	private final int accountId;
	private final String userLang;
	private final String recognizerUrl;

	private File file;
	private File oggFile;
	private StatusListener listener;
	private VolumeListener volumeListener;
	private volatile LinePoster poster;

	public Recorder(int dialogId, int lineId, long sessionTime, int accountId, String userLang, String recognizerUrl)
			throws Exception {
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLERATE, CHANNELS, ENCODING);
		// The record buffer is twice the larger of the device minimum and 2048 bytes; for example,
		// a 1280-byte minimum gives 4096 bytes.
		this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE, CHANNELS, ENCODING,
				Math.max(minBuffer, 2048) * 2);
		this.speex = new SpeexJNI();
		this.speex.init(10);
		this.dialogId = dialogId;
		this.lineId = lineId;
		this.sessionTime = sessionTime;
		this.accountId = accountId;
		this.userLang = userLang;
		this.recognizerUrl = recognizerUrl;
	}

	/**
	 * Becomes false once the writer has released the microphone, because release nulls
	 * audioRecord.
	 */
	public boolean isInitialized() {
		return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	public void setVolumeListener(VolumeListener volumeListener) {
		this.volumeListener = volumeListener;
	}

	public void start(File file, StatusListener listener) {
		this.file = file;
		this.listener = listener;
		audioRecord.startRecording();
		// writer is a single Thread field and can be started only once.
		writer.start();
	}

	/**
	 * Ends the recording. A cancelled recording is not posted, and the listener hears onCancel
	 * at once instead of a result.
	 */
	public void stop(boolean cancel) {
		// cancel is set before recording is cleared, so when the writer sees recording false it
		// already sees cancel and stops draining.
		this.cancel = cancel;
		recording = false;
		try {
			// Read into a local because the writer thread may null the field in release.
			AudioRecord record = audioRecord;
			if (record != null) {
				record.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (cancel) {
			// poster is set by the writer only after recording ends; if a post is under way it is
			// cancelled.
			LinePoster p = poster;
			if (p != null) {
				try {
					p.cancel();
				} catch (RuntimeException notPostedYet) {
					// nothing sent yet
				}
			}
			listener.onCancel();
		}
	}

	/** The Ogg/Speex file that is posted (null before recording starts). */
	public File getOggFile() {
		return oggFile;
	}

	private void release() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		if (speex != null) {
			speex.term();
			speex = null;
		}
	}

	private final Thread writer = new Thread("Recorder") {
		@Override
		public void run() {
			OggSpeexWriter ogg;
			FileOutputStream os;
			try {
				String name = file.getAbsolutePath();
				int dot = name.lastIndexOf('.');
				// The .spx name replaces the last extension in the path, so /a/line.raw becomes
				// /a/line.spx; with no dot the suffix is appended.
				oggFile = new File((dot == -1 ? name : name.substring(0, dot)) + ".spx");
				ogg = new OggSpeexWriter(1, SAMPLERATE, 1, 1, true);
				ogg.open(oggFile);
				ogg.writeHeader("GalteRen");
				os = new FileOutputStream(file);
			} catch (IOException e) {
				release();
				listener.onError("Could not open the recording files.");
				return;
			}
			byte[] frame = new byte[speex.getFrameSize() * 2];
			byte[] data = new byte[frame.length];
			int filled = 0;
			try {
				int read = 0;
				// After stop, the loop keeps draining while reads still return data unless the
				// recording was cancelled; a negative read is an AudioRecord error and ends the
				// loop.
				while (recording || (read > 0 && !cancel)) {
					// Each read asks only for the bytes still missing from the current frame; with
					// a 640-byte frame, reads of 400 and then 240 bytes make one frame.
					read = audioRecord.read(data, filled, frame.length - filled);
					if (read > 0) {
						os.write(data, filled, read);
						volume(data, filled, read);
						filled += read;
						if (filled == frame.length) {
							byte[] encoded = speex.encode(data);
							ogg.writePacket(encoded, 0, encoded.length);
							filled = 0;
						}
					} else if (read < 0) {
						break;
					}
				}
				if (filled > 0) {
					// The last partial frame is padded with silence so the encoder still gets a
					// full frame.
					Arrays.fill(data, filled, data.length, (byte) 0);
					byte[] encoded = speex.encode(data);
					ogg.writePacket(encoded, 0, encoded.length);
				}
				os.close();
				ogg.close();
			} catch (IOException e) {
				release();
				listener.onError("Problem reading audio.");
				return;
			}
			release();
			if (!cancel) {
				poster = new LinePoster(oggFile, recognizerUrl, sessionTime, accountId, userLang);
				SpeakResult result = poster.post(dialogId, lineId);
				// Checked again because stop(true) may come during the post, after onCancel was
				// already delivered.
				if (!cancel) {
					if (result == null) {
						listener.onError("The line could not be scored.");
					} else {
						listener.onComplete(result);
					}
				}
			}
		}
	};

	/** Loudest 16-bit little-endian sample of the read, as a percentage of full scale. */
	private void volume(byte[] data, int offset, int length) {
		if (volumeListener == null) {
			return;
		}
		int max = 0;
		// The loop stops one byte short of an odd length, so a split sample is never read.
		for (int i = offset; i + 1 < offset + length; i += 2) {
			// The low byte is taken unsigned and the high byte signed; bytes 0x00,0xC0 give
			// -16384, about 50 percent.
			int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
			max = Math.max(max, Math.abs(sample));
		}
		volumeListener.volumeChanged(max * 100.0 / 32767);
	}
}
