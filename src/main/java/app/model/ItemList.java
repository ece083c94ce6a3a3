package app.model;

import java.util.ArrayList;

/**
 * The list type the parsers return and the play queue and playlist views take.
 */
public class ItemList<T> extends ArrayList<T> {
}
