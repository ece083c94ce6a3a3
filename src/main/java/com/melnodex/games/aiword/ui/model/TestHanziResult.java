package com.melnodex.games.aiword.ui.model;

/**
 * The saved result of the character test, stored as JSON in Prefs.
 */
public class TestHanziResult {
}
