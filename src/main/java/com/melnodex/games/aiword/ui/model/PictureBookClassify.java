package com.melnodex.games.aiword.ui.model;

/**
 * A picture-book category; only declared as a list by BookCollectFragment.
 */
public class PictureBookClassify {
}
