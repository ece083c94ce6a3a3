/*
 * Binds NativeDecoder's calls to the opencore_mp3 native library and adds reading samples as
 * floats.
 */
package com.melnodex.media.decoder;

/** MP3 decoder backed by its native library. */
public class NativeMP3Decoder extends NativeDecoder {
    /**
     * The same array instance is returned by every getSupportedFormats call.
     */
    public static String[] supportedFormats = {"mp3"};

    static {
        // Runs once when the class initializes, before any native method can be reached; a missing
        // library fails with UnsatisfiedLinkError.
        System.loadLibrary("opencore_mp3");
    }

    @Override
    public int readFloatSamples(float[] fdata) {
        if (handle != -1) {
            // Uses the private float overload; returns 0 when no file is open.
            return readSamples(handle, fdata, fdata.length);
        }
        return 0;
    }

    @Override
    public String[] getSupportedFormats() {
        return supportedFormats;
    }

    protected native int openFile(String path);
    protected native void closeFile(int codecHandler);
    protected native int readSamples(int codecHandler, short[] buf, int size);
    private native int readSamples(int codecHandler, float[] buf, int size);
    protected native int seekTo(int codecHandler, int positionMs);
    protected native int getCurrentPosition(int codecHandler);
    protected native int getSamplerate(int codecHandler);
    protected native int getDuration(int codecHandler);
    protected native int getChannelNum(int codecHandler);
    protected native int getBitrate(int codecHandler);
    protected native int getSamplePerFrame(int codecHandler);
    protected native int isReadFinished(int codecHandler);
}
