package playback;

/** How the queue moves on; CIRCLE wraps from the last item to the first. */
public enum PlayMode {
    CIRCLE
}
