package app.model2;

/**
 * Posted once a played video has been saved to the history table; album and video lists reload on it.
 */
public class AddHistoryEvent {
}
