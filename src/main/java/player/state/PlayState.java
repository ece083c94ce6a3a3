package player.state;

/** The player's states as the overlay shows them. */
public enum PlayState {
    PREPAREING, PREPARED, ADSHOW, PLAYING, PAUSED, COMPLETED, BUFFERING, ERROR
}
