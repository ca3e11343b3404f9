/*
 * Runs a timed tapping game on one screen: sixteen image buttons blink in and out with bubble
 * images, and tapping a shown bubble changes the score, the clock or the lives. onCreate loads
 * saved settings, sounds and views and builds the round timer. It then either shows the
 * instructions or calls StartGame, which deals the board, plays the 3-2-1-go countdown and starts
 * the timer and eight blink loops. The fields stop, period, score and sound are shared by the
 * timers, the loops and the lifecycle methods. A round ends on timeout or on a third black bubble;
 * back, onPause and onResume pause it and pick it up again from period.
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
import java.util.Random;

public class BubbleBlink extends AppCompatActivity {
    /**
     * Name of the preferences file. It is read in onCreate and written in onPause and onDestroy.
     */
    public static final String PREFS_NAME = "com.app.pref";
    /**
     * Loaded again through its listener after every close. The exit button shows it only when a
     * load has finished.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The live round timer. It is replaced rather than restarted whenever play resumes or a time
     * bonus is won, so cancel() must be called on this field to reach the timer that is actually
     * ticking.
     */
    private CountDownTimer time;
    /**
     * Read by the Try again button. 'C', set by onBackPressed, resumes the paused round. Any other
     * value restarts the activity, including the initial zero char and the 'T' set after a resume.
     */
    private char endtype;
    /**
     * Plays the short pop for coloured bubbles; its ten streams let overlapping pops sound
     * together.
     */
    private SoundPool soundPool;
    /**
     * True while sounds are on. Every cue checks it, and onPause saves it under silentMode3.
     */
    private boolean sound;
    /**
     * Turns true when "go" shows and gates the back button.
     */
    private boolean countdownOver;
    /**
     * Each player is created once in onCreate and reused for every cue of its sound.
     */
    private MediaPlayer bad;
    private MediaPlayer piping;
    private MediaPlayer bckmusic;
    private MediaPlayer clock;
    private MediaPlayer beep;
    private MediaPlayer bad2;
    private MediaPlayer passbeep;
    private MediaPlayer boomsound;
    /**
     * Row holding the restart control. Only onBackPressed shows it, while each end-of-round path
     * hides btnrestart.
     */
    private LinearLayout reslayout;
    private LinearLayout fullFrame;
    private FrameLayout endFrame;
    private FrameLayout adviseFrame;
    private FrameLayout cFrame;
    private FrameLayout boomFrame;
    /**
     * Whether the instructions frame shows at launch. Pressing ok with the box ticked clears it.
     */
    private boolean advise;
    private TextView ok;
    private TextView counter;
    private TextView timer;
    private TextView endScore;
    private TextView bestScore;
    private TextView strikes;
    private CheckBox check;
    private Button share;
    private Button btnrestart;
    private ImageView counterimg;
    private MediaPlayer countdownbeep;
    private MediaPlayer gobeep;
    private LinearLayout game;
    private ImageButton btnmus;
    private ImageButton btnA3;
    private ImageButton btnA4;
    private ImageButton btnA5;
    private ImageButton btnA6;
    private ImageButton btnA7;
    private ImageButton btnA8;
    private ImageButton btnA9;
    private ImageButton btnA10;
    private ImageButton btnA11;
    private ImageButton btnA12;
    private ImageButton btnA13;
    private ImageButton btnA14;
    private ImageButton btnA15;
    private ImageButton btnA16;
    private ImageButton btnA17;
    private ImageButton btnA18;
    /**
     * Indices 0 to 15 into clips1. The blink loops take the entry at a random position, so each of
     * the 16 clips1 slots has an equal chance.
     */
    private ArrayList<Integer> arr;
    private Button btntry;
    private Button btnexit;
    /**
     * False while an explosion shows. The tap listeners check it and ignore taps until the 2 s
     * delay in changeSRC sets it back to true.
     */
    private boolean boom=true;
    /**
     * Countdown step. Values 3, 2, 1 and 0 pick the image to show; 5 marks the countdown as
     * finished so it stops rescheduling itself.
     */
    private int count=3;
    /**
     * When true, the blink loops stop rescheduling after their current step. Round end, pause,
     * back, stop and a third black bubble set it; onResume and Continue clear it.
     */
    private boolean stop =false;
    /**
     * Set when the pop sample has finished loading. Pops are skipped until then.
     */
    boolean loaded;
    private boolean frompause=false;
    /**
     * Milliseconds left in the round, starting at 46000. Each tick copies the remaining time here
     * so that a rebuilt timer can resume from it. 1.5 s after the round ends it is set to 0, which
     * onBackPressed and onResume read as round over.
     */
    private long period=46000;
    /**
     * Raised by taps and prizes and lowered by prize penalties, so it can drop below zero.
     */
    private int score=0;
    /**
     * Stays 0 until the countdown's delayed start runs, then becomes 1. onResume and the sound
     * button restart play or music only when it is 1.
     */
    private int  started=0;
    /**
     * Used only to derive player volumes in onCreate.
     */
    private int max=50;
    /**
     * Best score. It is loaded from best3 and raised whenever a round ends with a higher score.
     */
    private int best;
    /**
     * Indexed 0 to 15 through arr and btns1. Index 0 is the prize bubble and index 15 the black
     * bubble. Repeated entries weight the odds.
     */
    private int[] clips1={R.drawable.price,R.drawable.btnsblue,R.drawable.btnsgold,
            R.drawable.btnsgreen,R.drawable.btnspurple,
            R.drawable.btnsred, R.drawable.btns,
            R.drawable.btnspurple, R.drawable.btnsgreen,
            R.drawable.btnsgreen,R.drawable.btnspurple, R.drawable.btnsred,
            R.drawable.btnsgreen,R.drawable.btnspurple, R.drawable.btns
            ,R.drawable.black};
    /**
     * Five values subtracted from blinkvel to choose a delay.
     */
    private int[] blinkTime={600,700,900,650,300};
    /**
     * Base blink delay in ms. A step waits blinkvel - (blinkTime entry - slow). With slow at 0 the
     * five entries give 1500, 1400, 1200, 1450 and 1800 ms; with slow at 100 each wait is 100 ms
     * longer.
     */
    private int blinkvel=2100;
    /**
     * Added back into the blink delay. It is 0 early in the round and becomes 100 once fewer than
     * 30 whole seconds remain, which lengthens every blink step by 100 ms.
     */
    private int slow =0;
    /**
     * Black bubbles tapped in this activity. The first three show as X marks, and the third ends
     * the round.
     */
    private int badcount;
    /**
     * Sample id returned by soundPool.load for the pop.
     */
    private int soundID;
    /**
     * Picks the image for each bubble. Because its seed is fixed, it returns the same number
     * sequence in every new activity.
     */
    private Random random=new Random(16);
    /**
     * Picks the blinkTime entry for each blink step; it also uses a fixed seed.
     */
    private Random random2=new Random(5);
    /**
     * Sets up the whole screen before any play starts: ads, saved settings, sounds, views, the
     * first round timer and every click listener. Play itself begins in StartGame, either at once
     * or after the instructions' ok button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_blink);
        // The banner ad is loaded once for the life of the screen.
        AdView adView=findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Loading a fresh interstitial after each close keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load so that one may be ready by the time the player
        // exits.
        requestNewInterstitial();
        // The keys read here are silentMode3 (sound on, default true),
        // advise3 (show instructions, default true) and best3 (best score, default 0).
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        sound=settings.getBoolean("silentMode3", true);
        advise=settings.getBoolean("advise3", true);
        best=settings.getInt("best3",0);
        bckmusic=MediaPlayer.create(this, R.raw.systematic);
        // Volume is 1 minus log(max-40)/log(max). With max 50 that is 1 - ln10/ln50, about 1 -
        // 0.589 = 0.41, and it is applied to the music and the clock.
        float log1=(float)(Math.log(max-40)/Math.log(max));
        bckmusic.setVolume(1-log1, 1-log1);
        bad=MediaPlayer.create(this, R.raw.quickbuzzer);
        bad2=MediaPlayer.create(this, R.raw.buzzergame);
        countdownbeep=MediaPlayer.create(this, R.raw.countdownbeeping);
        gobeep=MediaPlayer.create(this, R.raw.gobeep);
        clock=MediaPlayer.create(this, R.raw.mantleclock);
        clock.setVolume(1-log1, 1-log1);
        piping=MediaPlayer.create(this, R.raw.ping_ping);
        beep=MediaPlayer.create(this, R.raw.simplebeep);
        passbeep=MediaPlayer.create(this, R.raw.beep);
        boomsound=MediaPlayer.create(this,R.raw.explosion);
        // Same formula using max-30: 1 - ln20/ln50 is about 1 - 0.766 = 0.23, applied to the
        // explosion.
        float log4=(float)(Math.log(max-30)/Math.log(max));
        boomsound.setVolume(1-log4, 1-log4);
        // Every overlay starts hidden; the advise check below decides whether the instructions or
        // the game frames appear first.
        fullFrame=findViewById(R.id.fullLayout);
        fullFrame.setVisibility(View.INVISIBLE);
        endFrame=findViewById(R.id.endFrame);
        endFrame.setVisibility(View.INVISIBLE);
        cFrame=findViewById(R.id.cFrame);
        cFrame.setVisibility(View.INVISIBLE);
        adviseFrame=findViewById(R.id.insFrame);
        adviseFrame.setVisibility(View.INVISIBLE);
        boomFrame=findViewById(R.id.boomFrame);
        boomFrame.setVisibility(View.INVISIBLE);
        reslayout=findViewById(R.id.restartLay);
        game=findViewById(R.id.gameLay);
        ok=findViewById(R.id.textView42);
        strikes=findViewById(R.id.textView10);
        // No strike marks show until the first black bubble.
        strikes.setText("");
        check=findViewById(R.id.checkBox);
        timer=findViewById(R.id.timer);
        counter=findViewById(R.id.counter);
        bestScore=findViewById(R.id.textView3);
        endScore=findViewById(R.id.endScoretxt);
        counterimg=findViewById(R.id.imageView2);
        btnrestart=findViewById(R.id.btnres);
        share=findViewById(R.id.button);
        btnmus=findViewById(R.id.imageButton);
        // Matches the speaker icon to the saved setting. The sound button's listener keeps it in
        // step after that.
        if (!sound){
            btnmus.setImageResource(R.drawable.speakermute);
        }
        // The field names do not follow the layout ids in order. These pairings decide which
        // button each blink loop and tap listener drives.
        btnA3=findViewById(R.id.bt1);
        btnA4=findViewById(R.id.bt2);
        btnA5=findViewById(R.id.bt3);
        btnA6=findViewById(R.id.bt5);
        btnA7=findViewById(R.id.imageButton7);
        btnA8=findViewById(R.id.bt7);
        btnA9=findViewById(R.id.bt9);
        btnA10=findViewById(R.id.imageButton10);
        btnA11=findViewById(R.id.imageButton11);
        btnA12=findViewById(R.id.imageButton12);
        btnA13=findViewById(R.id.imageButton13);
        btnA14=findViewById(R.id.imageButton14);
        btnA15=findViewById(R.id.imageButton18);
        btnA16=findViewById(R.id.imageButton19);
        btnA17=findViewById(R.id.imageButton20);
        btnA18=findViewById(R.id.imageButton21);
        // arr gets one entry for each clips1 slot, 0 to 15.
        arr=new ArrayList<>();
        for (int i=0;i<clips1.length;i++){
            arr.add(i);
        }
        btntry=findViewById(R.id.tryagain);
        btnexit=findViewById(R.id.exit);
        soundPool=new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        // Pops check loaded, so taps made before this listener fires are silent.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded=true;
            }
        });
        soundID=soundPool.load(this, R.raw.pop,1);
        // First round timer: 46 s, with a tick each second. Its body is repeated wherever a timer
        // is rebuilt from period (Continue, the time bonus and onResume), so any change to the
        // tick or finish handling has to be made in each copy.
        time=new CountDownTimer(period,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                period=millisUntilFinished;
                // Two-digit display: 9400 ms gives 9 whole seconds, shown as 09, while 23400 ms
                // shows 23.
                if (((millisUntilFinished/1000)<10)){
                    timer.setText("0"+millisUntilFinished/1000);
                }else {
                    timer.setText(""+millisUntilFinished/1000);
                }
                // Beeps on every tick below 6 whole seconds, so the last seconds of the round beep
                // once per tick.
                if (((millisUntilFinished/1000)<6)&&sound){
                    countdownbeep.start();
                }
                // From under 30 s onward slow is 100, so every blink step waits 100 ms longer.
                if ((millisUntilFinished/1000)<30){
                    slow=100;
                } else if ((millisUntilFinished/1000)<15) {
                    slow=300;
                }
            }
            @Override
            public void onFinish() {
                timer.setText("00");
                stop=true;
                game.setVisibility(View.INVISIBLE);
                if ((score)>best){
                    best=score;
                }
                if (clock.isPlaying()){
                    clock.stop();
                }
                if (sound){
                    bad2.start();
                }
                // Disabled so that no tap can change the score during the 1.5 s before the end
                // frame appears.
                disable();
                Handler hand=new Handler();
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bestScore.setText(""+best);
                        btntry.setText(getText(R.string.Try));
                        endScore.setText(counter.getText());
                        btnrestart.setVisibility(View.INVISIBLE);
                        endFrame.setVisibility(View.VISIBLE);
                        // Marks the round as over for onBackPressed and onResume.
                        period=0;
                    }
                },1500);
            }
        };
        // Captured by the listeners below for short haptic feedback: 20 ms for a bubble and 35 ms
        // for the sound button.
        Vibrator vibe=(Vibrator) getSystemService(VIBRATOR_SERVICE);
        // With instructions on, play waits for ok; otherwise it starts straight away.
        if (advise){
            fullFrame.setVisibility(View.INVISIBLE);
            cFrame.setVisibility(View.INVISIBLE);
            adviseFrame.setVisibility(View.VISIBLE);
        }else {
            StartGame();
        }
        // Restart relaunches this screen with the same intent. finish() removes the current screen
        // first, and its onPause saves best, advise and sound.
        btnrestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound){
                    beep.start();
                }
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label turns blue as press feedback while the game starts.
                ok.setTextColor(Color.BLUE);
                // Leaving the box unticked keeps the instructions on for the next launch. The
                // choice is saved under advise3 in onPause and onDestroy.
                if (check.isChecked()){
                    advise=false;
                }
                StartGame();
            }
        });
        //set listener events for all game buttons
        btnA3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    // The tag holds the drawable id set by setResources or a blink loop.
                    int resource=(int)btnA3.getTag(R.id.resource);
                    btnA3.setImageResource(changeSRC(resource));
                    // Set after changeSRC so that any prize bonus or penalty it applied is already
                    // in the number shown.
                    counter.setText(""+score);
                    // Without this, a bubble still on screen could be tapped again for another
                    // point before it blinks out.
                    btnA3.setEnabled(false);
                }
            }
        });
        btnA4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA4.getTag(R.id.resource);
                    btnA4.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA4.setEnabled(false);
                }
            }
        });
        btnA5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA5.getTag(R.id.resource);
                    btnA5.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA5.setEnabled(false);
                }
            }
        });
        btnA6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA6.getTag(R.id.resource);
                    btnA6.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA6.setEnabled(false);
                }
            }
        });
        btnA7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA7.getTag(R.id.resource);
                    btnA7.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA7.setEnabled(false);
                }
            }
        });
        btnA8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA8.getTag(R.id.resource);
                    btnA8.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA8.setEnabled(false);
                }
            }
        });
        btnA9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA9.getTag(R.id.resource);
                    btnA9.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA9.setEnabled(false);
                }
            }
        });
        btnA10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA10.getTag(R.id.resource);
                    btnA10.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA10.setEnabled(false);
                }
            }
        });
        btnA11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA11.getTag(R.id.resource);
                    btnA11.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA11.setEnabled(false);
                }
            }
        });
        btnA12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA12.getTag(R.id.resource);
                    btnA12.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA12.setEnabled(false);
                }
            }
        });
        btnA13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA13.getTag(R.id.resource);
                    btnA13.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA13.setEnabled(false);
                }
            }
        });
        btnA14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA14.getTag(R.id.resource);
                    btnA14.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA14.setEnabled(false);
                }
            }
        });
        btnA15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA15.getTag(R.id.resource);
                    btnA15.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA15.setEnabled(false);
                }
            }
        });
        btnA16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA16.getTag(R.id.resource);
                    btnA16.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA16.setEnabled(false);
                }
            }
        });
        btnA17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA17.getTag(R.id.resource);
                    btnA17.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA17.setEnabled(false);
                }
            }
        });
        btnA18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boom){
                    vibe.vibrate(20);
                    score++;
                    int resource=(int)btnA18.getTag(R.id.resource);
                    btnA18.setImageResource(changeSRC(resource));
                    counter.setText(""+score);
                    btnA18.setEnabled(false);
                }
            }
        });
        //set sound|no sound chosen
        btnmus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(35);
                // Mute pauses the music and clock; unmute starts them again as onResume does.
                if (sound) {
                    sound=false;
                    btnmus.setImageResource(R.drawable.speakermute);
                    if (bckmusic.isPlaying()){
                        bckmusic.pause();
                    }
                    if (clock.isPlaying()){
                        clock.pause();
                    }
                }
                else{
                    sound=true;
                    btnmus.setImageResource(R.drawable.speaker);
                    // Music restarts only after play has begun, and the clock only while the round
                    // is still running.
                    if (started==1){
                        bckmusic.start();
                        bckmusic.setLooping(true);
                        if (!stop){
                            clock.start();
                        }
                    }
                }
            }
        });
        //set tryagain|continue chosen after game play
        btntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound){
                    beep.start();
                }
                if (endtype=='C'){
                    // Clearing stop before the loops restart lets them keep rescheduling
                    // themselves.
                    stop=false;
                    endFrame.setVisibility(View.INVISIBLE);
                    game.setVisibility(View.VISIBLE);
                    // The buttons stay disabled for the 500 ms before play resumes.
                    disable();
                    Handler p=new Handler();
                    p.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enable();
                            // Resumes from the remaining ms kept in period, which a back press
                            // leaves nonzero.
                            time=new CountDownTimer(period,1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    period=millisUntilFinished;
                                    if (((millisUntilFinished/1000)<10)){
                                        timer.setText("0"+millisUntilFinished/1000);
                                    }else {
                                        timer.setText(""+millisUntilFinished/1000);
                                    }
                                    if (((millisUntilFinished/1000)<6)&&sound){
                                        countdownbeep.start();
                                    }
                                    if ((millisUntilFinished/1000)<30){
                                        slow=100;
                                    } else if ((millisUntilFinished/1000)<15) {
                                        slow=300;
                                    }
                                }
                                @Override
                                public void onFinish() {
                                    timer.setText("00");
                                    stop=true;
                                    game.setVisibility(View.INVISIBLE);
                                    if ((score)>best){
                                        best=score;
                                    }
                                    if (clock.isPlaying()){
                                        clock.stop();
                                    }
                                    if (sound){
                                        bad2.start();
                                    }
                                    disable();
                                    Handler hand=new Handler();
                                    hand.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bestScore.setText(""+best);
                                            endScore.setText(counter.getText());
                                            btntry.setText(getText(R.string.Try));
                                            btnrestart.setVisibility(View.INVISIBLE);
                                            endFrame.setVisibility(View.VISIBLE);
                                            period=0;
                                        }
                                    },1500);
                                }
                            }.start();
                            blink();
                            blink2();
                            blink3();
                            blink4();
                            // The second four loops start 800 ms after the first four, so the two
                            // halves of the board toggle out of step.
                            Handler n=new Handler();
                            n.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    blink5();
                                    blink6();
                                    blink7();
                                    blink8();
                                }
                            },800);
                            if (sound){
                                clock.start();
                                bckmusic.start();
                            }
                            enable();
                            // From now on Try again restarts instead of resuming, until the next
                            // back press sets 'C' again.
                            endtype='T';
                        }
                    },500);
                }else {
                    // Relaunches the screen for a new round; finishing the old one leaves only one
                    // game running.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            }
        });
        //exit button
        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound){
                    beep.start();
                }
                finish();
                moveTaskToBack(true);
                startActivity(new Intent(BubbleBlink.this, Home.class));
                if (mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound){
                    beep.start();
                }
                // Captures the whole window, including the end frame with the score.
                Bitmap bitmap = takeScreenshot();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // Saves the bitmap to the device's image store and returns its content URI as a
                // string.
                String path = MediaStore.Images.Media.insertImage(
                        getContentResolver(), bitmap, "Title", null);
                // Null when the image could not be saved, for example without storage access.
                if (path==null){
                    return;
                }
                Uri imageUri = Uri.parse(path);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the player choose which app receives the image.
                startActivity(Intent.createChooser(share,
                        "Select"));
            }
        });
    }
    /**
     * Turns on the drawing cache of the root view and returns it as a bitmap; the cache is left
     * enabled afterwards.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }
    //start game function
    private void StartGame(){
        // Shows and deals the board, then runs the 3-2-1-go countdown with the buttons disabled.
        // countdown() takes seven steps of 650 ms, 4550 ms in all. The 5300 ms task below therefore
        // starts play about 750 ms after "go" appears.
        adviseFrame.setVisibility(View.INVISIBLE);
        cFrame.setVisibility(View.VISIBLE);
        fullFrame.setVisibility(View.VISIBLE);
        // Deals the first board and tags each button with its image before any blink loop runs.
        setResources();
        // setResources enables the buttons, so they are disabled again for the countdown.
        disable();
        // Hidden so that the countdown's first step shows it together with its first beep.
        counterimg.setVisibility(View.INVISIBLE);
        //start countdown
        countdown();
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // From here on, onResume and the sound button treat the round as started.
                started=1;
                counterimg.setVisibility(View.INVISIBLE);
                // Starts the 46 s timer built in onCreate.
                time.start();
                blink();
                blink2();
                blink3();
                blink4();
                Handler n=new Handler();
                n.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blink5();
                        blink6();
                        blink7();
                        blink8();
                    }
                },800);
                if (sound){
                    clock.start();
                    bckmusic.start();
                    // The music loops until it is paused or stopped.
                    bckmusic.setLooping(true);
                }
                enable();
            }
        },5300);
    }
    //shade buttons and results
    private int changeSRC(int win){
        // Maps a tapped bubble's drawable to the image shown after the tap and applies its effect.
        // The caller has already added 1 to score, so the net changes are: coloured bubble +1,
        // prize +2 or +3, prize penalty -1 or -2, time bonus +1 plus extra seconds, black bubble
        // +1 and one life lost. Unless muted, the beep fires whenever score is a multiple of 500,
        // which includes a score brought back to exactly 0 by a penalty.
        if (score%500==0&&sound){
            passbeep.start();
        }
        // Coloured bubbles play a pop once the sample has loaded and return the matching checked
        // image. The score keeps only the caller's +1.
        if (win==R.drawable.btns){
            if (sound&&loaded){
                soundPool.play(soundID,50,50,1,0,1f);
            }
            return R.drawable.chekblue;
        }
        else if (win==R.drawable.btnsred){
            if (sound&&loaded){
                soundPool.play(soundID,50,50,1,0,1f);
            }
            return R.drawable.chekred;
        }
        else if (win==R.drawable.btnsgreen){
            if (sound&&loaded){
                soundPool.play(soundID,50,50,1,0,1f);
            }
            return R.drawable.chekgreen;
        }else if (win==R.drawable.black){
            // Black bubble: every button is disabled and boom is cleared, so no tap counts while
            // the explosion shows for 2 s.
            disable();
            badcount++;
            // badcount only ever rises, so the X marks count the lives lost across the whole
            // activity.
            if (badcount==1){
                strikes.setText("X");
            }else if (badcount==2){
                strikes.setText("X X");
            }else if (badcount==3){
                strikes.setText("X X X");
                // The third strike stops the blink loops at once, but the end of the round waits
                // for the 2 s explosion.
                stop=true;
                if (clock.isPlaying()){
                    clock.stop();
                }
            }
            boom=false;
            boomFrame.setVisibility(View.VISIBLE);
            if (sound){
                boomsound.start();
            }
            Handler d=new Handler();
            d.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 2 s: on the third strike the round ends as the timer's finish does,
                    // and the timer is also cancelled. Otherwise the explosion is hidden and taps
                    // are allowed again.
                    if (badcount==3){
                        boomFrame.setVisibility(View.INVISIBLE);
                        game.setVisibility(View.INVISIBLE);
                        if ((score)>best){
                            best=score;
                        }
                        if (clock.isPlaying()){
                            clock.stop();
                        }
                        if (sound){
                            bad2.start();
                        }
                        // Cancelled so that its onFinish cannot run a second end sequence later.
                        time.cancel();
                        disable();
                        Handler hand=new Handler();
                        hand.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bestScore.setText(""+best);
                                endScore.setText(counter.getText());
                                btntry.setText(getText(R.string.Try));
                                btnrestart.setVisibility(View.INVISIBLE);
                                endFrame.setVisibility(View.VISIBLE);
                                period=0;
                            }
                        },1500);
                    }else {
                        boomFrame.setVisibility(View.INVISIBLE);
                        boom=true;
                        // enable() turns on all sixteen buttons, including any already tapped
                        // during their current appearance.
                        enable();
                    }
                }
            },2000);
            // The tapped black bubble shows an empty image.
            return R.drawable.btnemp;
        }
        else if (win==R.drawable.btnsgold){
            if (sound&&loaded){
                soundPool.play(soundID,50,50,1,0,1f);
            }
            return R.drawable.chekgold;
        }
        else if (win==R.drawable.btnsblue){
            if (sound&&loaded){
                soundPool.play(soundID,50,50,1,0,1f);
            }
            return R.drawable.chekbluebby;
        }
        else if (win==R.drawable.btnspurple){
            if (sound&&loaded){
                soundPool.play(soundID,50,50,1,0,1f);
            }
            return R.drawable.chekpurple;
        }
        else {
            final int[] prices={R.drawable.price_2,R.drawable.price_3,R.drawable.price_time
                    ,R.drawable.bad2,R.drawable.bad3,R.drawable.price_time};
            ArrayList<Integer> selection=new ArrayList<>();
            for (int i=0;i<prices.length;i++){
                selection.add(i);
            }
            // Shuffling the indices and taking the first one is a uniform pick of one of the six.
            Collections.shuffle(selection);
            // price_2 adds one more point, making 2 in all with the caller's +1, and the counter
            // flashes green for 1 s.
            if (prices[selection.get(0)]==R.drawable.price_2){
                score++;
                if (sound){
                    piping.start();
                }
                counter.setTextColor(Color.GREEN);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        counter.setTextColor(Color.parseColor("#a1ffef"));
                    }
                },1000);
            }else if (prices[selection.get(0)]==R.drawable.price_3){
                // price_3 adds two more points, making 3 in all.
                score=score+2;
                if (sound){
                    piping.start();
                }
                counter.setTextColor(Color.GREEN);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        counter.setTextColor(Color.parseColor("#a1ffef"));
                    }
                },1000);
            }else if (prices[selection.get(0)]==R.drawable.price_time){
                if (sound){
                    piping.start();
                }
                // The bonus shrinks as the score grows. Up to 500 it adds 5000 ms, up to 1000 it
                // adds 4000 ms, and so on down to 1000 ms above 2000. For example, score 700 with
                // period 12000 gives a new 16000 ms timer.
                long newtime=0;
                if (score<=500){
                    newtime=period+5000;
                }else if (score>500&&score<=1000){
                    newtime=period+4000;
                }else if (score>1000&&score<=1500){
                    newtime=period+3000;
                }else if (score>1500&&score<=2000){
                    newtime=period+2000;
                }else if (score>2000){
                    newtime=period+1000;
                }
                // The old timer has to be cancelled first; otherwise both would tick, update
                // period and end the round.
                time.cancel();
                // Same tick and finish handling as the other round timers.
                time=new CountDownTimer(newtime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        period=millisUntilFinished;
                        if (((millisUntilFinished/1000)<10)){
                            timer.setText("0"+millisUntilFinished/1000);
                        }else {
                            timer.setText(""+millisUntilFinished/1000);
                        }
                        if (((millisUntilFinished/1000)<6)&&sound){
                            countdownbeep.start();
                        }
                        if ((millisUntilFinished/1000)<30){
                            slow=100;
                        } else if ((millisUntilFinished/1000)<15) {
                            slow=300;
                        }
                    }
                    @Override
                    public void onFinish() {
                        timer.setText("00");
                        stop=true;
                        game.setVisibility(View.INVISIBLE);
                        if ((score)>best){
                            best=score;
                        }
                        if (clock.isPlaying()){
                            clock.stop();
                        }
                        if (sound){
                            bad2.start();
                        }
                        disable();
                        Handler hand=new Handler();
                        hand.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bestScore.setText(""+best);
                                endScore.setText(counter.getText());
                                btntry.setText(getText(R.string.Try));
                                btnrestart.setVisibility(View.INVISIBLE);
                                endFrame.setVisibility(View.VISIBLE);
                                period=0;
                            }
                        },1500);
                    }
                }.start();
                // The timer text flashes green for 1 s.
                timer.setTextColor(Color.GREEN);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timer.setTextColor(Color.parseColor("#a1ffef"));
                    }
                },1000);
            }
            else {
                // Penalties play the buzzer and flash the counter red for 1 s.
                if (sound){
                    bad.start();
                }
                if (prices[selection.get(0)]==R.drawable.bad2){
                    // Net -1 once the caller's +1 is counted.
                    score=score-2;
                    counter.setTextColor(Color.RED);
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            counter.setTextColor(Color.parseColor("#a1ffef"));
                        }
                    },1000);
                }else if (prices[selection.get(0)]==R.drawable.bad3){
                    if (sound){
                        bad.start();
                    }
                    // Net -2 once the caller's +1 is counted, so a prize tapped at score 0 leaves
                    // the score at -2.
                    score=score-3;
                    counter.setTextColor(Color.RED);
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            counter.setTextColor(Color.parseColor("#a1ffef"));
                        }
                    },1000);
                }
            }
            // The drawn outcome's image replaces the prize on the button.
            return prices[selection.get(0)];
        }
    }
    /**
     * Disables all sixteen bubble buttons and leaves their visibility as it is.
     */
    private void disable(){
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
    /**
     * Enables all sixteen bubble buttons, whether they are shown or hidden.
     */
    private void enable(){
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
        getMenuInflater().inflate(R.menu.menu_bubblest, menu); return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) { return true; }
        return super.onOptionsItemSelected(item); }
    /**
     * Deals the first board. It enables every button, shuffles the indices 0 to 15, and gives each
     * button the clips1 image at a fixed position in the shuffled list, tagging it so the tap
     * listeners can read it back.
     */
    private void setResources(){
        enable();
        final ArrayList<Integer> btns1=new ArrayList<>();
        for (int i=0;i<clips1.length;i++){
            btns1.add(i);
        }
        Collections.shuffle(btns1);
        // Shuffled positions 1, 10 and 15 are not read, so those three clips1 entries are left off
        // the first board.
        btnA3.setImageResource(clips1[btns1.get(2)]);
        btnA3.setTag(R.id.resource,clips1[btns1.get(2)]);
        btnA4.setImageResource(clips1[btns1.get(3)]);
        btnA4.setTag(R.id.resource, clips1[btns1.get(3)]);
        btnA5.setImageResource(clips1[btns1.get(4)]);
        btnA5.setTag(R.id.resource, clips1[btns1.get(4)]);
        btnA6.setImageResource(clips1[btns1.get(5)]);
        btnA6.setTag(R.id.resource, clips1[btns1.get(5)]);
        btnA7.setImageResource(clips1[btns1.get(6)]);
        btnA7.setTag(R.id.resource, clips1[btns1.get(6)]);
        btnA8.setImageResource(clips1[btns1.get(7)]);
        btnA8.setTag(R.id.resource, clips1[btns1.get(7)]);
        btnA9.setImageResource(clips1[btns1.get(8)]);
        btnA9.setTag(R.id.resource, clips1[btns1.get(8)]);
        btnA10.setImageResource(clips1[btns1.get(9)]);
        btnA10.setTag(R.id.resource, clips1[btns1.get(9)]);
        btnA11.setImageResource(clips1[btns1.get(0)]);
        btnA11.setTag(R.id.resource, clips1[btns1.get(0)]);
        btnA12.setImageResource(clips1[btns1.get(11)]);
        btnA12.setTag(R.id.resource, clips1[btns1.get(11)]);
        btnA13.setImageResource(clips1[btns1.get(12)]);
        btnA13.setTag(R.id.resource, clips1[btns1.get(12)]);
        btnA14.setImageResource(clips1[btns1.get(13)]);
        btnA14.setTag(R.id.resource, clips1[btns1.get(13)]);
        btnA15.setImageResource(clips1[btns1.get(14)]);
        btnA15.setTag(R.id.resource, clips1[btns1.get(14)]);
        // btnA16, btnA17 and btnA18 read positions 5, 6 and 7, so they start with the same images
        // as btnA6, btnA7 and btnA8.
        btnA16.setImageResource(clips1[btns1.get(5)]);
        btnA16.setTag(R.id.resource, clips1[btns1.get(5)]);
        btnA17.setImageResource(clips1[btns1.get(6)]);
        btnA17.setTag(R.id.resource, clips1[btns1.get(6)]);
        btnA18.setImageResource(clips1[btns1.get(7)]);
        btnA18.setTag(R.id.resource, clips1[btns1.get(7)]);
    }
    /**
     * Passes touches straight to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    /**
     * Blink loop for btnA3 and btnA14. A new thread sleeps for a random delay, then posts the
     * toggle to the main thread through the handler, which belongs to the main thread because
     * blink is only called there. Each step reschedules the loop while stop is false, and blink2
     * to blink8 repeat the scheme for their own pairs.
     */
    private void blink(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, entry 900 with slow 0 waits 2100 - 900 = 1200 ms; with slow 100 it
                // waits 1300 ms.
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                // An interruption only cuts the wait short; the step still runs.
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A shown bubble is hidden and disabled. A hidden one gets a fresh random
                        // image and tag and is then shown and enabled, so each button is up for
                        // one step and down for the next.
                        if (btnA3.getVisibility()==View.VISIBLE){
                            btnA3.setVisibility(View.INVISIBLE);
                            btnA3.setEnabled(false);
                        }else {
                            Collections.shuffle(arr);
                            // Weighted by the repeats in clips1: btnsgreen and btnspurple come 4
                            // times in 16 each, btnsred and btns 2 times in 16 each, and btnsblue,
                            // btnsgold, price and black 1 time in 16 each.
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA3.setImageResource(resource);
                            btnA3.setTag(R.id.resource, resource);
                            btnA3.setVisibility(View.VISIBLE);
                            btnA3.setEnabled(true);
                        }
                        if (btnA14.getVisibility()==View.VISIBLE){
                            btnA14.setVisibility(View.INVISIBLE);
                            btnA14.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA14.setImageResource(resource);
                            btnA14.setTag(R.id.resource, resource);
                            btnA14.setVisibility(View.VISIBLE);
                            btnA14.setEnabled(true);
                        }
                        // Checked after the toggle, so a step that is already sleeping still
                        // toggles its pair once after stop is set.
                        if (!stop){
                            blink();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Blink loop for btnA4 and btnA9, using the same delay, toggle and stop check as blink.
     */
    private void blink2(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnA4.getVisibility()==View.VISIBLE){
                            btnA4.setVisibility(View.INVISIBLE);
                            btnA4.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA4.setImageResource(resource);
                            btnA4.setTag(R.id.resource, resource);
                            btnA4.setVisibility(View.VISIBLE);
                            btnA4.setEnabled(true);
                        }
                        if (btnA9.getVisibility()==View.VISIBLE){
                            btnA9.setVisibility(View.INVISIBLE);
                            btnA9.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA9.setImageResource(resource);
                            btnA9.setTag(R.id.resource, resource);
                            btnA9.setVisibility(View.VISIBLE);
                            btnA9.setEnabled(true);
                        }
                        if (!stop){
                            blink2();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Blink loop for btnA5 and btnA10, using the same scheme as blink.
     */
    private void blink3(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnA5.getVisibility()==View.VISIBLE){
                            btnA5.setVisibility(View.INVISIBLE);
                            btnA5.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA5.setImageResource(resource);
                            btnA5.setTag(R.id.resource, resource);
                            btnA5.setVisibility(View.VISIBLE);
                            btnA5.setEnabled(true);
                        }
                        if (btnA10.getVisibility()==View.VISIBLE){
                            btnA10.setVisibility(View.INVISIBLE);
                            btnA10.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA10.setImageResource(resource);
                            btnA10.setTag(R.id.resource, resource);
                            btnA10.setVisibility(View.VISIBLE);
                            btnA10.setEnabled(true);
                        }
                        if (!stop){
                            blink3();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Blink loop for btnA6 and btnA11, using the same scheme as blink.
     */
    private void blink4(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnA6.getVisibility()==View.VISIBLE){
                            btnA6.setVisibility(View.INVISIBLE);
                            btnA6.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA6.setImageResource(resource);
                            btnA6.setTag(R.id.resource, resource);
                            btnA6.setVisibility(View.VISIBLE);
                            btnA6.setEnabled(true);
                        }
                        if (btnA11.getVisibility()==View.VISIBLE){
                            btnA11.setVisibility(View.INVISIBLE);
                            btnA11.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA11.setImageResource(resource);
                            btnA11.setTag(R.id.resource, resource);
                            btnA11.setVisibility(View.VISIBLE);
                            btnA11.setEnabled(true);
                        }
                        if (!stop){
                            blink4();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Blink loop for btnA7 and btnA12. Like blink6 to blink8, it is started 800 ms after the first
     * four loops.
     */
    private void blink5(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnA7.getVisibility()==View.VISIBLE){
                            btnA7.setVisibility(View.INVISIBLE);
                            btnA7.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA7.setImageResource(resource);
                            btnA7.setTag(R.id.resource, resource);
                            btnA7.setVisibility(View.VISIBLE);
                            btnA7.setEnabled(true);
                        }
                        if (btnA12.getVisibility()==View.VISIBLE){
                            btnA12.setVisibility(View.INVISIBLE);
                            btnA12.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA12.setImageResource(resource);
                            btnA12.setTag(R.id.resource, resource);
                            btnA12.setVisibility(View.VISIBLE);
                            btnA12.setEnabled(true);
                        }
                        if (!stop){
                            blink5();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Blink loop for btnA13 and btnA8, using the same scheme as blink.
     */
    private void blink6(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnA13.getVisibility()==View.VISIBLE){
                            btnA13.setVisibility(View.INVISIBLE);
                            btnA13.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA13.setImageResource(resource);
                            btnA13.setTag(R.id.resource, resource);
                            btnA13.setVisibility(View.VISIBLE);
                            btnA13.setEnabled(true);
                        }
                        if (btnA8.getVisibility()==View.VISIBLE){
                            btnA8.setVisibility(View.INVISIBLE);
                            btnA8.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA8.setImageResource(resource);
                            btnA8.setTag(R.id.resource, resource);
                            btnA8.setVisibility(View.VISIBLE);
                            btnA8.setEnabled(true);
                        }
                        if (!stop){
                            blink6();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Blink loop for btnA15 and btnA18, using the same scheme as blink.
     */
    private void blink7(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnA15.getVisibility()==View.VISIBLE){
                            btnA15.setVisibility(View.INVISIBLE);
                            btnA15.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA15.setImageResource(resource);
                            btnA15.setTag(R.id.resource, resource);
                            btnA15.setVisibility(View.VISIBLE);
                            btnA15.setEnabled(true);
                        }
                        if (btnA18.getVisibility()==View.VISIBLE){
                            btnA18.setVisibility(View.INVISIBLE);
                            btnA18.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA18.setImageResource(resource);
                            btnA18.setTag(R.id.resource, resource);
                            btnA18.setVisibility(View.VISIBLE);
                            btnA18.setEnabled(true);
                        }
                        if (!stop){
                            blink7();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Blink loop for btnA16 and btnA17, using the same scheme as blink.
     */
    private void blink8(){
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=blinkvel-(blinkTime[random2.nextInt(blinkTime.length)]-slow);
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnA16.getVisibility()==View.VISIBLE){
                            btnA16.setVisibility(View.INVISIBLE);
                            btnA16.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA16.setImageResource(resource);
                            btnA16.setTag(R.id.resource, resource);
                            btnA16.setVisibility(View.VISIBLE);
                            btnA16.setEnabled(true);
                        }
                        if (btnA17.getVisibility()==View.VISIBLE){
                            btnA17.setVisibility(View.INVISIBLE);
                            btnA17.setEnabled(false);
                        }else {
                            int resource=clips1[arr.get(random.nextInt(arr.size()))];
                            btnA17.setImageResource(resource);
                            btnA17.setTag(R.id.resource, resource);
                            btnA17.setVisibility(View.VISIBLE);
                            btnA17.setEnabled(true);
                        }
                        if (!stop){
                            blink8();
                        }
                    }
                });
            }
        }); t0.start();
    }
    /**
     * Builds a request tagged for child-directed treatment and starts loading the next
     * interstitial.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest=new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public void onBackPressed() {
        // During play, back pauses the round instead of leaving. It runs onPause, shows the end
        // frame with a Continue button and the restart row, and sets endtype to 'C'. Before "go",
        // and once the round has ended, back is ignored.
        if (countdownOver&&period!=0) {
            // Calling onPause directly saves the settings, pauses the music and clock and cancels
            // the timer, while period keeps the remaining time for Continue.
            onPause();
            disable();
            game.setVisibility(View.INVISIBLE);
            bestScore.setText(""+best);
            btntry.setText(getText(R.string.Continue));
            endtype='C';
            endScore.setText(counter.getText());
            // Only this path shows the restart row, which gives a way to abandon the paused round.
            reslayout.setVisibility(View.VISIBLE);
            endFrame.setVisibility(View.VISIBLE);
            stop=true;
            frompause=true;
        }
    }
    @Override
    protected void onPause() {
        // Saves best, the instructions choice and sound on every pause.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("best3", best);
        // Also saved here, as restart and Try again start the next game before this one is
        // destroyed.
        editor.putBoolean("advise3", advise);
        editor.putBoolean("silentMode3", sound);
        editor.commit();
        // Stops the blink loops, and the timer is cancelled below. period keeps the remaining time
        // so that onResume or Continue can rebuild the timer.
        stop=true;
        if (bckmusic.isPlaying()){
            bckmusic.pause();
        }
        if (clock.isPlaying()){
            clock.pause();
        }
        time.cancel();
        super.onPause();
    }
    @Override
    protected void onResume() {
        // Also runs right after onCreate, when started is still 0 and nothing happens here. Once
        // the round has ended (period 0), play is not resumed. Otherwise a timer is rebuilt from
        // period, the end frame hidden, the board shown and the blink loops restarted.
        if (started==1){
            if (sound){
                // The music restarts whenever the round has started and sound is on, even if the
                // round has already ended.
                bckmusic.start();
            }
            // Round over: the loops stay stopped, the clock stays silent and the end frame is left
            // as it is.
            if (period==0){
                stop=true;
                clock.stop();
            }else {
                if (sound){
                    clock.start();
                }
                endFrame.setVisibility(View.INVISIBLE);
                game.setVisibility(View.VISIBLE);
                // Same tick handling as the other round timers; its finish plays the bad buzzer.
                time=new CountDownTimer(period,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        period=millisUntilFinished;
                        if (((millisUntilFinished/1000)<10)){
                            timer.setText("0"+millisUntilFinished/1000);
                        }else {
                            timer.setText(""+millisUntilFinished/1000);
                        }
                        if (((millisUntilFinished/1000)<6)&&sound){
                            countdownbeep.start();
                        }
                        if ((millisUntilFinished/1000)<30){
                            slow=100;
                        } else if ((millisUntilFinished/1000)<15) {
                            slow=300;
                        }
                    }
                    @Override
                    public void onFinish() {
                        timer.setText("00");
                        stop=true;
                        game.setVisibility(View.INVISIBLE);
                        if ((score)>best){
                            best=score;
                        }
                        if (clock.isPlaying()){
                            clock.stop();
                        }
                        if (sound){
                            bad.start();
                        }
                        disable();
                        Handler hand=new Handler();
                        hand.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bestScore.setText(""+best);
                                endScore.setText(counter.getText());
                                btntry.setText(getText(R.string.Try));
                                btnrestart.setVisibility(View.INVISIBLE);
                                endFrame.setVisibility(View.VISIBLE);
                                period=0;
                            }
                        },1500);
                    }
                }.start();
                // Cleared before the loops start so that they keep rescheduling.
                stop=false;
                blink();
                blink2();
                blink3();
                blink4();
                Handler n=new Handler();
                n.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blink5();
                        blink6();
                        blink7();
                        blink8();
                    }
                },800);
            }
        }
        super.onResume();
    }
    @Override
    protected void onStop() {
        // Stops the loops, and stops rather than pauses the music and clock, once the screen is no
        // longer visible.
        stop=true;
        if (bckmusic.isPlaying()){
            bckmusic.stop();
        }
        if (clock.isPlaying()){
            clock.stop();
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Saves best and the instructions choice one last time; sound is saved only in onPause.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("advise3", advise);
        editor.putInt("best3",best);
        editor.commit();
        // Releases the players that only a tap starts. The countdown's delayed start, Continue's
        // and the explosion's can still reach the others after the screen is destroyed.
        passbeep.release();
        piping.release();
        bad.release();
        boomsound.release();
        soundPool.release();
        super.onDestroy();
    }
    //3-2-1-go countdown shown before the game starts
    private void countdown(){
        // Each step runs on a new thread that sleeps 650 ms, then toggles counterimg on the main
        // thread. If the image is shown, it is hidden, count drops and the next image is loaded
        // (dos, uno, go). If it is hidden, a beep plays (the go beep at count 0) and it is shown.
        // So 3 is shown, hidden, then 2, 1 and go follow, with go shown on the seventh step.
        final Handler handler=new Handler();
        Thread t0=new Thread(new Runnable() {
            @Override
            public void run() {
                final int timeToBlink=650;
                try {
                    Thread.sleep(timeToBlink);
                }catch (Exception e){

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (counterimg.getVisibility()==View.VISIBLE){
                            count--;
                            counterimg.setVisibility(View.INVISIBLE);
                            if (count==2){
                                counterimg.setImageResource(R.drawable.dos);
                            }else if (count==1){
                                counterimg.setImageResource(R.drawable.uno);
                            }else if (count==0){
                                counterimg.setImageResource(R.drawable.go);
                            }
                        }else {
                            if (count!=0){
                                if (sound){
                                    countdownbeep.start();
                                }
                            }else {
                                if (sound){
                                    gobeep.start();
                                }
                                // From here on, back presses pause the round.
                                countdownOver=true;
                                // 5 is outside 0 to 3, so the check below ends the loop. count is
                                // not reset anywhere, so the countdown runs once per activity.
                                count=5;
                            }
                            counterimg.setVisibility(View.VISIBLE);
                        }
                        if (count!=5){
                            countdown();
                        }
                    }
                });
            }
        }); t0.start();
    }
}
