/*
 * Plain data holder that ties a uid and a bid to a step number, with a nullable id, a no-argument
 * constructor, getters and setters.
 */
package com.melnodex.games.aiword.ui.model;

public class BookStep {
    /**
     * Boxed Long, so id and bid can be null, as they are after the empty constructor.
     */
    public Long id;
    public String uid;
    public Long bid;
    public int step;

    public BookStep(Long id, String uid, Long bid, int step) {
        this.id = id;
        this.uid = uid;
        this.bid = bid;
        this.step = step;
    }

    public BookStep() {
    }

    public Long getBid() {
        return bid;
    }

    public Long getId() {
        return id;
    }

    public int getStep() {
        return step;
    }

    public String getUid() {
        return uid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
