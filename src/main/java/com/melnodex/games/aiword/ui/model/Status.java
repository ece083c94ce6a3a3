package com.melnodex.games.aiword.ui.model;

/**
 * Result status of a server reply; code 0 is success.
 */
public class Status {
    public int code;
    public String msg;
    public boolean hasmore;
}
