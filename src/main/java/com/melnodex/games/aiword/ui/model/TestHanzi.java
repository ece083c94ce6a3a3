package com.melnodex.games.aiword.ui.model;

/**
 * One character of a finished test: its id, the character, and test 1 when it was answered right.
 */
public class TestHanzi {
    public int id;
    public String word;
    public int test;
}
