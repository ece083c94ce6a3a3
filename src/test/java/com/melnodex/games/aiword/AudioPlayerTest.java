package com.melnodex.games.aiword;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import media.player.AudioPlayer;

/** The AudioTrack audio player; its native decoders (libopencore_aac.so, an mp3 one) are absent. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void anAacUrlFailsOnTheMissingNativeDecoderAndAnUnknownTypeIsRefused() throws Exception {
        String base = TestServer.start();
        AudioPlayer player = new AudioPlayer();
        boolean[] told = new boolean[1];
        player.errorListener = (p, what, extra) -> told[0] = true;
        // System.loadLibrary("opencore_aac") throws out of open(); the listener is not told.
        assertThrows(LinkageError.class, () -> player.open(base + "/cdn.example/x.aac"));
        assertFalse(told[0]);
        assertTrue(player.isStopped());
        assertFalse(player.open(base + "/cdn.example/x.wav"));
        assertTrue(player.isStopped());
    }
}
