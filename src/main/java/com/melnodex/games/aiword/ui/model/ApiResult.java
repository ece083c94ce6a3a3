package com.melnodex.games.aiword.ui.model;

import com.melnodex.games.aiword.ui.user.User;

import java.util.List;

/**
 * The common server reply: status plus the fields the endpoints fill. T is the type of info and
 * list items.
 */
public class ApiResult<T> {
    public Status status;
    public User usrinfo;
    public String baseUrl;
    public String discount;
    public List<Good> glist;
    public List<UserLevel> levels;
    public int level;
    public String date;
    public Goal record;
    public Goal ulike;
    public String dtid;
    public String code_url;
    public int like;
    public long rid;
    public String sen;
    public T info;
    public List<T> list;

    /**
     * Progress towards the next level: cur done out of total.
     */
    public static class Goal {
        public int cur;
        public int total;
    }
}
