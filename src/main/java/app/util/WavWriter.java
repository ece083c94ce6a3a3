/*
 * Turns a raw PCM file into a WAV file by writing a 44-byte RIFF header and then copying the PCM
 * bytes after it unchanged. The header is built from the constructor's format fields and the PCM
 * file's size. encodeWav computes the sizes and byte rate and calls writeWavHeader before the
 * copy, so the header is correct without seeking back.
 */
package app.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavWriter {

    public int channels;     // 通道数：单声道为1，立体声为2
    public int sampleRate;  // 采样率：以 Hz 为单位，例如 44100
    public int bitsPerSample;  // 位深度：通常为 16 位

    public WavWriter(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    public void encodeWav(String pcmPath, String wavPath) throws Exception {
        // Gives bytes per second, e.g. 16 * 44100 * 1 / 8 = 88200 for mono 16-bit audio.
        long byteRate = bitsPerSample * sampleRate * channels / 8;  // 计算字节率
        byte[] buffer = new byte[8192];
        int bytesRead = 0;
        try (FileInputStream pcmStream = new FileInputStream(pcmPath);
             FileOutputStream wavStream = new FileOutputStream(wavPath)) {
            // The size comes from the file channel up front, so the data length is known before
            // any data is copied.
            long pcmSize = pcmStream.getChannel().size();
            long totalSize = pcmSize + 36;  // RIFF块大小：数据长度加上头部其余的36字节
            writeWavHeader(wavStream, pcmSize, totalSize, sampleRate, channels, byteRate);
            while ((bytesRead = pcmStream.read(buffer)) != -1) {
                wavStream.write(buffer, 0, bytesRead);
            }
            wavStream.flush();
        }
    }

    public final void writeWavHeader(FileOutputStream out, long pcmSize, long totalSize,
                                     long sampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        // RIFF chunk descriptor
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Multi-byte fields are little-endian and keep only the low 32 bits. For example, a
        // totalSize of 88236, which is one second of the audio above plus 36, is written as 0xAC,
        // 0x58, 0x01, 0x00.
        header[4] = (byte) (totalSize & 0xff);  // 文件大小
        header[5] = (byte) ((totalSize >> 8) & 0xff);
        header[6] = (byte) ((totalSize >> 16) & 0xff);
        header[7] = (byte) ((totalSize >> 24) & 0xff);
        header[8] = 'W';  // WAVE格式标识
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // fmt chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;  // 头部大小（16字节）
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;  // 音频格式（PCM为1）
        header[21] = 0;
        // Only one byte holds the channel count; the high byte stays 0.
        header[22] = (byte) channels;  // 通道数
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xff);  // 采样率（低字节）
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);  // 字节率（低字节）
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align and bits per sample are taken from the bitsPerSample field.
        header[32] = (byte) (channels * bitsPerSample / 8);  // 每帧字节数
        header[33] = 0;
        header[34] = (byte) bitsPerSample;  // 每个样本的位数
        header[35] = 0;
        // data chunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (pcmSize & 0xff);  // PCM数据大小
        header[41] = (byte) ((pcmSize >> 8) & 0xff);
        header[42] = (byte) ((pcmSize >> 16) & 0xff);
        header[43] = (byte) ((pcmSize >> 24) & 0xff);

        // The header lands at the stream's current position, so the stream must still be at its
        // start, as it is when encodeWav calls this.
        out.write(header, 0, 44);
    }
}
