package com.melnodex.games.aiword.ui.model;

/**
 * One character from assets/hanzi.json.
 */
public class Hanzi {
    public int id;
    public String zi;
    public String pinyin;
    public int tone;
}
