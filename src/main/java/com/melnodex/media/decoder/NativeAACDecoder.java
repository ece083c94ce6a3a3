/*
 * Decodes AAC-family audio through the opencore_aac native library, which is loaded when the class
 * initializes. The handle and release come from the NativeDecoder parent. readFloatSamples fills a
 * reused direct float buffer in native byte order through the native read, then copies the decoded
 * count into the caller's array. A zero read releases the decoder and a negative read is passed
 * back unchanged. The remaining members forward to native code, keyed by the handle or by a file
 * path.
 */
package com.melnodex.media.decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class NativeAACDecoder extends NativeDecoder
{
    public final static String TAG = "NativeAACDecoder";

    public static String[] supportedFormats = {"aac", "m4a", "m4b", "mp4"};

    static {
        System.loadLibrary("opencore_aac");
    }
    public FloatBuffer floatBuffer;
    @Override
    public int readFloatSamples(float[] fdata){
        // The direct buffer is rebuilt only when it is absent or was sized for a different array
        // length. Each float takes four bytes, so 1024 floats need 4096 bytes.
        if (floatBuffer==null||floatBuffer.capacity()!=fdata.length){
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(fdata.length*32/8);
            byteBuffer.order(ByteOrder.nativeOrder());
            floatBuffer = byteBuffer.asFloatBuffer();
        }
        int ret = readSamples(handle,floatBuffer, fdata.length);
        // A zero read is treated as end of stream: the native file is closed, the handle cleared
        // and 0 is returned.
        if (ret==0){
            release();
            return 0;
        }

        if (ret<0){
            return ret;
        }

        ((Buffer) floatBuffer).position(0);
        floatBuffer.get(fdata, 0, ret);
        // Returns the count reported by the native read.
        return ret;
    }

    public int getHandle(){
        return handle;
    }
    @Override
    public String[] getSupportedFormats(){
        return supportedFormats;
    }

    /**
     * 文件中连续有效帧的起始位置
     */
    public static int getValidFramePosition(String path){
        return native_get_valid_frame_position(path);
    }

    private static native int native_get_valid_frame_position(String path);

    public int downsample(String path){
        // A handle of -1 means no file is open; 0 is then returned without calling native code.
        if (handle != -1){
            return downsampling(handle,path);
        }
        return 0;
    }

    protected native int openFile(String path);
    protected native void closeFile(int codecHandler);
    public native int readSamples(int codecHandler,FloatBuffer buf,int size);
    public native int readSamples(int codecHandler,ShortBuffer buf,int size);
    public native int readSamples(int codecHandler,short[] buf,int size);
    protected native int seekTo(int codecHandler, int positionMs);
    protected native int getCurrentPosition(int codecHandler);
    protected native int getSamplerate(int codecHandler);
    protected native int getDuration(int codecHandler);
    protected native int getChannelNum(int codecHandler);
    protected native int getBitrate(int codecHandler);
    protected native int getSamplePerFrame(int codecHandler);
    private native int downsampling(int codecHandler,String inData);
    protected native int isReadFinished(int codecHandler);

}
