package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

/**
 * A question after a picture book: its text and spoken audio (relative to the book's folder until
 * addBaseUrl).
 */
public class Ques implements Serializable {
    public String text;
    public String audio;
    /** The local file of the child's spoken answer. */
    public String record;

    public void addBaseUrl(String baseUrl, long bid) {
        audio = baseUrl + "book/" + bid + audio;
    }
}
