package com.melnodex.games.aiword.ui.model;

/**
 * The four stages of a picture book, in order; a finished stage's ordinal() + 1 is the book's step.
 */
public enum BookProgress {
    READ, LEARN, FIND, RECORD
}
