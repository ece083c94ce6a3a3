package com.melnodex.games.aiword.ui.user;

/**
 * Free reads of a user without VIP: cur used out of total.
 */
public class BookFree {
    public int cur;
    public int total;
}
