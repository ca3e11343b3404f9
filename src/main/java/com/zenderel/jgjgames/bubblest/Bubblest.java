/*
 * Runs one timed round of a bubble-tapping game inside a single activity. After an optional
 * instructions panel and a blinking 3-2-1-go countdown, the player taps a grid of sixteen image
 * buttons while a CountDownTimer runs; each tap scores a point and swaps the bubble for a checked
 * or prize image. Tap handlers pass the dealt drawable, kept as a view tag, to changeSRC, which
 * can add points, take points away or rebuild the timer with extra time; a horizontal swipe after
 * enough taps deals a fresh grid through setResources. The time left lives in period, refreshed on
 * every tick, so back-pause, Continue, onResume and the time prize all build a new timer from it,
 * while the flags stop, frompause, gameState and countdownOver decide which of them may act. When
 * a timer finishes the grid locks, the best score is raised and an end panel offers another round
 * by relaunching the activity; best score, sound flag, instruction choice and an ad counter are
 * written to shared preferences on pause.
 */
package com.zenderel.jgjgames.bubblest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * All game state lives in fields of this activity and is read and written on the main thread; the
 * countdown's worker threads only sleep and then post their work back through a Handler.
 */
public class Bubblest extends AppCompatActivity {
    /**
     * The sixteen bubbles of the grid, btnA3 to btnA18, plus btnmus, the mute toggle. Each bubble
     * carries the drawable it was dealt as tag R.id.resource, which the tap handlers read.
     */
    private ImageButton btnA3, btnA4, btnA5,btnA6, btnA7, btnA8, btnA9, btnA10, btnA11, btnA12, btnA13,
            btnA14, btnA15, btnA16, btnA17, btnA18, btnmus;
    private TextView counter,timer, ok, bestScore, endScore;
    private Button btnrestart,btntry, btnexit,share;
    private CountDownTimer time;
    /**
     * Sound on when true, read from preferences at start and flipped by the mute button; the sound
     * starts in this activity are guarded by it.
     */
    private boolean sound;
    public static final String PREFS_NAME = "com.app.pref";
    /**
     * best is the stored top score, raised only in a timer's onFinish; btncount counts taps since
     * the last reshuffle, showing the swipe hint at exactly 14 and allowing a swipe above 10.
     */
    private int best,btncount;
    /**
     * Whether the instructions panel is shown before the countdown; ticking the checkbox clears it
     * and onPause saves the new value.
     */
    private boolean advise;
    private ImageView counterimg,swipe;
    private MediaPlayer bad, bad2, clock, beep,passbeep, piping, bckmusic, countdownbeep, gobeep;
    /**
     * Countdown stage: starts at 3, steps down to 0 as the images change, and is then set to 5,
     * which ends the countdown's chain of steps.
     */
    private int count = 3;
    /**
     * endFrame serves both as the end-of-round panel and as the back-pause panel; cFrame and
     * fullFrame are shown by StartGame, adviseFrame only when instructions are on.
     */
    private FrameLayout endFrame,cFrame,adviseFrame;
    private LinearLayout fullFrame,reslayout;
    private CheckBox check;
    /**
     * stop turns true when a timer finishes and is never cleared, since a new round relaunches the
     * activity; countdownOver turns true when go shows; frompause is true from a back-pause until
     * Continue.
     */
    private boolean stop = false,countdownOver = false,frompause = false;
    private float downX, upX;
    /**
     * Milliseconds left in the round. Each tick overwrites it, and every new timer (after back, on
     * resume, on Continue or for a time prize) is built from it; it starts at 21000 and is set to
     * 0 after the end panel appears.
     */
    private long period = 21000;
    /**
     * score can fall below zero through bad prizes. gameState is 0 until the countdown's delayed
     * start sets it to 1, and nothing sets it back.
     */
    private int score= 0,gameState = 0;
    /**
     * Horizontal distance in pixels, as returned by MotionEvent.getX, that a gesture must exceed
     * to count as a swipe.
     */
    static final int MIN_DISTANCE = 150;
    /**
     * adv counts finished rounds across launches for interstitial pacing; max is used only to
     * derive the volume of the music and clock.
     */
    private int adv= 0,max = 50;
    private SoundPool soundPool;
    private int soundID;
    /**
     * Set once the pop sample has loaded; pops are skipped before that.
     */
    boolean loaded = false;
    /**
     * 'C' after a back-pause, so btntry resumes; 'T' after Continue. Any value other than 'C',
     * including the unset default, makes btntry relaunch the activity.
     */
    private char endtype;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubblest);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        // A closed interstitial starts loading the next one at once, so the same InterstitialAd
        // object is reused for every show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        
        // silentMode2 holds the sound-on flag and advise2 the instructions flag, both true by
        // default; adv and best default to 0.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        sound = settings.getBoolean("silentMode2", true);
        advise= settings.getBoolean("advise2", true);
        adv = settings.getInt("adv", 0);
        best = settings.getInt("best", 0);

        bckmusic = MediaPlayer.create(this, R.raw.systematic);
        // With max 50 this is ln(10)/ln(50), about 2.303/3.912 = 0.589, so the music and the clock
        // play at about 0.41 of full volume on both channels.
        float log1=(float) (Math.log(max-40)/Math.log(max));
        bckmusic.setVolume(1-log1,1-log1);
        bad = MediaPlayer.create(this, R.raw.quickbuzzer);
        bad2 = MediaPlayer.create(this, R.raw.buzzergame);
        countdownbeep = MediaPlayer.create(this, R.raw.countdownbeeping);
        gobeep = MediaPlayer.create(this, R.raw.gobeep);
        clock = MediaPlayer.create(this, R.raw.mantleclock);
        clock.setVolume(1-log1,1-log1);
        piping = MediaPlayer.create(this, R.raw.ping_ping);
        beep = MediaPlayer.create(this, R.raw.simplebeep);
        passbeep = MediaPlayer.create(this, R.raw.beep);
        fullFrame=findViewById(R.id.fullLayout);
        fullFrame.setVisibility(View.INVISIBLE);
        endFrame=findViewById(R.id.endFrame);
        endFrame.setVisibility(View.INVISIBLE);
        cFrame=findViewById(R.id.cFrame);
        cFrame.setVisibility(View.INVISIBLE);
        adviseFrame=findViewById(R.id.insFrame);
        adviseFrame.setVisibility(View.INVISIBLE);
        reslayout=findViewById(R.id.restartLay);
        ok = findViewById(R.id.textView42);
        check=findViewById(R.id.checkBox);
        timer=findViewById(R.id.timer);
        counter = findViewById(R.id.counter);
        bestScore=findViewById(R.id.textView3);
        endScore = findViewById(R.id.endScoretxt);
        counterimg=findViewById(R.id.imageView2);
        swipe=findViewById(R.id.swipe);
        swipe.setVisibility(View.INVISIBLE);
        btnrestart=findViewById(R.id.btnres);
        share=findViewById(R.id.button);
        btnmus=findViewById(R.id.imageButton);
        if(!sound)
            btnmus.setImageResource(R.drawable.speakermute);
        btnA3 = findViewById(R.id.bt1);
        btnA4 = findViewById(R.id.bt2);
        btnA5 = findViewById(R.id.bt3);
        btnA6 = findViewById(R.id.bt5);
        btnA7 = findViewById(R.id.imageButton7);
        btnA8= findViewById(R.id.bt7);
        btnA9= findViewById(R.id.bt9);
        btnA10= findViewById(R.id.imageButton10);
        btnA11 = findViewById(R.id.imageButton11);
        btnA12 = findViewById(R.id.imageButton12);
        btnA13= findViewById(R.id.imageButton13);
        btnA14= findViewById(R.id.imageButton14);
        btnA15 = findViewById(R.id.imageButton18);
        btnA16 = findViewById(R.id.imageButton19);
        btnA17= findViewById(R.id.imageButton20);
        btnA18= findViewById(R.id.imageButton21);
        btntry= findViewById(R.id.tryagain);
        btnexit=findViewById(R.id.exit);
        // Plays the pop for colour bubbles, with up to ten pops overlapping on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        // load returns at once and decodes in the background; the listener above flips loaded when
        // it finishes.
        soundID = soundPool.load(this, R.raw.pop, 1);



        //Time of the game//
        time = new CountDownTimer(period, 1000) {
            // This first timer covers the full 21000 ms unless cancelled. Every tick stores the
            // time left in period, which is what lets pauses and the time prize replace this timer
            // with a new one of the right length.
            @Override
            public void onTick(long millisUntilFinished) {
                period=millisUntilFinished;
                // Integer division gives whole seconds, padded to two digits: 7400 ms shows "07",
                // 12300 ms shows "12".
                if(millisUntilFinished/1000<10)
                    timer.setText("0" + millisUntilFinished/1000);
                else
                    timer.setText("" + millisUntilFinished/1000);
                // Beeps on each tick once fewer than 6000 ms remain, for example at 5400 ms, where
                // the quotient is 5.
                if(millisUntilFinished/1000<6&&sound==true) {
                    countdownbeep.start();
                }
            }
            // Ends the round. Setting stop blocks the back-pause, onResume's rebuild and the
            // swipe's tap-count reset; the grid locks at once, while the end panel waits 1.5 s so
            // the buzzer is heard first.
            @Override
            public void onFinish() {
                timer.setText("00");
                stop=true;
                if(score>best)
                    best=score;
                if(clock.isPlaying())
                    clock.stop();
                if(sound)
                bad2.start();
                disable();
                Handler hand = new Handler();
                hand.postDelayed(new Runnable(){
                    public void run(){
                        // adv counts finished rounds: an interstitial shows on the third and the
                        // ninth if one is loaded, and onPause resets adv to 0 once it reaches 9,
                        // so the pattern repeats every nine rounds.
                        adv++;
                        if((adv==3||adv==9)&&mInterstitialAd.isLoaded())
                            mInterstitialAd.show();
                        bestScore.setText("" + best);
                        btntry.setText(getText(R.string.Try));
                        // Copies the counter text, which already includes any prize change from
                        // the last tap.
                        endScore.setText(counter.getText());
                        btnrestart.setVisibility(View.INVISIBLE);
                        endFrame.setVisibility(View.VISIBLE);
                        swipe.setEnabled(false);
                        period=0;
                    }
                }, 1500);
            }
        };
        // Final so the listeners below can capture it; taps buzz for 20 ms and the mute button for
        // 35 ms.
        final Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);


        //Start of the game//
        if(advise==true) {
            // With instructions on, nothing starts until the ok text is tapped, which calls
            // StartGame; otherwise the round begins straight away.
            fullFrame.setVisibility(View.INVISIBLE);
            cFrame.setVisibility(View.INVISIBLE);
            adviseFrame.setVisibility(View.VISIBLE);
        }
        else {
            StartGame();
        }



        //Restart the game//
        btnrestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sound)
                    beep.start();
                // Relaunches the activity with its own intent, so every field starts fresh and the
                // saved preferences are read again.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });



        //Event for the instructions//
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns the ok text blue as tap feedback. Clearing advise here only changes the
                // field; onPause writes it, so the next launch skips the instructions.
                ok.setTextColor(Color.BLUE);
                if(check.isChecked())
                    advise=false;
                StartGame();
            }
        });



        //Events of each button in the game//
        btnA3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block every bubble while this tap is handled. enable() at the end turns the others
                // back on, and this one stays off until the next deal.
                disable();
                // Short buzz as tap feedback.
                vibe.vibrate(20);
                // Both counters count this tap before changeSRC runs, because changeSRC reads
                // score for the 500 beep and may add to it or take from it.
                score++;
                btncount++;
                // Equality means the hint shows once per deal: taps beyond 14 pass it, and only a
                // swipe during the round resets btncount to 0.
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                // Reads the drawable dealt by setResources from the tag rather than from the
                // image, which the result of changeSRC replaces; the tag itself stays as dealt.
                Integer resourceID = (Integer) btnA3.getTag(R.id.resource);
                btnA3.setImageResource(changeSRC(resourceID));
                // Set after changeSRC so that prize points or losses are already in score when the
                // counter is redrawn.
                counter.setText(""+score);
                enable();
                btnA3.setEnabled(false);
            }
        });

        // btnA4 through btnA18 repeat btnA3's steps, each on its own button, so a change to the
        // tap rules has to be made in all sixteen listeners.
        btnA4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA4.getTag(R.id.resource);
                btnA4.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA4.setEnabled(false);
            }
        });

        btnA5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA5.getTag(R.id.resource);
                btnA5.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA5.setEnabled(false);
            }
        });

        btnA6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA6.getTag(R.id.resource);
                btnA6.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA6.setEnabled(false);
            }
        });

        btnA7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA7.getTag(R.id.resource);
                btnA7.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA7.setEnabled(false);
            }
        });

        btnA8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA8.getTag(R.id.resource);
                btnA8.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA8.setEnabled(false);
            }
        });

        btnA9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA9.getTag(R.id.resource);
                btnA9.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA9.setEnabled(false);
            }
        });

        btnA10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA10.getTag(R.id.resource);
                btnA10.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA10.setEnabled(false);
            }
        });

        btnA11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA11.getTag(R.id.resource);
                btnA11.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA11.setEnabled(false);
            }
        });

        btnA12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA12.getTag(R.id.resource);
                btnA12.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA12.setEnabled(false);
            }
        });

        btnA13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA13.getTag(R.id.resource);
                btnA13.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA13.setEnabled(false);
            }
        });

        btnA14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA14.getTag(R.id.resource);
                btnA14.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA14.setEnabled(false);
            }
        });

        btnA15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA15.getTag(R.id.resource);
                btnA15.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA15.setEnabled(false);
            }
        });

        btnA16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA16.getTag(R.id.resource);
                btnA16.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA16.setEnabled(false);
            }
        });

        btnA17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA17.getTag(R.id.resource);
                btnA17.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA17.setEnabled(false);
            }
        });

        btnA18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disable();
                vibe.vibrate(20);
                score++;
                btncount++;
                if(btncount==14){
                    swipe.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
                Integer resourceID = (Integer) btnA18.getTag(R.id.resource);
                btnA18.setImageResource(changeSRC(resourceID));
                counter.setText(""+score);
                enable();
                btnA18.setEnabled(false);
            }
        });




        //Mute and unmute the music and sounds of the game//
        btnmus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(35);
                // Flips the flag and the icon, pauses the music and clock on mute and, as onResume
                // does, starts them again on unmute. Later start calls check the flag.
                if(sound){
                    sound=false;
                    btnmus.setImageResource(R.drawable.speakermute);
                    if(bckmusic.isPlaying())
                        bckmusic.pause();
                    if(clock.isPlaying())
                        clock.pause();
                }
                else{
                    sound=true;
                    btnmus.setImageResource(R.drawable.speaker);
                    // gameState 1 means the countdown has ended; before then StartGame's delayed
                    // start plays the music itself if sound is on. The clock only restarts while a
                    // timer is running, so not after the round or during a back-pause.
                    if(gameState==1){
                        bckmusic.start();
                        bckmusic.setLooping(true);
                        if(!stop&&!frompause)
                            clock.start();
                    }
                }
            }
        });



        //Continue after a pause, or restart //
        btntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sound)
                    beep.start();
                // 'C' is set only by onBackPressed, so this branch resumes a paused round; every
                // other case starts a new one.
                if(endtype=='C'){
                    endFrame.setVisibility(View.INVISIBLE);
                    // Continues from period, the time left at the last tick before the pause, with
                    // the same tick display and end steps as the first timer.
                    time = new CountDownTimer(period, 1000) {

                        public void onTick(long millisUntilFinished) {
                            period=millisUntilFinished;
                            if(millisUntilFinished/1000<10)
                                timer.setText("0" + millisUntilFinished/1000);
                            else
                                timer.setText("" + millisUntilFinished/1000);
                            if(millisUntilFinished/1000<6&&sound==true) {
                                countdownbeep.start();
                            }
                        }

                        public void onFinish() {
                            timer.setText("00");
                            stop=true;
                            if(score>best)
                                best=score;
                            if(clock.isPlaying())
                                clock.stop();
                            if(sound)
                            bad2.start();
                            disable();
                            Handler hand = new Handler();
                            hand.postDelayed(new Runnable(){
                                public void run(){
                                    adv++;
                                    if((adv==3||adv==9)&&mInterstitialAd.isLoaded())
                                        mInterstitialAd.show();
                                    bestScore.setText("" + best);
                                    endScore.setText(counter.getText());
                                    btntry.setText(getText(R.string.Try));
                                    btnrestart.setVisibility(View.INVISIBLE);
                                    endFrame.setVisibility(View.VISIBLE);
                                    swipe.setEnabled(false);
                                    period=0;
                                }
                            }, 1500);
                        }
                    }.start();
                    // The clock and music were left paused by onPause and onResume while frompause
                    // was true, so they start here, if sound is on.
                    if(sound) {
                        clock.start();
                        bckmusic.start();
                    }
                    // Unlocks the grid that onBackPressed disabled.
                    enable();
                    // Switch the mode so the next press of this button relaunches instead of
                    // resuming, and let onResume rebuild the timer again.
                    endtype='T';
                    frompause=false;
                }
                else{
                    // Relaunches the activity for a new round, as the restart button does.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            }
        });



        //Exit button//
        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sound)
                    beep.start();
                // Finishes this activity, moves the task to the back and opens Home; unlike the
                // end-of-round shows, the interstitial here appears whenever one is loaded,
                // without checking adv.
                finish();
                moveTaskToBack(true);
                startActivity(new Intent(Bubblest.this, Home.class));
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sound)
                    beep.start();
                // Captures the whole window, end panel included, saves it to the device's image
                // store and offers it to other apps through a share chooser.
                Bitmap bitmap = takeScreenshot();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // insertImage stores the bitmap under the title "Title" and returns a content URI
                // as a string.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                // Null when the image could not be saved, for example without storage access.
                if(path==null)
                    return;
                Uri imageUri =  Uri.parse(path);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Select"));
            }
        });
    }

    /**
     * Turns on the drawing cache of the window's root view and returns that cached bitmap, so the
     * capture shows whatever is on screen at the moment of the call.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Shows the game panels, deals a grid, runs the blinking countdown and, 5500 ms later, starts
     * the timer, clock and music and unlocks the grid. Setting gameState at that moment is what
     * lets onResume and the mute button act afterwards.
     */
    private void StartGame(){
        adviseFrame.setVisibility(View.INVISIBLE);
        cFrame.setVisibility(View.VISIBLE);
        fullFrame.setVisibility(View.VISIBLE);
        // setResources enables every bubble, so disable must follow it to block taps during the
        // countdown.
        setResources();
        disable();
        // Starting hidden makes the countdown's first step show the image with a beep.
        counterimg.setVisibility(View.INVISIBLE);
        countdown();
        // The countdown shows go at about 7 × 650 = 4550 ms, so this delay leaves it on screen for
        // roughly a second before the round starts.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameState=1;
                counterimg.setVisibility(View.INVISIBLE);
                time.start();
                if(sound) {
                    clock.start();
                    bckmusic.start();
                    bckmusic.setLooping(true);
                }
                enable();
            }
        }, 5500);
    }

    //Funtion to change the source of the button tapped//
    private int changeSRC(int win){
        // score has already been incremented by the caller, so this beeps at every multiple of
        // 500, including 0, unless muted.
        if(score%500==0&&sound){
            // Checked before any prize changes score, so a prize that steps over a multiple of 500
            // gives no beep: 498 becomes 499 in the caller, and a +2 prize then makes it 501.
            passbeep.start();
        }
        // Each of the six colour drawables maps to its checked image with a pop, when sound is on
        // and the sample has loaded. Any other tag falls to the final branch; besides these six,
        // setResources deals only R.drawable.price.
        if(win==R.drawable.btns){
            if(sound&&loaded)
                soundPool.play(soundID, 50, 50, 1, 0, 1f);
            win=R.drawable.chekblue;
        }
        else if(win==R.drawable.btnsred){
            if(sound&&loaded)
                soundPool.play(soundID, 50, 50, 1, 0, 1f);
            win=R.drawable.chekred;
        }
        else if(win==R.drawable.btnsgreen){
            if(sound&&loaded)
                soundPool.play(soundID, 50, 50, 1, 0, 1f);
            win=R.drawable.chekgreen;
        }
        else if(win==R.drawable.btnsgold){
            if(sound&&loaded)
                soundPool.play(soundID, 50, 50, 1, 0, 1f);
            win=R.drawable.chekgold;
        }
        else if(win==R.drawable.btnsblue){
            if(sound&&loaded)
                soundPool.play(soundID, 50, 50, 1, 0, 1f);
            win=R.drawable.chekbluebby;
        }
        else if(win==R.drawable.btnspurple){
            if(sound&&loaded)
                soundPool.play(soundID, 50, 50, 1, 0, 1f);
            win=R.drawable.chekpurple;
        }
        else{
            // price_time is listed twice, so the draw gives extra time with chance 2/6 and each of
            // the four other outcomes 1/6.
            int[] price = {R.drawable.price_2,R.drawable.price_3,R.drawable.price_time,R.drawable.bad2,R.drawable.bad3,R.drawable.price_time};
            ArrayList<Integer> selection = new ArrayList<Integer>();
            for(int i = 0; i < price.length; i++){
                selection.add(i);
            }
            // Shuffling the indices and taking the first is a uniform pick from the six entries.
            Collections.shuffle(selection);
            // Adds one on top of the caller's point, so this tap counts 2; the counter flashes
            // green for a second and then returns to its normal colour.
            if(price[selection.get(0)]==R.drawable.price_2){
                score++;
                if(sound)
                    piping.start();
                counter.setTextColor(Color.GREEN);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        counter.setTextColor(Color.parseColor("#a1ffef"));
                    }
                }, 1000);
            }
            else if(price[selection.get(0)]==R.drawable.price_3){
                // Adds two on top of the caller's point, so this tap counts 3.
                score+=2;
                if(sound)
                    piping.start();
                counter.setTextColor(Color.GREEN);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        counter.setTextColor(Color.parseColor("#a1ffef"));
                    }
                }, 1000);
            }
            else if(price[selection.get(0)]==R.drawable.price_time){
                if(sound)
                    piping.start();
                // The bonus shrinks as score grows: up to 500 adds 5000 ms, up to 1000 adds 4000,
                // up to 1500 adds 3000, up to 2000 adds 2000, above that 1000. The chain covers
                // every score, so the start value 0 is always replaced. Example: score 620 and
                // period 7300 give 11300 ms.
                long newtime = 0;
                if(score<=500){
                    newtime = period+5000;
                }
                else if(score>500&&score<=1000){
                    newtime = period+4000;
                }
                else if(score>1000&&score<=1500){
                    newtime = period+3000;
                }
                else if(score>1500&&score<=2000){
                    newtime = period+2000;
                }
                else if(score>2000){
                    newtime = period+1000;
                }
                // Cancelling first keeps a single timer ticking. Since period is the time left at
                // the last tick, the fraction of a second that has passed since then is also given
                // back.
                time.cancel();
                // From here on this timer updates period and ends the round, with the same tick
                // display and end steps as the first timer.
                time = new CountDownTimer(newtime, 1000) {

                    public void onTick(long millisUntilFinished) {
                        period=millisUntilFinished;
                        if(millisUntilFinished/1000<10)
                            timer.setText("0" + millisUntilFinished/1000);
                        else
                            timer.setText("" + millisUntilFinished/1000);
                        if(millisUntilFinished/1000<6&&sound==true) {
                            countdownbeep.start();
                        }
                    }

                    public void onFinish() {
                        timer.setText("00");
                        stop=true;
                        if(score>best)
                            best=score;
                        if(clock.isPlaying())
                            clock.stop();
                        if(sound)
                        bad2.start();
                        disable();
                        Handler hand = new Handler();
                        hand.postDelayed(new Runnable(){
                            public void run(){
                                adv++;
                                if((adv==3||adv==9)&&mInterstitialAd.isLoaded())
                                    mInterstitialAd.show();
                                bestScore.setText("" + best);
                                endScore.setText(counter.getText());
                                btntry.setText(getText(R.string.Try));
                                btnrestart.setVisibility(View.INVISIBLE);
                                endFrame.setVisibility(View.VISIBLE);
                                swipe.setEnabled(false);
                                period=0;
                            }
                        }, 1500);
                    }
                }.start();
                timer.setTextColor(Color.GREEN);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timer.setTextColor(Color.parseColor("#a1ffef"));
                    }
                }, 1000);

            }
            else{
                // Both bad outcomes play the quick buzzer and flash the counter red; bad2 takes 2
                // and bad3 takes 3, so the tap nets -1 or -2. Score can go below zero: a first tap
                // makes it 1, and bad3 then leaves -2.
                if(sound)
                    bad.start();
                if(price[selection.get(0)]==R.drawable.bad2){
                    score-=2;
                    counter.setTextColor(Color.RED);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            counter.setTextColor(Color.parseColor("#a1ffef"));
                        }
                    }, 1000);
                }
                else if(price[selection.get(0)]==R.drawable.bad3){
                    if(sound)
                        bad.start();
                    score-=3;
                    counter.setTextColor(Color.RED);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            counter.setTextColor(Color.parseColor("#a1ffef"));
                        }
                    }, 1000);
                }
            }
            // The drawn prize image replaces the bubble, while the button's tag keeps
            // R.drawable.price.
            win=price[selection.get(0)];
        }
        return win;
    }


    //Funtion to disable all the buttons//
    private void disable() {
        // Locks all sixteen bubbles: during the countdown, while a tap is handled, when a timer
        // finishes and during a back-pause.
        btnA3.setEnabled(false);
        btnA4.setEnabled(false);
        btnA5.setEnabled(false);
        btnA6.setEnabled(false);
        btnA7.setEnabled(false);
        btnA8.setEnabled(false);
        btnA9.setEnabled(false);
        btnA10.setEnabled(false);
        btnA11.setEnabled(false);
        btnA12.setEnabled(false);
        btnA13.setEnabled(false);
        btnA14.setEnabled(false);
        btnA15.setEnabled(false);
        btnA16.setEnabled(false);
        btnA17.setEnabled(false);
        btnA18.setEnabled(false);
    }


    //Funtion to enable all the buttons//
    private void enable() {
        // Unlocks every bubble, including ones already tapped in this deal; the tap handlers lock
        // their own button again right after calling this.
        btnA3.setEnabled(true);
        btnA4.setEnabled(true);
        btnA5.setEnabled(true);
        btnA6.setEnabled(true);
        btnA7.setEnabled(true);
        btnA8.setEnabled(true);
        btnA9.setEnabled(true);
        btnA10.setEnabled(true);
        btnA11.setEnabled(true);
        btnA12.setEnabled(true);
        btnA13.setEnabled(true);
        btnA14.setEnabled(true);
        btnA15.setEnabled(true);
        btnA16.setEnabled(true);
        btnA17.setEnabled(true);
        btnA18.setEnabled(true);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bubblest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    //Function to set all the resources in the grid//
    private void setResources(){
        // Enabling first means a new deal starts active; callers that need the grid locked, such
        // as StartGame and a swipe after the round, call disable afterwards.
        enable();
        // Fifteen entries for sixteen buttons: one price, one btnsblue, one btnsgold, four
        // btnsgreen, four btnspurple, two btnsred and two btns.
        int[] colors = {R.drawable.price,R.drawable.btnsblue,R.drawable.btnsgold,R.drawable.btnsgreen, R.drawable.btnspurple,R.drawable.btnsred,R.drawable.btns,R.drawable.btnspurple,R.drawable.btnsgreen,R.drawable.btnsgreen,R.drawable.btnspurple,R.drawable.btnsred,R.drawable.btnsgreen, R.drawable.btnspurple,R.drawable.btns};
        ArrayList<Integer> color= new ArrayList<Integer>();
        for(int i = 0; i < colors.length; i++){
            color.add(i);
        }
        // Shuffles positions, so colors[color.get(k)] is a random entry, and the same k gives the
        // same entry throughout one deal.
        Collections.shuffle(color);
        // Each button gets its drawable both as image and as tag R.id.resource, which the tap
        // handlers pass to changeSRC.
        btnA3.setImageResource(colors[color.get(2)]);
        btnA3.setTag(R.id.resource,colors[color.get(2)]);
        btnA4.setImageResource(colors[color.get(3)]);
        btnA4.setTag(R.id.resource,colors[color.get(3)]);
        btnA5.setImageResource(colors[color.get(4)]);
        btnA5.setTag(R.id.resource,colors[color.get(4)]);
        btnA6.setImageResource(colors[color.get(5)]);
        btnA6.setTag(R.id.resource,colors[color.get(5)]);
        btnA7.setImageResource(colors[color.get(6)]);
        btnA7.setTag(R.id.resource,colors[color.get(6)]);
        btnA8.setImageResource(colors[color.get(7)]);
        btnA8.setTag(R.id.resource,colors[color.get(7)]);
        btnA9.setImageResource(colors[color.get(8)]);
        btnA9.setTag(R.id.resource,colors[color.get(8)]);
        btnA10.setImageResource(colors[color.get(9)]);
        btnA10.setTag(R.id.resource,colors[color.get(9)]);
        // btnA11 takes position 0, and positions 1 and 10 go to no button, so the entries shuffled
        // there are left out of this deal.
        btnA11.setImageResource(colors[color.get(0)]);
        btnA11.setTag(R.id.resource,colors[color.get(0)]);
        btnA12.setImageResource(colors[color.get(11)]);
        btnA12.setTag(R.id.resource,colors[color.get(11)]);
        btnA13.setImageResource(colors[color.get(12)]);
        btnA13.setTag(R.id.resource,colors[color.get(12)]);
        btnA14.setImageResource(colors[color.get(13)]);
        btnA14.setTag(R.id.resource,colors[color.get(13)]);
        btnA15.setImageResource(colors[color.get(14)]);
        btnA15.setTag(R.id.resource,colors[color.get(14)]);
        // Positions 5, 6 and 7 are used a second time, so btnA16, btnA17 and btnA18 always match
        // btnA6, btnA7 and btnA8. The price entry therefore appears on two buttons when shuffled
        // to 5, 6 or 7, on none at 1 or 10, and on one otherwise.
        btnA16.setImageResource(colors[color.get(5)]);
        btnA16.setTag(R.id.resource, colors[color.get(5)]);
        btnA17.setImageResource(colors[color.get(6)]);
        btnA17.setTag(R.id.resource,colors[color.get(6)]);
        btnA18.setImageResource(colors[color.get(7)]);
        btnA18.setTag(R.id.resource,colors[color.get(7)]);
    }



    //A horizontal swipe reshuffles the grid once enough bubbles were tapped//
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view handled; only the x positions
        // at press and release are compared, and the path in between is ignored.
        switch (event.getAction()) {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN:
            {
                downX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                upX = event.getX();
                // Either direction counts: down at 300 and up at 120 gives -180, whose absolute
                // value 180 exceeds 150 and reshuffles.
                float deltaX = upX - downX;
                if (Math.abs(deltaX) > MIN_DISTANCE)
                {
                    // A reshuffle needs more than ten taps since the last one. Once the round has
                    // stopped the grid still reshuffles, but the tap count is kept. After the round
                    // or during a pause the new bubbles stay disabled.
                    if(btncount>10){
                        if(stop!=true)
                            btncount=0;
                        setResources();
                        if(stop||frompause)
                            disable();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }



    /**
     * Builds a request tagged for child-directed treatment and loads it into the single
     * interstitial; called once at start-up and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    @Override
    public void onBackPressed()
    {
        // countdownOver is set only when "go" shows. Before that, and once the round is
        // over, back does nothing, and it never finishes the activity here.
        if(countdownOver==true&&stop!=true) {
            // Calling onPause directly saves the preferences, pauses the music and clock and
            // cancels the timer, while period keeps the time left at the last tick for Continue to
            // rebuild from.
            onPause();
             disable();
             bestScore.setText("" + best);
             // The end panel is reused as a pause panel: its button reads Continue, endtype 'C'
             // makes btntry resume, and reslayout is shown.
             btntry.setText(getText(R.string.Continue));
             endtype = 'C';
             endScore.setText(counter.getText());
             reslayout.setVisibility(View.VISIBLE);
            endFrame.setVisibility(View.VISIBLE);
             swipe.setEnabled(false);
             // Tells onResume not to restart the timer until Continue sets it back to false.
             frompause=true;
        }
    }


    @Override
    protected void onPause() {
        // Also runs when onBackPressed calls it directly, so a back-pause saves the same values.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // best is raised only when a timer finishes, so leaving mid-round keeps the previous best.
        editor.putInt("best", best);
        // Also saved here, as Try again and restart start the next game before this one is
        // destroyed.
        if(adv==9)
            adv=0;
        editor.putBoolean("advise2", advise);
        editor.putInt("adv", adv);
        editor.putBoolean("silentMode2", sound);
        // commit writes synchronously before returning, so the values are stored by the time the
        // next activity reads them.
        editor.commit();
        if(bckmusic.isPlaying())
            bckmusic.pause();
        if(clock.isPlaying())
            clock.pause();
        // Stops the ticks without touching period, so onResume or Continue can build a new timer
        // of the remaining length; on a finished timer it has no effect.
        time.cancel();
        super.onPause();
    }



    @Override
    protected void onResume() {
        // Before the countdown has finished there is nothing to resume. StartGame's delayed
        // runnable starts everything. Once the round is over only the music resumes.
        if(gameState==1){
            if(sound){
                bckmusic.start();
            }
            // After back, the clock stays paused and no timer is built. The player resumes with
            // the Continue button.
            if(frompause==true){
                if(clock.isPlaying())
                    clock.pause();
            }
            else if(stop!=true){
                if(sound)
                    clock.start();
                endFrame.setVisibility(View.INVISIBLE);
                // Rebuilt from period, which still holds the time left when onPause cancelled the
                // previous timer; its finish locks the grid, raises best and shows the end panel
                // like the others.
                time = new CountDownTimer(period, 1000) {

                    public void onTick(long millisUntilFinished) {
                        period=millisUntilFinished;
                        if(millisUntilFinished/1000<10)
                            timer.setText("0" + millisUntilFinished/1000);
                        else
                            timer.setText("" + millisUntilFinished/1000);
                        if(millisUntilFinished/1000<6&&sound==true) {
                            countdownbeep.start();
                        }
                    }

                    public void onFinish() {
                        timer.setText("00");
                        stop=true;
                        if(score>best)
                            best=score;
                        if(clock.isPlaying())
                            clock.stop();
                        if(sound)
                            bad.start();
                        disable();
                        Handler hand = new Handler();
                        hand.postDelayed(new Runnable(){
                            public void run(){
                                adv++;
                                if((adv==3||adv==9)&&mInterstitialAd.isLoaded())
                                    mInterstitialAd.show();
                                bestScore.setText("" + best);
                                endScore.setText(counter.getText());
                                btntry.setText(getText(R.string.Try));
                                btnrestart.setVisibility(View.INVISIBLE);
                                endFrame.setVisibility(View.VISIBLE);
                                swipe.setEnabled(false);
                                period=0;
                            }
                        }, 1500);
                    }
                }.start();
            }
        }
        super.onResume();
    }



    @Override
    protected void onStop() {
        // Stops rather than pauses the music and clock once the screen is no longer visible.
        if(bckmusic.isPlaying())
            bckmusic.stop();
        if(clock.isPlaying())
            clock.stop();
        super.onStop();
    }



    @Override
    protected void onDestroy() {
        // Repeats onPause's save of advise, adv and best, including resetting adv at 9; the sound
        // flag is written only in onPause.
        if(adv==9)
            adv=0;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("advise2", advise);
        editor.putInt("adv", adv);
        editor.putInt("best", best);
        editor.commit();
        // Releases the players that only a tap starts. The countdown's delayed start can still
        // reach the others when the screen is destroyed during it.
        passbeep.release();
        piping.release();
        bad.release();
        soundPool.release();
        super.onDestroy();
    }

    //Blinking 3-2-1-go countdown before the game starts//
    private void countdown(){
        // Each call starts a worker thread that sleeps 650 ms and posts one step to the main
        // thread through handler, created here on the main thread; each step calls countdown again
        // until count reaches 5.
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            private int timeToBlink = 650;
            @Override
            public void run() {
                try{Thread.sleep(timeToBlink);}catch (Exception e) {}
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A visible image is hidden, count steps down, and the next image is set
                        // while hidden: dos at 2, uno at 1, go at 0.
                        if(counterimg.getVisibility()==View.VISIBLE){
                            count--;
                            counterimg.setVisibility(View.INVISIBLE);
                            if(count==2){
                                counterimg.setImageResource(R.drawable.dos);
                            }
                            else if(count==1){
                                counterimg.setImageResource(R.drawable.uno);
                            }
                            else if(count==0){
                                counterimg.setImageResource(R.drawable.go);
                            }
                        }
                        else{
                            // A hidden image is shown again with a beep; at 0 it shows go with the
                            // go beep instead, marks countdownOver so back can pause, and sets
                            // count to 5.
                            if(count!=0){
                                if(sound)
                                    countdownbeep.start();
                            }
                            else {
                                if(sound)
                                    gobeep.start();
                                countdownOver = true;
                                count=5;
                            }
                            counterimg.setVisibility(View.VISIBLE);
                        }
                        // Starting hidden at 3, seven steps run: show with beep, switch to dos,
                        // show, switch to uno, show, switch to go, show with go beep. The final
                        // step sets count to 5, so no further step is scheduled.
                        if(count!=5)
                            countdown();
                    }
                });
            }
        });

        t.start();
    }
}
