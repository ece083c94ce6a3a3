package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

/**
 * One day of a growth record: the day ("yyyy-MM-dd") and the count on it.
 */
public class OneRecord implements Serializable {
    public String date;
    public int value;
}
