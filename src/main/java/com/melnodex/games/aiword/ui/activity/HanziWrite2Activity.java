package com.melnodex.games.aiword.ui.activity;

/**
 * The writing screen as a tablet opens it: the same page, which sizes itself through isPad().
 */
public class HanziWrite2Activity extends HanziWriteActivity {
}
