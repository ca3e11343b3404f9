/*
 * Robolectric tests for blink mode, BubbleBlink, opened from Home's button4 through GameTest.
 * Bubbles show and hide on their own loops, so helpers turn the board into a string of visible
 * bubbles and compare it before and after letting time run. Scoring, prize and time-bonus checks
 * reuse BubblestTest's static helpers. This class covers what differs: its own instructions flag,
 * black bubbles, a 46-second round and loops that stop while the game is paused or stopped.
 */
package com.zenderel.jgjgames.bubblest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleBlinkTest extends GameTest<BubbleBlink> {
    /**
     * Every image a visible blink bubble may carry; a visible bubble's resource tag must be one of
     * these and match its drawn image.
     */
    static final List<Integer> CLIPS = Arrays.asList(R.drawable.price, R.drawable.btnsblue, R.drawable.btnsgold,
            R.drawable.btnsgreen, R.drawable.btnspurple, R.drawable.btnsred, R.drawable.btns, R.drawable.black);

    public BubbleBlinkTest() {
        super(BubbleBlink.class, R.id.button4);
    }

    /** Which bubbles show, one character a bubble. */
    private String shown() {
        StringBuilder shown = new StringBuilder();
        for (int id : Play.BUBBLES)
            shown.append(view(id).getVisibility() == View.VISIBLE ? 'o' : '.');
        return shown.toString();
    }

    /** Lets the blink loops run and tells whether they changed which bubbles show. */
    private boolean blinking() {
        String before = shown();
        Play.run(2500);
        // False can mean the loops are stopped; asserting true relies on 2500 ms being long enough
        // for at least one bubble to change.
        return !before.equals(shown());
    }

    @Test
    public void instructionsWaitForOkAndATickedBoxSkipsThemOnLaterLaunches() {
        assertEquals(View.VISIBLE, view(R.id.insFrame).getVisibility());
        // The box is ticked before OK, so this launch records the choice to skip the instructions.
        view(R.id.checkBox).performClick();
        view(R.id.textView42).performClick();
        assertEquals(View.VISIBLE, view(R.id.fullLayout).getVisibility());
        Play.awaitPlay(screen);
        screen.onBackPressed();
        view(R.id.btnres).performClick();
        game.pause();
        // The relaunched screen already skips the instructions while this one is only paused,
        // before any destroy has run.
        assertEquals(View.INVISIBLE, Play.again(BubbleBlink.class, screen).get().findViewById(R.id.insFrame).getVisibility());
        game.stop().destroy();
        // advise3 is this mode's flag, separate from advise2 in normal mode.
        assertFalse(Play.prefs().getBoolean("advise3", true));
        open();
        assertEquals(View.INVISIBLE, view(R.id.insFrame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fullLayout).getVisibility());
    }

    @Test
    public void afterTheCountdownBlinkLoopsShowBubblesWithMatchingTagsUntilTheRoundStops() {
        Play.start(screen);
        // The blink round starts at 46 seconds, against 21 in normal mode.
        assertEquals("46", text(R.id.timer));
        assertTrue(blinking());
        for (int id : Play.BUBBLES) {
            if (view(id).getVisibility() == View.VISIBLE) {
                int clip = (Integer) view(id).getTag(R.id.resource);
                assertTrue(CLIPS.contains(clip));
                assertEquals(clip, Play.image(view(id)));
            } else {
                // Hidden bubbles must be disabled, so a hidden slot cannot score.
                assertFalse(view(id).isEnabled());
            }
        }
        // 46.5 s runs past the 46-second round; after it the loops must no longer change the
        // board.
        Play.clock(46500);
        Play.run(2000);
        assertFalse(blinking());
    }

    @Test
    public void tappingScoresAndPrizesRewardLikeNormalMode() {
        Play.start(screen);
        // bt1 is the fallback; the loop keeps the last bubble whose tag is a key of TAPPED, which
        // leaves out the prize and black.
        View bubble = view(R.id.bt1);
        for (int id : Play.BUBBLES)
            if (BubblestTest.TAPPED.containsKey(view(id).getTag(R.id.resource)))
                bubble = view(id);
        bubble.performClick();
        assertEquals("1", text(R.id.counter));
        assertFalse(bubble.isEnabled());
        // The shared helpers read the score before each tap, so starting them from a score of one
        // does not affect their checks.
        BubblestTest.everyColourScoresOneWithItsTappedImage(screen, bubble);
        BubblestTest.prizeRewards(screen);
        BubblestTest.timeBonusBands(screen);
    }

    @Test
    public void blackBubblesExplodeForTwoSecondsAndTheThirdEndsTheRound() {
        Play.start(screen);
        View bubble = view(R.id.bt1);
        // Each black tap adds one X to textView10, and the third ends the round.
        String[] marks = {"X", "X X", "X X X"};
        for (String mark : marks) {
            bubble.setTag(R.id.resource, R.drawable.black);
            bubble.performClick();
            assertEquals(R.drawable.btnemp, Play.image(bubble));
            assertEquals(mark, text(R.id.textView10));
            assertEquals(View.VISIBLE, view(R.id.boomFrame).getVisibility());
            int score = Play.get(screen, "score");
            // A red tap while the boom frame is up must leave the score unchanged.
            bubble.setTag(R.id.resource, R.drawable.btnsred);
            bubble.performClick();
            assertEquals(score, (int) Play.get(screen, "score"));
            Play.clock(2000);
            assertEquals(View.INVISIBLE, view(R.id.boomFrame).getVisibility());
        }
        // The third black hides the board at once and shows the end frame 1.5 s later, with time
        // still on the timer, so the round ended early and not by time.
        assertEquals(View.INVISIBLE, view(R.id.gameLay).getVisibility());
        Play.clock(1500);
        assertEquals(View.VISIBLE, view(R.id.endFrame).getVisibility());
        assertNotEquals("00", text(R.id.timer));
    }

    @Test
    public void timeUpShowsScoreAndBestWhichKeepsItsOwnKeyAcrossLaunches() {
        game.pause().stop().destroy();
        // best is seeded before opening; the round then shows 1 as the best while the stored best
        // stays 5, so blink mode keeps its best under another key.
        Play.prefs().edit().putInt("best", 5).commit();
        open();
        Play.start(screen);
        view(R.id.bt1).setTag(R.id.resource, R.drawable.btnsred);
        view(R.id.bt1).performClick();
        // 48 s covers the 46-second round plus the 1.5 s before the end frame.
        Play.clock(48000);
        assertEquals(View.VISIBLE, view(R.id.endFrame).getVisibility());
        assertEquals("1", text(R.id.endScoretxt));
        assertEquals("1", text(R.id.textView3));
        game.pause();
        assertEquals(5, Play.prefs().getInt("best", 0));
        game.stop().destroy();
        open();
        Play.start(screen);
        // Back opens the pause frame, which shows the best kept by blink mode across the relaunch.
        screen.onBackPressed();
        assertEquals("1", text(R.id.textView3));
    }

    @Test
    public void backPausesContinueGoesOnWithTheLoopsRestartRelaunchesAndExitGoesHome() {
        Play.start(screen);
        Play.clock(5000);
        screen.onBackPressed();
        // After 5 s of 46 the timer reads 41; two more seconds paused leave it at 41 with the
        // loops still.
        assertEquals(View.VISIBLE, view(R.id.endFrame).getVisibility());
        assertEquals(screen.getText(R.string.Continue), text(R.id.tryagain));
        Play.run(2000);
        assertFalse(blinking());
        assertEquals("41", text(R.id.timer));
        view(R.id.tryagain).performClick();
        assertEquals(View.VISIBLE, view(R.id.gameLay).getVisibility());
        // Continue resumes: 1.5 s more takes the timer from 41 to 40 and the loops run again.
        Play.clock(1500);
        assertEquals("40", text(R.id.timer));
        assertTrue(blinking());
        screen.onBackPressed();
        view(R.id.btnres).performClick();
        assertEquals(BubbleBlink.class.getName(), Play.next(screen).getComponent().getClassName());
        // ads[0] must reach 1 after exit, so leaving for Home shows one interstitial.
        int[] ads = Play.adsShown(screen);
        view(R.id.exit).performClick();
        assertEquals(Home.class.getName(), Play.next(screen).getComponent().getClassName());
        assertEquals(1, ads[0]);
    }

    @Test
    public void shareAndSpeakerWorkAsInNormalMode() {
        view(R.id.button).performClick();
        Intent send = Play.next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Once MediaStore refuses, the share button must start no activity.
        Play.mediaStoreRefuses();
        view(R.id.button).performClick();
        assertNull(Play.next(screen));
        view(R.id.imageButton).performClick();
        assertEquals(R.drawable.speakermute, Play.image(view(R.id.imageButton)));
        view(R.id.imageButton).performClick();
        assertEquals(R.drawable.speaker, Play.image(view(R.id.imageButton)));
        Play.start(screen);
        view(R.id.imageButton).performClick();
        assertFalse(Play.<MediaPlayer>get(screen, "bckmusic").isPlaying() || Play.<MediaPlayer>get(screen, "clock").isPlaying());
        view(R.id.imageButton).performClick();
        assertTrue(Play.<MediaPlayer>get(screen, "bckmusic").isPlaying() && Play.<MediaPlayer>get(screen, "clock").isPlaying());
        // The third speaker tap leaves the game muted, and a new launch must start muted too.
        view(R.id.imageButton).performClick();
        game.pause().stop().destroy();
        open();
        assertEquals(R.drawable.speakermute, Play.image(view(R.id.imageButton)));
    }

    @Test
    public void leavingAndComingBackGoesOnFromTheTimeLeftWithTheLoops() {
        Play.start(screen);
        Play.clock(5000);
        // While stopped the timer holds at 41 and the loops are still; one second after return it
        // reads 40.
        game.pause().stop();
        Play.run(2000);
        assertFalse(blinking());
        assertEquals("41", text(R.id.timer));
        game.restart().start().resume();
        Play.clock(1000);
        assertEquals("40", text(R.id.timer));
        assertTrue(blinking());
    }

    @Test
    public void leavingWhilePausedAndComingBackGoesOnOverTheBoard() {
        Play.start(screen);
        Play.run(1000);
        screen.onBackPressed();
        game.pause().stop();
        // Leaving while the pause frame shows and returning puts the board back without the end
        // frame, unlike normal mode, which stays paused.
        game.restart().start().resume();
        assertEquals(View.INVISIBLE, view(R.id.endFrame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gameLay).getVisibility());
    }
}
