package app.util;

import android.media.MediaRecorder;

public class Recorder {

    public String outputPath;
    /**
     * Static, so there is one recorder per process. The constructor also overwrites it.
     */
    public static MediaRecorder recorder;

    public Recorder(String path) {
        recorder = new MediaRecorder();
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
        recorder.prepare();
        recorder.start();
    }

    static public void stopRecording() {
        if (recorder != null) {
            try {
                // If stop() throws, release and the reset to null are skipped, and the field keeps
                // the old recorder.
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception ex) {
            }
        }
    }


}
