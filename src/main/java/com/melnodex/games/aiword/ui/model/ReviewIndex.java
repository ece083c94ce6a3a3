package com.melnodex.games.aiword.ui.model;

/**
 * Review positions of the learn, find and write exercises; saveTime is when they were saved.
 */
public class ReviewIndex {
    public int learnIndex;
    public int findIndex;
    public int writeIndex;
    public long saveTime;
}
