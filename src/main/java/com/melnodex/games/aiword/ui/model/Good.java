package com.melnodex.games.aiword.ui.model;

/**
 * A VIP product on sale; price is in cents, rec marks the recommended one.
 */
public class Good {
    public String gid;
    public String name;
    public String desc;
    public int price;
    public boolean rec;
}
