package com.melnodex.games.aiword.ui.model;

/**
 * Reply of the cloud storage token query (query.php?act=token).
 */
public class BosToken {
}
