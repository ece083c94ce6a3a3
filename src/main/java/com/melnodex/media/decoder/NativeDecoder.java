/*
 * Wraps a native decoder handle behind the MediaDecoder calls. open stores the handle that
 * openFile returns, every later call passes it back, and release closes it and resets the field to
 * -1. Most calls first check the handle and return 0 or do nothing when no file is open, while
 * getBitrate, getSampleRate and getSamplesPerFrame pass it on as it is.
 */
package com.melnodex.media.decoder;

import codec.MediaDecoder;

/**
 * What the native decoders share: the open file's handle and the calls on it. Each subclass
 * declares the native methods itself, so they bind to its own library. A handle of -1 means no
 * file is open.
 */
public abstract class NativeDecoder implements MediaDecoder
{
    public int handle = -1;
    @Override
    public int open(String file){
        // Whatever openFile returns is kept, so a returned -1 leaves the decoder counted as
        // closed.
        handle = openFile(file);
        return handle;
    }

    @Override
    public int getBitrate(){
        return getBitrate(handle);
    }
    @Override
    public int readShortSamples(short[] sdata){
        if (handle != -1){
            // The whole array length is the size asked for; the native count read comes back.
            return readSamples(handle,sdata, sdata.length);
        }
        return 0;
    }
    @Override
    public void release(){
        if (handle != -1){
            closeFile(handle);
            // After this reset a second release does nothing and isClosed returns true.
            handle = -1;
        }
    }
    @Override
    public int getSampleRate(){
        return getSamplerate(handle);
    }
    @Override
    public int getChannelCount(){
        if (handle != -1){
            return getChannelNum(handle);
        }
        return 0;
    }
    @Override
    public int getSamplesPerFrame(){
        return getSamplePerFrame(handle);
    }
    @Override
    public int getDuration(){
        if (handle != -1){
            return getDuration(handle);
        }
        return 0;
    }
    @Override
    public int getCurrentPosition(){
        if (handle != -1){
            return getCurrentPosition(handle);
        }
        return 0;
    }
    @Override
    public void seekTo(int positionMs){
        if (handle != -1){
            seekTo(handle,positionMs);
        }
    }
    @Override
    public boolean isClosed(){
        return handle == -1;
    }
    @Override
    public boolean isFinished(){
        if (isClosed()){
            return true;
        }
        // A native result of 1 means reading has reached the end.
        if (isReadFinished(handle)==1){
            return true;
        }
        // Integer division drops the milliseconds, so at position 61500 the test is 61 ==
        // getDuration().
        return getCurrentPosition()/1000 == getDuration();
    }

    protected abstract int openFile(String path);
    protected abstract void closeFile(int codecHandler);
    protected abstract int readSamples(int codecHandler,short[] buf,int size);
    protected abstract int seekTo(int codecHandler, int positionMs);
    protected abstract int getCurrentPosition(int codecHandler);
    protected abstract int getSamplerate(int codecHandler);
    protected abstract int getDuration(int codecHandler);
    protected abstract int getChannelNum(int codecHandler);
    protected abstract int getBitrate(int codecHandler);
    protected abstract int getSamplePerFrame(int codecHandler);
    protected abstract int isReadFinished(int codecHandler);
}
