/*
 * Plays AAC or MP3 audio through an AudioTrack using two worker threads. open picks a decoder from
 * the URL's extension, reads the stream's metadata, builds the track and PCM buffer, then starts
 * both threads. The decode thread fills pcmBuffer through decodeChunk and the play thread drains
 * it through writeChunk. The two hand off through pendingSamples under this object's monitor with
 * wait/notifyAll. stopPlayback must run before a new open; it joins both threads before releasing
 * the decoder and track.
 */
package media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import codec.MediaDecoder;

public class AudioPlayer extends BasePlayer {
	public static final int BUFFER_SIZE = 4096;

	private final Object trackLock = new Object();
	private AudioTrack audioTrack = null;

	private final Object decoderLock = new Object();
	private MediaDecoder decoder;

	private short[] pcmBuffer = null;
	/**
	 * Number of interleaved samples in pcmBuffer not yet written. While it is nonzero the decoder
	 * waits, and while it is zero the writer waits.
	 */
	private int pendingSamples = 0;
	/**
	 * Checked by both thread loops; open clears it after stopPlayback has set it.
	 */
	private boolean stopRequested = false;

	/**
	 * Set only when a read yields no samples and the decoder reports it is done. It lets
	 * writeChunk stop waiting for data that will not come.
	 */
	private boolean finished = false;

	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (audioTrack != null)
			audioTrack.setStereoVolume(leftVolume, rightVolume);
	}

	@Override
	public boolean prepare(String url) {
		return false;
	}

	class DecodeThread extends Thread {
		private boolean endOfStream = false;

		@Override
		public void run() {
			super.run();
			int providedPcmSize = 0;
			// Completion fires at most once per thread, on the pass after end of stream is
			// detected, and then the loop exits.
			while (!stopRequested) {
				if (endOfStream) {
					setState(5);
					if (completionListener != null)
						completionListener.onCompletion(AudioPlayer.this);
					break;
				}
				if (isStopped())
					break;

				// A zero result only means nothing was decoded this pass; the loop retries unless
				// the decoder says it is finished.
				providedPcmSize = decodeChunk();
				if (providedPcmSize == 0) {
					endOfStream = isDecodeFinished();
				}
				try {
					Thread.sleep(30);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();
			// While paused, the thread polls every 100 ms and returns if interrupted, so
			// stopPlayback can end it.
			while (!stopRequested && !isStopped()) {
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
				writeChunk();
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	private boolean isDecodeFinished() {
		return finished;
	}

	// Returns the number of decoded samples per channel, 0 if nothing was decoded.
	private synchronized int decodeChunk() {
		// Blocks until the writer has consumed the previous chunk, rechecking every 10 ms, so a
		// chunk is never overwritten before it is played.
		int provided = 0;
		try {
			while (pendingSamples > 0) {
				wait(10);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return 0;
		}

		int channal = 0;
		synchronized (decoderLock) {
			pendingSamples = decoder.readShortSamples(pcmBuffer);
			if (pendingSamples == 0)
				finished = decoder.isFinished();
			else {
				provided = pendingSamples;
				channal = decoder.getChannelCount();
			}
		}
		// Converts interleaved samples to per-channel samples, e.g. 2048 samples from a stereo
		// stream return 1024.
		if (provided > 0 && channal > 0) {
			provided = provided / channal;
		} else {
			provided = 0;
		}
		// Wakes writeChunk, which may be waiting for pendingSamples to become nonzero.
		notifyAll();
		return provided;
	}

	public void requestStop() {
		stopRequested = true;
	}

	private synchronized void writeChunk() {
		try {
			// Waits until a chunk is ready or decoding is finished, so at the end it falls through
			// without writing.
			while (pendingSamples == 0 && !finished) {
				wait(10);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return;
		}

		if (pendingSamples > 0) {
			int writeRet;
			synchronized (trackLock) {
				writeRet = audioTrack.write(pcmBuffer, 0, pendingSamples);
			}
			if (writeRet == AudioTrack.ERROR_INVALID_OPERATION || writeRet == AudioTrack.ERROR_BAD_VALUE) {
				if (errorListener != null)
					errorListener.onError(this, writeRet, 0);
				// pendingSamples is left unchanged, so the same chunk is written again on the next
				// call.
				return;
			}
			// Clearing this releases decodeChunk to fill the buffer again.
			pendingSamples = 0;
		}
		notifyAll();
	}

	@Override
	public int getCurrentPosition() {
		if (decoder == null)
			return 0;
		return decoder.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		if (decoder == null)
			return 0;
		// Scales the decoder's duration by 1000; getCurrentPosition is passed through unscaled.
		return decoder.getDuration() * 1000;
	}

	@Override
	public int getBufferedPosition() {
		return 0;
	}

	@Override
	public void pause() {
		if (!isPlaying()) {
			return;
		}
		setState(3);
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.pause();
				} catch (IllegalStateException e) {
					return;
				}
			}
		}
	}

	@Override
	public boolean open(String url) {
		// Tears down any earlier session so old threads never touch the new decoder or track.
		stopPlayback();
		stopRequested = false;
		// The format is the text after the last dot, e.g. "song.MP3" gives "MP3", matched
		// case-insensitively; a URL with no dot fails.
		int dotPos = url.lastIndexOf(".");
		if (dotPos == -1) {
			return false;
		}
		String format = url.substring(dotPos + 1);
		if (decoder != null) {
			String supportFormat[] = decoder.getSupportedFormats();
			boolean equal = false;
			for (int i = 0; i < supportFormat.length; ++i) {
				if (supportFormat[i].equalsIgnoreCase(format)) {
					equal = true;
					break;
				}
			}
			if (!equal)
				decoder = null;
		}
		if (decoder == null) {
			if (format.equalsIgnoreCase("aac"))
				decoder = new NativeAACDecoder();
			else if (format.equalsIgnoreCase("mp3"))
				decoder = new NativeMP3Decoder();
			else
				return false;
		}

		setState(1);
		int channels;
		int sampleRate;
		int bitRate;
		int audioSize;
		int audioTime;
		synchronized (decoderLock) {
			if (decoder.open(url) == -1) {
				setState(0);
				return false;
			}

			channels = decoder.getChannelCount();
			sampleRate = decoder.getSampleRate();
			bitRate = decoder.getBitrate();
			audioTime = decoder.getDuration();
			audioSize = decoder.getAudioSize();

			// Any zero metadata value rejects the stream before a track is created.
			if (channels == 0 || sampleRate == 0 || bitRate == 0 || audioTime == 0 || audioSize == 0) {
				setState(0);
				return false;
			}
		}

		int channelConfig;
		if (channels <= 1) {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		final int encodingFormat = AudioFormat.ENCODING_PCM_16BIT;
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encodingFormat); // buffer
																											// of
																											// audio
																											// chunks
		if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) {
			if (errorListener != null)
				errorListener.onError(this, minBufferSize, 0);
			setState(0);
			return false;
		}

		minBufferSize <<= 1;

		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encodingFormat,
					minBufferSize, AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			if (errorListener != null)
				errorListener.onError(this, -1, 0);
			setState(0);
			return false;
		}

		// Sizes the buffer in shorts from the undoubled minimum, rounded up to a multiple of 4096.
		// For example, a minimum of 3528 doubles to 7056 and halves back to 3528; adding 4095
		// gives 7623, and masking gives 4096.
		int size = minBufferSize >> 1;
		size += (BUFFER_SIZE - 1);
		// 4K对齐
		size = (size & 0xfffff000);

		// An existing buffer of the same size is reused across opens.
		if (pcmBuffer == null || pcmBuffer.length != size) {
			pcmBuffer = null;
			pcmBuffer = new short[size];
		}

		setState(2);
		if (preparedListener != null)
			preparedListener.onPrepared(this);

		if (autoPlay) {
			synchronized (trackLock) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					return false;
				}
			}
			setState(4);
			if (infoListener != null)
				infoListener.onInfo(this, 0, 1);
		} else
			setState(3);

		// Both threads start whether or not autoPlay started the track.
		decodeThread = new DecodeThread();
		decodeThread.setName("decode_thread");
		playThread = new PlayThread();
		playThread.setName("play_thread");
		decodeThread.start();
		playThread.start();
		return true;
	}

	@Override
	public void play() {
		if (!isPaused()) {
			return;
		}
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					return;
				}
			}
		}
		setState(4);
	}

	@Override
	public void seekTo(int msec) {
		// Holding decoderLock keeps the seek from running during readShortSamples on the decode
		// thread.
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.seekTo(msec);
			}
		}
	}

	@Override
	public void setLooping(boolean looping) {
	}

	@Override
	public void setMuted(boolean isMuted) {
	}

	@Override
	public void release() {
		stopPlayback();
		completionListener = null;
		errorListener = null;
		preparedListener = null;
		bufferingListener = null;
		infoListener = null;
	}

	@Override
	public void stopPlayback() {
		requestStop();
		// The interrupt breaks the threads out of their sleeps and waits, and the join ensures
		// neither touches the decoder or track after release.
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			decodeThread = null;
		}

		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			playThread = null;
		}

		synchronized (decoderLock) {
			if (decoder != null)
				decoder.release();
			// Resets the handoff state so the next open starts with an empty buffer.
			pendingSamples = 0;
			finished = false;
			decoder = null;
		}

		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}

		setState(0);
	}
}
