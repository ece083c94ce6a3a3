package com.melnodex.games.aiword.ui.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the server sends it (usrinfo); kept as JSON in Prefs by UserMgr.
 */
public class User {
    public String uid;
    public String unionId;
    public String name;
    public String headpic;
    public String birth;
    public int sex;
    public int age;
    public String ddid;
    public boolean isVip;
    public String viptime;
    public String discount;
    public String baseUrl;
    public int isreg;
    public int istest;
    public int level;
    public String date;
    public float rank;
    public int read;
    public int time;
    public int like;
    public int count;
    public BookFree free;
    /** Ids of the characters the user knows. */
    public List<Integer> know = new ArrayList<>();

    /**
     * Adds the ids not known yet.
     */
    public void addKnownHanzi(List<Integer> ids) {
        for (Integer id : ids) {
            if (!know.contains(id)) know.add(id);
        }
    }

    public int getKnownHanziCount() {
        return know.size();
    }
}
