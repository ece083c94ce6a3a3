/*
 * Toggles play and pause of one fixed wav asset while a ReadTextView runs alongside it on a
 * sentence from the audio.json asset. The first play creates the player, loads the sentence and
 * audio, and starts both once preparation finishes. Later taps pause or resume both directly.
 * isPlaying drives the toggle and the icon, and onDestroy releases the player and the view.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.view.ReadTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class TestActivity extends BaseActivity {

    /**
     * Parsed from audio.json in onCreate; stays null if reading the asset fails.
     */
    private List<Sentence> sentences;
    /**
     * Nothing shown here changes this index, so the first sentence is always the one used.
     */
    private int sentenceIndex = 0;
    /**
     * Set true as soon as play is requested, before async preparation finishes, and false on pause
     * or destroy.
     */
    private boolean isPlaying = false;

    private MediaPlayer mediaPlayer;

    private ImageView playIcon;
    private ReadTextView readTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        playIcon = findViewById(R.id.iv_play);
        readTextView = findViewById(R.id.tv_test);
        loadSentences();

        // Taps on this view toggle playback; it is the same view held in playIcon.
        findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });
    }

    private void pausePlayback() {
        stopPlayback();
    }

    private void resumePlayback() {
        playSentence();
    }


    /**
     * pause keeps the player's position, so a later start resumes from it; the text view is paused
     * alongside.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        readTextView.pause();
        isPlaying = false;
        playIcon.setImageResource(R.drawable.ic_audio_play);
    }

    /**
     * A null player means the first play, which needs a fresh player and the audio loaded;
     * otherwise the prepared player just resumes.
     */
    private void playSentence() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            loadSentenceAudio();
        } else {
            resumePlaybackInternal();
        }
        isPlaying = true;
        playIcon.setImageResource(R.drawable.ic_audio_pause);
    }

    private void loadSentenceAudio() {
        try {
            // If the sentences failed to load, get throws and the catch below swallows it, so
            // nothing plays even though the icon already shows pause.
            Sentence sentence = sentences.get(sentenceIndex);
            // The sentence goes to the text view now, but the view starts only in onPrepared so
            // that it and the audio begin together.
            readTextView.setSentence(sentence);
            AssetFileDescriptor afd = getAssets().openFd("wav/put_stretcher.wav");
            try {
                // The player was just created and is idle, so no reset is needed before setting
                // the source.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    readTextView.start();
                }
            });
            // Playback begins in onPrepared once async preparation completes.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSentences() {
        //加载音频信息
        try {
            InputStream is = getAssets().open("audio.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            String json = sb.toString();
            sentences = JSON.parseArray(json, Sentence.class);
        } catch (IOException e) {
        }
    }

    /**
     * The text view is restarted before the audio, the same order onPrepared uses.
     */
    private void resumePlaybackInternal() {
        readTextView.start();
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        // The player is released before super.onDestroy and nulled so that no later call reaches
        // it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The text view is released along with the player in the same teardown.
        readTextView.release();
        isPlaying = false;
        super.onDestroy();
    }

}
