package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

/**
 * Where one character is read in a sentence's audio: start and end in milliseconds.
 */
public class ZiAudioTime implements Serializable {
    public int st;
    public int et;
}
