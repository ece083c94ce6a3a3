package com.melnodex.games.aiword;

/**
 * The server's app settings (query.php?act=config). config holds the last loaded copy; its
 * defaults stand until the load succeeds.
 */
public class WordConfig {
    public static WordConfig config = new WordConfig();

    /** VIP days given on the first login; 0 shows no offer. */
    public int firstvip;
    /** Key of the VIP QQ group, used in the join-group link. */
    public String qq_group_key;
}
