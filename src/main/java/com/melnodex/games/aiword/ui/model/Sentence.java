package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a picture book: its picture and its audio, relative paths until addBaseUrl; its text,
 * the character id of each letter of the text (-1 where it is no character) and the time span in the
 * audio where each character is read.
 */
public class Sentence implements Serializable {
    public String text;
    public int[] textIdArr;
    public List<ZiAudioTime> ziAudioTimeList;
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
