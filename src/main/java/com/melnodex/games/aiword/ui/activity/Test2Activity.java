/*
 * Loads the first sentence from the audio.json asset into a GridHanziView, plays one fixed wav
 * asset, and starts the grid's auto-scroll at the moment playback begins. The sentence must be
 * loaded before the grid is given it, and the grid before the audio is prepared. onDestroy stops
 * the scroll and releases the player.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.view.GridHanziView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.util.ScreenUtils;
import app.util.SentencePlayer;

public class Test2Activity extends ToolbarActivity {
    /**
     * Created once in onCreate and released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private boolean playing = false;
    private GridHanziView hanziView;
    /**
     * Counts onCompletion callbacks from the player.
     */
    private int completionCount = 0;
    private Sentence sentence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        // This fills the sentence field, which setSentence below reads; the asset must hold at
        // least one sentence.
        preloadAudioJson();
        // Taps on a hanzi in the grid pass its id to the shared SentencePlayer for playback.
        hanziView = findViewById(R.id.grid_hanzi_view);
        // The grid's auto-scroll reads the sentence it shows, so it needs one before playback.
        hanziView.setSentence(sentence, new ArrayList<>(), hanziId -> SentencePlayer.getInstance().playHanzi(hanziId));
        mediaPlayer = new MediaPlayer();

        // Preparation is async, so the audio and the scroll start together later, in onPrepared.
        playAudioClip();
        // Posting to the decor view runs after layout, so the ImageView's logged width, height and
        // position are its measured values.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ImageView iv = findViewById(R.id.iv);
                Log.i("imageivew", iv.getWidth() + "  " + iv.getHeight() + "  "
                        + iv.getX() + "  " + iv.getY() + "  " + ScreenUtils.getDisplayMetrics(Test2Activity.this).widthPixels);
            }
        });
    }

    private void playAudioClip() {
        try {
            AssetFileDescriptor afd = getAssets().openFd("wav/put_stretcher.wav");
            try {
                // reset returns the player to the idle state, where setDataSource is allowed.
                mediaPlayer.reset();
                // openFd gives a descriptor into the packed asset storage, so the offset and
                // length pick out just this clip.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns.
                afd.close();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The scroll starts here, not in onCreate, so the text moves only once sound
                    // is playing.
                    mp.start();
                    hanziView.startAutoScroll();
                }
            });
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i("onCompletion", "onCompletion");
                    completionCount++;
                }
            }); // 设置播放完毕的监听器
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scroll is stopped before the player is released.
        hanziView.stopAutoScroll();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void preloadAudioJson() {
        try {
            InputStream is = getAssets().open("audio.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // Reads the file to its end; the first sentence is the one the grid shows. Read errors
            // are silently ignored.
            StringBuilder json = new StringBuilder();
            String line;
            // readLine drops line breaks, which is harmless here because JSON ignores whitespace
            // between tokens.
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            is.close();
            // Only IOException is caught, so the array must contain at least one entry for get(0)
            // to succeed.
            sentence = JSON.parseArray(json.toString(), Sentence.class).get(0);
        } catch (IOException e) {
        }
    }
}
