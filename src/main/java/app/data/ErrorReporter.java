package app.data;

import app.util.Prefs;

/**
 * Local store of the reading step each user has reached in each picture book, so a step finished
 * on this device shows before the server knows it.
 */
public class ErrorReporter {

    public static int getSavedStep(String uid, long bid) {
        return Prefs.getPrefs().getInt("book_step_" + uid + "_" + bid, 0);
    }

    public static void saveStep(String uid, long bid, int step) {
        Prefs.getEditor().putInt("book_step_" + uid + "_" + bid, step).apply();
    }
}
