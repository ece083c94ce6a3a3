package com.melnodex.games.aiword.ui.model;

/**
 * Reply of the cloud storage token query (query.php?act=token): where the objects are stored.
 */
public class BosToken {
    public String endpoint;
}
