package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

/**
 * A collection of picture books from act=collect; checked marks the selected one in the list.
 */
public class BookCollect implements IBaseUrl, Serializable {
    public int cid;
    public String title;
    public String audio;
    public boolean checked;

    /**
     * The server sends audio relative to the reply's baseUrl.
     */
    @Override
    public void addBaseUrl(String parentUrl) {
        audio = parentUrl + audio;
    }
}
