package app.util;

import android.media.MediaRecorder;

public class Recorder {

    public String outputPath;
    /**
     * Static, so there is one recorder per process. The constructor creates it only if none exists.
     */
    public static MediaRecorder recorder;

    public Recorder(String path) {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        outputPath = path;
    }

    static public void startRecording(String path) throws Exception {
        // Any previous recorder is stopped and released before a new one starts.
        if (recorder != null) {
            stopRecording();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            throw e;
        }
    }

    static public void stopRecording() {
        if (recorder != null) {
            try {
                // If stop() throws, the recorder is still released and the field reset to null.
                recorder.stop();
            } catch (Exception ex) {
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }


}
