package app.observer;

/** The kinds of observers ObserverCenter keeps. */
public enum ObserverType {
    OBSERVER_OBTAREX, OBSERVER_PLAY
}
