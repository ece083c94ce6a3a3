package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

/**
 * A library tab from act=library; islib tabs open the library page instead of a book list.
 */
public class BookTab implements IBaseUrl, Serializable {
    public int id;
    public String title;
    public String audio;
    public boolean islib;

    /**
     * The server sends audio relative to the reply's baseUrl.
     */
    @Override
    public void addBaseUrl(String parentUrl) {
        audio = parentUrl + audio;
    }
}
