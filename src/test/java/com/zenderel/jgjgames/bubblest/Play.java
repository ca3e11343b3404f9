/*
 * Drives Robolectric tests of the game: host sets track lengths, home and mode walk from the
 * launcher through the splash screen into Home and a game mode, and start waits out the countdown.
 * Each screen is built from the intent the screen before it last started, so a click must come
 * before the matching again or next. run and clock move time forward. The remaining helpers read
 * views, preferences and private fields by name.
 */
package com.zenderel.jgjgames.bubblest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Test helper: the host's media set-up, a player's way from the launcher into the app, and the
 * clocks (the game's worker threads sleep real time, its timers run on the looper's clock).
 */
final class Play {
    static final int[] BUBBLES = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt5, R.id.imageButton7, R.id.bt7,
            R.id.bt9, R.id.imageButton10, R.id.imageButton11, R.id.imageButton12, R.id.imageButton13,
            R.id.imageButton14, R.id.imageButton18, R.id.imageButton19, R.id.imageButton20, R.id.imageButton21};

    /**
     * The host's part: Robolectric's MediaPlayer needs each track's length. The splash track lasts
     * a second; the others ten minutes, as Robolectric schedules a looping track's next end twice
     * each time it ends.
     */
    static void host() {
        // Built as an android.resource URI from the package name and raw id, so that equals in the
        // provider below matches the intro track; any other source gets 600000 ms.
        DataSource intro = DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.intro);
        // The second MediaInfo value is the preparation delay, 0 here, so prepare completes with
        // no wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(intro) ? 1000 : 600000, 0));
    }

    static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest names no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Starts the launcher as a user does and resumes Home once the splash screen has opened it.
     * Home is not laid out in a window: there Robolectric runs its endless animators on for two
     * seconds of clock, which would end its track at once.
     */
    static ActivityController<Home> home() {
        Activity splash = Robolectric.buildActivity(Splash.class, launcher()).setup().get();
        // Needs host() first; 2000 ms of looper time outlasts the 1000 ms intro.
        clock(2000);
        return Robolectric.buildActivity(Home.class, next(splash)).create().start().postCreate(null).resume();
    }

    /** Opens a game mode with its Home button. */
    static <T extends Activity> ActivityController<T> mode(Class<T> type, int button) {
        Home home = home().get();
        home.findViewById(button).performClick();
        return again(type, home);
    }

    /** Builds the screen that the given one has just started. */
    static <T extends Activity> ActivityController<T> again(Class<T> type, Activity from) {
        return Robolectric.buildActivity(type, next(from)).setup();
    }

    static Intent next(Activity from) {
        // Removes the intent from the shadow's queue: a second call on the same activity yields
        // the next started intent or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lets the same time pass in real time and on the looper's clock. */
    static void run(long millis) {
        // Steps of 50 ms, rounded up: run(120) sleeps and idles three times, 150 ms in all; zero
        // or less does nothing.
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of cutting the wait short.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void clock(long millis) {
        // Only the looper moves; worker threads get no real time, so their work may not have
        // happened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses OK on the instructions, then lets the countdown run until play begins. */
    static void start(Activity game) {
        game.findViewById(R.id.textView42).performClick();
        awaitPlay(game);
    }

    static void awaitPlay(Activity game) {
        // Reads the private countdownOver flag and bt1's enabled state; there is no limit, so the
        // loop ends only once both hold, each round passing 100 ms both in real time and on the
        // looper.
        while (!(Boolean) get(game, "countdownOver") || !game.findViewById(R.id.bt1).isEnabled())
            run(100);
    }

    /** Counts the interstitials that the game shows from now on. */
    static int[] adsShown(Activity game) {
        // A one-element array lets the listener count while the caller keeps reading shown[0];
        // setting it replaces any listener the game put on the ad, as the ad holds only one.
        final int[] shown = {0};
        Play.<InterstitialAd>get(game, "mInterstitialAd").setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
            }
        });
        return shown;
    }

    /** A horizontal swipe over the game screen, as wide as the given distance. */
    static void swipe(Activity game, float distance) {
        // Both events go straight to the activity at time 0 and y 300, bypassing its views; a
        // negative distance swipes left.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + distance, 300, 0));
    }

    /** A media store that takes no image, as when the app may not write to storage. */
    static void mediaStoreRefuses() {
        // Registered under the media store's authority, so the resolver's inserts there return
        // null and its queries return no cursor.
        ContentProviderController.of(new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        }).create(MediaStore.AUTHORITY);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Bubblest.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The unchecked cast to T only fails where the caller uses the value as the wrong type.
     */
    static <T> T get(Object target, String field) {
        return ReflectionHelpers.getField(target, field);
    }

    static void set(Object target, String field, Object value) {
        ReflectionHelpers.setField(target, field, value);
    }

    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
