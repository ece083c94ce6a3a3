package observer;

/** Told when what it watches has changed. */
public interface ChangeObserver {
    void onChanged(boolean changed);
}
