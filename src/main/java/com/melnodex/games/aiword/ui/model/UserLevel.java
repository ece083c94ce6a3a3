package com.melnodex.games.aiword.ui.model;

/**
 * A level the user reached and the date it was reached.
 */
public class UserLevel {
    public int level;
    public String date;
}
