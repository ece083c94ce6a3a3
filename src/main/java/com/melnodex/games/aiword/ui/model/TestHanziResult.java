package com.melnodex.games.aiword.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved result of the character test, stored as JSON in Prefs: how far an unfinished test
 * got and the characters marked as known so far.
 */
public class TestHanziResult {
    /** The page the test goes on from. */
    public int page;
    /** Ids of the characters marked as known. */
    public List<Integer> known = new ArrayList<>();
}
