package app.model;

/**
 * Asks the main screen to open the library tab on the given sub-tab id.
 */
public class JumpLibraryEvent {
    public int tab;

    public JumpLibraryEvent(int tab) {
        this.tab = tab;
    }
}
