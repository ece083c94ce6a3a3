package codec;

/** A decoder of a compressed audio file to PCM samples (NativeAACDecoder, NativeMP3Decoder). */
public interface MediaDecoder {
    /** The decoder's handle, -1 when the file can't be opened. */
    int open(String file);

    int getBitrate();

    /** Interleaved samples read into the array, 0 when nothing was read. */
    int readShortSamples(short[] sdata);

    int readFloatSamples(float[] fdata);

    void release();

    int getSampleRate();

    int getChannelCount();

    int getSamplesPerFrame();

    /** In seconds. */
    int getDuration();

    /** In milliseconds. */
    int getCurrentPosition();

    void seekTo(int positionMs);

    boolean isClosed();

    boolean isFinished();

    String[] getSupportedFormats();

    /** The size of the audio in bytes, from its bitrate (bits per second) and its duration. */
    default int getAudioSize() {
        return getBitrate() / 8 * getDuration();
    }
}
