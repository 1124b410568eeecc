/*
 * Keeps every MediaPlayer it started in a static list until that player completes. onPause pauses
 * the ones playing and remembers them in a second list, and onResume restarts exactly those and
 * forgets them. All methods lock the class, and the completion listener takes the same lock before
 * removing its player.
 */
package com.telvinix.sf;

import android.media.MediaPlayer;

import com.telvinix.diag.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's music and sounds. They pause with the game and resume with it.
 */
public final class MediaManager {
    private static final String TAG = "MediaManager";
    private static final List<MediaPlayer> sPlayers = new ArrayList<MediaPlayer>();
    private static final List<MediaPlayer> sPaused = new ArrayList<MediaPlayer>();

    private MediaManager() {
    }

    /**
     * Starts the sound or music file at path; a looped one plays until the game ends.
     */
    public static synchronized MediaPlayer play(String path, boolean loop) {
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(loop);
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Can't play " + path, e);
            player.release();
            return null;
        }
        // A finished player removes itself and is released; a looped player doesn't complete, so
        // it stays listed and keeps being paused and resumed with the game.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (MediaManager.class) {
                    sPlayers.remove(mp);
                }
                mp.release();
            }
        });
        sPlayers.add(player);
        player.start();
        return player;
    }

    public static synchronized void onPause() {
        for (MediaPlayer player : sPlayers) {
            // Only players playing at pause time are remembered, so a sound the game had already
            // paused itself isn't restarted by onResume.
            if (player.isPlaying()) {
                player.pause();
                sPaused.add(player);
            }
        }
    }

    public static synchronized void onResume() {
        for (MediaPlayer player : sPaused) {
            player.start();
        }
        // Cleared so a second onResume without a pause in between starts nothing.
        sPaused.clear();
    }
}
