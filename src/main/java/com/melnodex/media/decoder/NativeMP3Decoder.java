package com.melnodex.media.decoder;

import codec.MediaDecoder;

/** MP3 decoder backed by its native library, in the pattern of NativeAACDecoder; -1 is no file. */
public class NativeMP3Decoder implements MediaDecoder {
    public static String[] supportedFormats = {"mp3"};

    static {
        System.loadLibrary("opencore_mp3");
    }
    public int handle = -1;

    @Override
    public int open(String file) {
        handle = openFile(file);
        return handle;
    }

    @Override
    public int getBitrate() {
        return getBitrate(handle);
    }

    @Override
    public int readShortSamples(short[] sdata) {
        if (handle != -1) {
            return readSamples(handle, sdata, sdata.length);
        }
        return 0;
    }

    @Override
    public int readFloatSamples(float[] fdata) {
        if (handle != -1) {
            return readSamples(handle, fdata, fdata.length);
        }
        return 0;
    }

    @Override
    public void release() {
        if (handle != -1) {
            closeFile(handle);
            handle = -1;
        }
    }

    @Override
    public int getSampleRate() {
        return getSamplerate(handle);
    }

    @Override
    public int getChannelCount() {
        if (handle != -1) {
            return getChannelNum(handle);
        }
        return 0;
    }

    @Override
    public int getSamplesPerFrame() {
        return getSamplePerFrame(handle);
    }

    @Override
    public int getDuration() {
        if (handle != -1) {
            return getDuration(handle);
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (handle != -1) {
            return getCurrentPosition(handle);
        }
        return 0;
    }

    @Override
    public void seekTo(int positionMs) {
        if (handle != -1) {
            seekTo(handle, positionMs);
        }
    }

    @Override
    public boolean isClosed() {
        return handle == -1;
    }

    @Override
    public boolean isFinished() {
        if (isClosed()) {
            return true;
        }
        if (isReadFinished(handle) == 1) {
            return true;
        }
        return getCurrentPosition() / 1000 == getDuration();
    }

    @Override
    public String[] getSupportedFormats() {
        return supportedFormats;
    }

    private native int openFile(String path);
    private native void closeFile(int codecHandler);
    private native int readSamples(int codecHandler, short[] buf, int size);
    private native int readSamples(int codecHandler, float[] buf, int size);
    private native int seekTo(int codecHandler, int positionMs);
    private native int getCurrentPosition(int codecHandler);
    private native int getSamplerate(int codecHandler);
    private native int getDuration(int codecHandler);
    private native int getChannelNum(int codecHandler);
    private native int getBitrate(int codecHandler);
    private native int getSamplePerFrame(int codecHandler);
    private native int isReadFinished(int codecHandler);
}
