/*
 * Robolectric tests for the app shell: the chain from the launcher through Splash to Home, Home's
 * own track across stop and restart, Home's two mode buttons, and the settings item on every
 * screen. Each test first calls Play.host() in setUp, then builds screens through Play's helpers.
 */
package com.zenderel.jgjgames.bubblest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() {
        Play.host();
    }

    @Test
    public void launcherPlaysSplashTrackThenOpensHomeWhoseTrackStartsAfterIt() {
        assertEquals(Splash.class.getName(), Play.launcher().getComponent().getClassName());
        Home home = Play.home().get();
        assertEquals(Home.class.getName(), home.getIntent().getComponent().getClassName());
        // Splash's static player is read after Home is up, and PLAYBACK_COMPLETED shows the intro
        // had ended before Home's track is checked.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(Splash.intro).getState());
        assertTrue(Play.<MediaPlayer>get(home, "homeTrack").isPlaying());
    }

    @Test
    public void homeTrackStopsOnStopAndStartsAgainOnRestart() {
        ActivityController<Home> home = Play.home();
        MediaPlayer track = Play.get(home.get(), "homeTrack");
        // As on a device, a player started from a wrong state fails instead of playing.
        shadowOf(track).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pause then stop is what leaving the screen does; restart, start, resume must get the
        // same player playing again, which under EMULATE fails if the player was left in a state
        // it cannot start from.
        home.pause().stop();
        assertFalse(track.isPlaying());
        home.restart().start().resume();
        assertTrue(track.isPlaying());
    }

    @Test
    public void homeButtonsOpenNormalAndBlinkModes() {
        Home home = Play.home().get();
        home.findViewById(R.id.button2).performClick();
        assertEquals(Bubblest.class.getName(), Play.next(home).getComponent().getClassName());
        // Opening a mode finishes Home, so the second button is clicked on a freshly built Home.
        assertTrue(home.isFinishing());
        home = Play.home().get();
        home.findViewById(R.id.button4).performClick();
        assertEquals(BubbleBlink.class.getName(), Play.next(home).getComponent().getClassName());
    }

    @Test
    public void everyScreenConsumesItsSettingsItem() {
        // Each pass rebuilds Home, then opens the screen with the launcher intent; both menu calls
        // must return true for the settings item.
        for (Class<? extends AppCompatActivity> type : new Class[] {Home.class, Bubblest.class, BubbleBlink.class}) {
            Play.home();
            AppCompatActivity screen = Robolectric.buildActivity(type, Play.launcher()).setup().get();
            RoboMenu menu = new RoboMenu(screen);
            assertTrue(screen.onCreateOptionsMenu(menu));
            assertNotNull(menu.findItem(R.id.action_settings));
            assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        }
    }
}
