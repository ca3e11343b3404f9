/*
 * Launcher activity that shows the splash layout and starts the intro through the static player.
 * After a two-second delay it opens Home from a runnable posted on the main thread's Handler.
 */
package com.zenderel.jgjgames.bubblest;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher screen: plays the intro track, then opens Home once the track has ended.
 */
public class Splash extends AppCompatActivity {
    /**
     * Static so Home can check whether it is still playing and stop it.
     */
    public static MediaPlayer intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        intro = MediaPlayer.create(Splash.this, R.raw.intro);
        intro.start();
        Handler handler = new Handler();
        // 2000 ms outlasts the 1.5 s intro track, so Home finds it ended and starts its own.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, Home.class));
                // Finishing removes Splash from the back stack, so Back from Home leaves the app
                // instead of replaying the intro.
                finish();
            }
        }, 2000);
    }
}
