package com.galteren.android.speex;

import org.xiph.speex.SpeexEncoder;

/**
 * Speex encoder for 16 kHz mono 16-bit little-endian PCM (wideband mode, the mode EcRecorder
 * writes into the Ogg header). The work is done by the pure-Java org.xiph.speex.SpeexEncoder.
 */
public class SpeexJNI {
    /** Speex wideband mode (0 = narrowband, 1 = wideband, 2 = ultra-wideband). */
    private static final int MODE_WIDEBAND = 1;
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;

    private SpeexEncoder encoder;

    /**
     * @param quality encoder quality, 0-10
     */
    public void init(int quality) {
        encoder = new SpeexEncoder();
        // Must run before any other method, since encoder is null until then.
        encoder.init(MODE_WIDEBAND, quality, SAMPLE_RATE, CHANNELS);
    }

    /**
     * @return samples per frame; a frame of PCM is twice as many bytes
     */
    public int getFrameSize() {
        // In wideband at 16 kHz a frame is 320 samples (20 ms), which is 640 bytes of PCM.
        return encoder.getFrameSize();
    }

    /**
     * Encodes one frame of PCM (getFrameSize() * 2 bytes) and returns the Speex packet.
     */
    public byte[] encode(byte[] pcm) {
        // pcm should hold exactly one frame.
        encoder.processData(pcm, 0, pcm.length);
        byte[] out = new byte[encoder.getProcessedDataByteSize()];
        encoder.getProcessedData(out, 0);
        return out;
    }

    public void term() {
        // After term, init must run again before encoding.
        encoder = null;
    }
}
