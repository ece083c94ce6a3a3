/*
 * Plain data record that links a uid to an rid with a time value; id is a boxed Long and may be
 * null, while rid and time are 0 after the no-argument constructor.
 */
package com.melnodex.games.aiword.ui.model;

public class DianZan {
    public Long id;
    public String uid;
    public long rid;
    public long time;

    public DianZan(Long id, String uid, long rid, long time) {
        this.id = id;
        this.uid = uid;
        this.rid = rid;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public long getRid() {
        return rid;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public DianZan() {

    }
}
