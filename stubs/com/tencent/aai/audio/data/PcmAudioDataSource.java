// Stand-in for com.tencent.aai (audio.data.PcmAudioDataSource) written from its callers.
package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

/**
 * Source of 16 kHz mono 16-bit PCM that AAIClient pulls from its worker thread: start(), then
 * read() until the recognition ends, then stop().
 */
public interface PcmAudioDataSource {

    void start() throws ClientException;

    /** Fills audioPcmData with up to length samples; returns the count, or <= 0 at the end. */
    int read(short[] audioPcmData, int length);

    void stop();

    boolean isSetSaveAudioRecordFiles();
}
