package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A published recording of a picture book (a work): its book, its author and the author's figures,
 * its likes, and its pages with the recorded audio.
 */
public class RecordBook implements Serializable {
    public long rid;
    public long bid;
    public String uid;
    public String uname;
    public String headpic;
    public String title;
    public String cover;
    public String audio;
    public String baseUrl;
    public String ctime;
    public int like;
    public int level;
    public int age;
    public int days;
    public int time;
    public int read;
    public int total;
    public List<Sentence> sen;
    public List<Integer> unknow;

    /** The length of the longest page text. */
    public int getMaxSenLength() {
        int max = 0;
        if (sen != null)
            for (Sentence s : sen)
                if (s.text != null) max = Math.max(max, s.text.length());
        return max;
    }
}
