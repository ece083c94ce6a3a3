package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

/**
 * One page of a picture book: its picture and its audio, relative paths until addBaseUrl.
 */
public class Sentence implements Serializable {
    public String audioUrl;
    public String imgUrl;
    public String imgUrl2;
    /** The pictures' relative paths as the server sent them. */
    public String oriImgUrl;
    public String oriImgUrl2;

    /**
     * Makes the media URLs absolute: pictures and the book's audio lie in baseUrl + "book/" + bid;
     * a recording's audio path ("/record/...") lies under baseUrl itself.
     */
    public void addBaseUrl(String baseUrl, long bid, boolean isRecord) {
        String dir = baseUrl + "book/" + bid;
        oriImgUrl = imgUrl;
        oriImgUrl2 = imgUrl2;
        imgUrl = dir + imgUrl;
        imgUrl2 = dir + imgUrl2;
        audioUrl = isRecord ? baseUrl + audioUrl.substring(1) : dir + audioUrl;
    }
}
