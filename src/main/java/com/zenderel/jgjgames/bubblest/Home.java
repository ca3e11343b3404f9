/*
 * The home screen runs one inflated animator on each of two layouts, plays its own music track
 * unless the intro player shared from Splash is still playing, and sends two buttons to Bubblest
 * or BubbleBlink after a beep. Splash.intro is a static player that this activity stops on button
 * press, onStop and onDestroy. homeTrack is paused in onStop, started in onRestart, and released
 * in onDestroy.
 */
package com.zenderel.jgjgames.bubblest;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Home extends AppCompatActivity {
    private MediaPlayer homeTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Button btnNormal = findViewById(R.id.button2);
        Button btnBlink = findViewById(R.id.button4);
        LinearLayout lay = findViewById(R.id.lay);
        LinearLayout lay2 = findViewById(R.id.lay2);
        homeTrack = MediaPlayer.create(Home.this,R.raw.gameface);


        final MediaPlayer beep = MediaPlayer.create(Home.this,R.raw.simplebeep);
        // Each layout gets its own AnimatorSet loaded from the same resource, because one set
        // holds only one target.
        AnimatorSet anim = (AnimatorSet)AnimatorInflater.loadAnimator(Home.this,R.animator.sun);
        anim.setTarget(lay);
        anim.start();
        AnimatorSet anim2 = (AnimatorSet)AnimatorInflater.loadAnimator(Home.this,R.animator.sun);
        anim2.setTarget(lay2);
        anim2.start();
        // Splash.intro is read directly, so Splash must have created it before this screen opens;
        // while it plays, homeTrack is not started here.
        if(!Splash.intro.isPlaying()) {
            homeTrack.start();
        }


        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beep.start();
                // The shared intro is stopped so it does not keep playing under the game screen.
                Splash.intro.stop();
                Home.this.finish();
                moveTaskToBack(true);
                startActivity(new Intent(Home.this, Bubblest.class));


            }
        });
        btnBlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beep.start();
                Splash.intro.stop();
                Home.this.finish();
                moveTaskToBack(true);
                startActivity(new Intent(Home.this, BubbleBlink.class));


            }
        });
    }
    @Override
    public void onBackPressed() {
        this.finish();
        moveTaskToBack(true);
        // System.exit(0) ends the whole process rather than returning to another activity.
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if(Splash.intro.isPlaying()) Splash.intro.stop();
        if(homeTrack.isPlaying()) homeTrack.stop();
        // After release the player must not be used again, so no later callback may touch
        // homeTrack.
        homeTrack.release();

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if(Splash.intro.isPlaying()) Splash.intro.stop();
        // Paused rather than stopped, so start() in onRestart can resume it; a stopped MediaPlayer
        // would need preparing before it could play again.
        if(homeTrack.isPlaying()) homeTrack.pause();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        homeTrack.start();
        super.onRestart();
    }
}
