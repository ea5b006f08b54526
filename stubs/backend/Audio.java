// Stand-in for the app's backend: plain speech recognition and synthesis on 16 kHz mono 16-bit
// audio. Recognition reports the voiced stretches it finds; synthesis makes a tone as long as the text.
package backend;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class Audio {

    static final int RATE = 16000;
    private static final int FRAME = RATE / 10;     // 100 ms
    private static final double VOICED_RMS = 500;

    private Audio() {
    }

    static boolean isWav(byte[] b) {
        return b.length >= 44 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F';
    }

    /** Little-endian 16-bit samples, after the 44-byte header of a WAV. */
    static short[] samples(byte[] b) {
        int offset = isWav(b) ? 44 : 0;
        short[] pcm = new short[(b.length - offset) / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) ((b[offset + 2 * i] & 0xff) | (b[offset + 2 * i + 1] << 8));
        }
        return pcm;
    }

    /** "语音<n>段 <s>秒": n runs of voiced 100 ms frames lasting s seconds in all; "" when none is voiced. */
    static String recognise(short[] pcm) {
        int runs = 0;
        int voicedSamples = 0;
        boolean previous = false;
        for (int start = 0; start < pcm.length; start += FRAME) {
            int end = Math.min(pcm.length, start + FRAME);
            double sum = 0;
            for (int i = start; i < end; i++) {
                sum += (double) pcm[i] * pcm[i];
            }
            boolean voiced = Math.sqrt(sum / (end - start)) > VOICED_RMS;
            if (voiced) {
                voicedSamples += end - start;
                if (!previous) {
                    runs++;
                }
            }
            previous = voiced;
        }
        if (runs == 0) {
            return "";
        }
        return "语音" + runs + "段 " + String.format(Locale.ROOT, "%.1f", voicedSamples / (double) RATE) + "秒";
    }

    /** A WAV of a 440 Hz tone, 120 ms per character of text and at least 300 ms. */
    static byte[] synthesise(String text) {
        int ms = Math.max(300, 120 * text.codePointCount(0, text.length()));
        int n = RATE / 1000 * ms;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        return wav.array();
    }
}
