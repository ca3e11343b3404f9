/*
 * Robolectric tests for normal mode, Bubblest, opened from Home's button2 through GameTest.
 * Besides its own tests it holds static helpers that take any game screen, so BubbleBlinkTest runs
 * the same scoring, prize and time-bonus checks on blink mode. Prize outcomes are random, so those
 * helpers retry taps up to a fixed count and fail only if a wanted outcome never appears. The
 * round lasts 21 seconds, and the end frame shows 1.5 s after time is up.
 */
package com.zenderel.jgjgames.bubblest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BubblestTest extends GameTest<Bubblest> {
    /**
     * Maps each tappable bubble image, used as the resource tag, to the image the bubble shows
     * once tapped; the prize and black are not keys.
     */
    static final Map<Integer, Integer> TAPPED = new HashMap<>();
    static {
        TAPPED.put(R.drawable.btns, R.drawable.chekblue);
        TAPPED.put(R.drawable.btnsred, R.drawable.chekred);
        TAPPED.put(R.drawable.btnsgreen, R.drawable.chekgreen);
        TAPPED.put(R.drawable.btnsgold, R.drawable.chekgold);
        TAPPED.put(R.drawable.btnsblue, R.drawable.chekbluebby);
        TAPPED.put(R.drawable.btnspurple, R.drawable.chekpurple);
    }
    /**
     * Colour a flashed counter or timer returns to one second after a reward.
     */
    static final int CALM = Color.parseColor("#a1ffef");

    public BubblestTest() {
        super(Bubblest.class, R.id.button2);
    }

    /** The first bubble of the deal that is not the prize. */
    private View plainBubble() {
        // Every bubble must carry an Integer tag; the cast is unboxed before comparing with price.
        for (int id : Play.BUBBLES)
            if ((Integer) view(id).getTag(R.id.resource) != R.drawable.price)
                return view(id);
        throw new AssertionError("no plain bubble");
    }

    /** Taps a bubble made the prize and returns the reward that it shows. */
    static int tapPrize(Activity screen) {
        View bubble = screen.findViewById(R.id.bt1);
        // Retagging bt1 as the prize makes the tap draw a reward whatever the deal was;
        // Play.clock(0) lets work due now run before the image is read.
        bubble.setTag(R.id.resource, R.drawable.price);
        bubble.performClick();
        Play.clock(0);
        return Play.image(bubble);
    }

    @Test
    public void instructionsWaitForOkAndATickedBoxSkipsThemOnLaterLaunches() {
        assertEquals(View.VISIBLE, view(R.id.insFrame).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.fullLayout).getVisibility());
        // Without the box ticked, OK hides the instructions for this launch only.
        view(R.id.textView42).performClick();
        assertEquals(View.INVISIBLE, view(R.id.insFrame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fullLayout).getVisibility());
        game.pause().stop().destroy();
        open();
        assertEquals(View.VISIBLE, view(R.id.insFrame).getVisibility());
        view(R.id.checkBox).performClick();
        view(R.id.textView42).performClick();
        game.pause().stop().destroy();
        // Ticking the box before OK stores advise2 as false, so later launches open straight on
        // the board.
        assertFalse(Play.prefs().getBoolean("advise2", true));
        open();
        assertEquals(View.INVISIBLE, view(R.id.insFrame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fullLayout).getVisibility());
    }

    @Test
    public void countdownShowsThreeTwoOneGoThenTheTimerRunsWithMusic() {
        view(R.id.textView42).performClick();
        List<Integer> shown = new ArrayList<>();
        // Every 50 ms it checks the bubbles are still disabled and records each new countdown
        // image, until countdownOver turns true.
        do {
            Play.run(50);
            assertFalse(view(R.id.bt1).isEnabled());
            View image = view(R.id.imageView2);
            // An image is added only when it differs from the last one, so a frame seen over
            // several polls counts once.
            if (image.getVisibility() == View.VISIBLE && (shown.isEmpty() || shown.get(shown.size() - 1) != Play.image(image)))
                shown.add(Play.image(image));
        } while (!(Boolean) Play.get(screen, "countdownOver"));
        assertEquals(Arrays.asList(R.drawable.tres, R.drawable.dos, R.drawable.uno, R.drawable.go), shown);
        Play.awaitPlay(screen);
        // The round starts at 21 seconds, and three seconds on the clock bring it to 18.
        assertEquals("21", text(R.id.timer));
        assertTrue(Play.<MediaPlayer>get(screen, "clock").isPlaying());
        Play.clock(3000);
        assertEquals("18", text(R.id.timer));
        MediaPlayer music = Play.get(screen, "bckmusic");
        assertTrue(music.isPlaying() && music.isLooping());
    }

    @Test
    public void tappingABubbleScoresOneAndShowsItsColoursTappedImage() {
        Play.start(screen);
        View bubble = plainBubble();
        int colour = (Integer) bubble.getTag(R.id.resource);
        bubble.performClick();
        assertEquals("1", text(R.id.counter));
        assertEquals((int) TAPPED.get(colour), Play.image(bubble));
        assertFalse(bubble.isEnabled());
        everyColourScoresOneWithItsTappedImage(screen, bubble);
    }

    /**
     * Retags one bubble with each colour in turn and taps it; every tap must add exactly one to
     * score and show that colour's tapped image.
     */
    static void everyColourScoresOneWithItsTappedImage(Activity screen, View bubble) {
        for (Map.Entry<Integer, Integer> tapped : TAPPED.entrySet()) {
            int before = Play.get(screen, "score");
            bubble.setTag(R.id.resource, tapped.getKey());
            bubble.performClick();
            assertEquals(before + 1, (int) Play.get(screen, "score"));
            assertEquals((int) tapped.getValue(), Play.image(bubble));
        }
    }

    @Test
    public void prizeDrawsRewardsAndPenaltiesThatFlashTheirCounter() {
        prizeRewards(screen);
    }

    @Test
    public void timeBonusShrinksAsTheScoreGrows() {
        timeBonusBands(screen);
    }

    /**
     * Taps the prize until each of five rewards has been drawn once, giving up after 500 tries.
     * Expected changes: price_2 +2, price_3 +3, price_time +1 and five seconds more, bad2 −1, bad3
     * −2. For example, from a score of 7, bad3 must leave 5 on the counter, flashed red, and after
     * one second the counter returns to CALM.
     */
    static void prizeRewards(Activity screen) {
        Map<Integer, Integer> change = new HashMap<>();
        change.put(R.drawable.price_2, 2);
        change.put(R.drawable.price_3, 3);
        change.put(R.drawable.price_time, 1);
        change.put(R.drawable.bad2, -1);
        change.put(R.drawable.bad3, -2);
        for (int tries = 0; !change.isEmpty() && tries < 500; tries++) {
            int before = Play.get(screen, "score");
            long left = Play.get(screen, "period");
            int reward = tapPrize(screen);
            // Draws outside the map, or drawn again after being removed, are skipped.
            if (!change.containsKey(reward))
                continue;
            assertEquals(before + change.remove(reward), (int) Play.get(screen, "score"));
            assertEquals("" + Play.get(screen, "score"), Play.text(screen, R.id.counter));
            // The time reward flashes the timer; every other reward flashes the counter.
            TextView flashed = screen.findViewById(reward == R.drawable.price_time ? R.id.timer : R.id.counter);
            assertEquals(reward == R.drawable.bad2 || reward == R.drawable.bad3 ? Color.RED : Color.GREEN,
                    flashed.getCurrentTextColor());
            if (reward == R.drawable.price_time)
                assertEquals(left + 5000, (long) Play.get(screen, "period"), 100);
            Play.clock(1000);
            assertEquals(CALM, flashed.getCurrentTextColor());
        }
        assertTrue("rewards never drawn: " + change.keySet(), change.isEmpty());
    }

    /**
     * Sets score to each band's value and taps the prize until the time reward appears, up to 200
     * tries a band. The bonus falls as score grows: 5000 ms at 499, 4000 at 500, 3000 at 1000,
     * 2000 at 1500, 1000 at 2000. For example, at score 1000 a period of 12000 must become 15000,
     * within 100 ms.
     */
    static void timeBonusBands(Activity screen) {
        long[][] bands = {{499, 5000}, {500, 4000}, {1000, 3000}, {1500, 2000}, {2000, 1000}};
        for (long[] band : bands) {
            boolean drawn = false;
            for (int tries = 0; !drawn && tries < 200; tries++) {
                // Score is reset before every try because each draw changes it.
                Play.set(screen, "score", (int) band[0]);
                long left = Play.get(screen, "period");
                drawn = tapPrize(screen) == R.drawable.price_time;
                if (drawn)
                    assertEquals("score " + band[0], left + band[1], (long) Play.get(screen, "period"), 100);
            }
            assertTrue(drawn);
        }
    }

    @Test
    public void aRoundStretchedByATimeBonusEndsOnce() {
        int[] ads = Play.adsShown(screen);
        while (tapPrize(screen) != R.drawable.price_time)
            Play.clock(0);
        // 30 s covers the 21-second round, at least one bonus and the 1.5 s wait; adv at 1 shows
        // the end was counted once, and this game shows no interstitial.
        Play.clock(30000);
        assertEquals(View.VISIBLE, view(R.id.endFrame).getVisibility());
        assertEquals(1, (int) Play.get(screen, "adv"));
        assertEquals(0, ads[0]);
    }

    @Test
    public void swipeHintOnTheFourteenthTapAndAWideSwipeDealsAnewAfterTenTaps() {
        Play.start(screen);
        View bubble = plainBubble();
        for (int tap = 1; tap <= 10; tap++)
            bubble.performClick();
        // Ten taps are not yet enough: a swipe of 300 leaves the tapped image.
        Play.swipe(screen, 300);
        assertTrue(TAPPED.containsValue(Play.image(bubble)));
        for (int tap = 11; tap <= 13; tap++)
            bubble.performClick();
        // The hint appears on the fourteenth tap and hides two seconds later.
        assertEquals(View.INVISIBLE, view(R.id.swipe).getVisibility());
        bubble.performClick();
        assertEquals(View.VISIBLE, view(R.id.swipe).getVisibility());
        Play.clock(2000);
        assertEquals(View.INVISIBLE, view(R.id.swipe).getVisibility());
        // A swipe of 140 is too short to deal, while one of −300 deals: the bubble shows an
        // untapped image equal to its tag.
        Play.swipe(screen, 140);
        assertTrue(TAPPED.containsValue(Play.image(bubble)));
        Play.swipe(screen, -300);
        assertFalse(TAPPED.containsValue(Play.image(bubble)));
        assertEquals(Play.image(bubble), (int) (Integer) bubble.getTag(R.id.resource));
        bubble = plainBubble();
        bubble.performClick();
        // After the deal the count starts again, so one tap is not enough for a swipe of 300.
        Play.swipe(screen, 300);
        assertTrue(TAPPED.containsValue(Play.image(bubble)));
    }

    @Test
    public void timeUpShowsScoreAndBestKeptAcrossLaunchesAndTheThirdAndNinthGamesShowAnInterstitial() {
        game.pause().stop().destroy();
        // adv is seeded at 2 so this round is the third game, which shows an interstitial.
        Play.prefs().edit().putInt("adv", 2).commit();
        open();
        Play.start(screen);
        int[] ads = Play.adsShown(screen);
        plainBubble().performClick();
        // At 21.2 s time is up and bad2 plays, while the end frame waits 1.5 s more.
        Play.clock(21200);
        assertTrue(Play.<MediaPlayer>get(screen, "bad2").isPlaying());
        assertEquals(View.INVISIBLE, view(R.id.endFrame).getVisibility());
        Play.clock(1500);
        assertEquals(View.VISIBLE, view(R.id.endFrame).getVisibility());
        assertEquals("1", text(R.id.endScoretxt));
        assertEquals("1", text(R.id.textView3));
        assertEquals(1, ads[0]);
        view(R.id.tryagain).performClick();
        assertEquals(Bubblest.class.getName(), Play.next(screen).getComponent().getClassName());
        game.pause().stop().destroy();
        assertEquals(1, Play.prefs().getInt("best", 0));
        // Ending took adv from 2 to 3; piping in END shows it was released when the screen was
        // destroyed.
        assertEquals(3, Play.prefs().getInt("adv", 0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Play.<MediaPlayer>get(screen, "piping")).getState());
        // From 8 the ninth game shows an interstitial and wraps adv to 0; a score of 0 leaves the
        // best at 1.
        Play.prefs().edit().putInt("adv", 8).commit();
        open();
        Play.start(screen);
        ads = Play.adsShown(screen);
        Play.clock(23000);
        assertEquals("0", text(R.id.endScoretxt));
        assertEquals("1", text(R.id.textView3));
        assertEquals(1, ads[0]);
        game.pause().stop().destroy();
        assertEquals(0, Play.prefs().getInt("adv", -1));
        open();
    }

    @Test
    public void tryAgainOpensTheNextGameWithTheChoicesOfThisOne() {
        game.pause().stop().destroy();
        Play.prefs().edit().putInt("adv", 8).commit();
        open();
        view(R.id.checkBox).performClick();
        Play.start(screen);
        Play.clock(23000);
        view(R.id.tryagain).performClick();
        game.pause();
        // The screen opened by try again skips the instructions and already has adv at 0, while
        // this one is only paused.
        Bubblest next = Play.again(Bubblest.class, screen).get();
        assertEquals(View.INVISIBLE, next.findViewById(R.id.insFrame).getVisibility());
        assertEquals(0, (int) Play.get(next, "adv"));
    }

    @Test
    public void backPausesContinueGoesOnFromTheTimeLeftRestartRelaunchesAndExitGoesHome() {
        Play.start(screen);
        Play.clock(5000);
        screen.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.endFrame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.restartLay).getVisibility());
        assertEquals(screen.getText(R.string.Continue), text(R.id.tryagain));
        assertFalse(view(R.id.bt1).isEnabled());
        Play.clock(5000);
        // After 5 s the timer reads 16; five more seconds paused leave it at 16, and one second
        // after Continue it reads 15.
        assertEquals("16", text(R.id.timer));
        view(R.id.tryagain).performClick();
        assertEquals(View.INVISIBLE, view(R.id.endFrame).getVisibility());
        assertTrue(view(R.id.bt1).isEnabled());
        Play.clock(1000);
        assertEquals("15", text(R.id.timer));
        screen.onBackPressed();
        view(R.id.btnres).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Bubblest.class.getName(), Play.next(screen).getComponent().getClassName());
        int[] ads = Play.adsShown(screen);
        view(R.id.exit).performClick();
        assertEquals(Home.class.getName(), Play.next(screen).getComponent().getClassName());
        assertEquals(1, ads[0]);
    }

    @Test
    public void shareSavesTheScreenToMediaStoreAndOpensAChooser() {
        view(R.id.button).performClick();
        Intent chooser = Play.next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The query proves the shared JPEG was written to the content resolver under the content
        // URI.
        try (Cursor saved = screen.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
        }
        // Once MediaStore refuses, share starts no chooser.
        Play.mediaStoreRefuses();
        view(R.id.button).performClick();
        assertNull(Play.next(screen));
    }

    @Test
    public void speakerMutesTheGameAndUnmutesIt() {
        view(R.id.imageButton).performClick();
        assertEquals(R.drawable.speakermute, Play.image(view(R.id.imageButton)));
        Play.start(screen);
        // Muting before the round keeps the music off when it begins; unmuting starts looping
        // music and the clock sound, and muting stops both.
        assertFalse(Play.<MediaPlayer>get(screen, "bckmusic").isPlaying());
        view(R.id.imageButton).performClick();
        assertEquals(R.drawable.speaker, Play.image(view(R.id.imageButton)));
        MediaPlayer music = Play.get(screen, "bckmusic"), clock = Play.get(screen, "clock");
        assertTrue(music.isPlaying() && music.isLooping() && clock.isPlaying());
        view(R.id.imageButton).performClick();
        assertFalse(music.isPlaying() || clock.isPlaying());
        view(R.id.imageButton).performClick();
        // With sound back on, bad2 plays at time up; the last tap mutes again, and the next launch
        // must keep it muted.
        Play.clock(21200);
        assertTrue(Play.<MediaPlayer>get(screen, "bad2").isPlaying());
        view(R.id.imageButton).performClick();
        game.pause().stop().destroy();
        open();
        assertEquals(R.drawable.speakermute, Play.image(view(R.id.imageButton)));
    }

    @Test
    public void leavingAndComingBackKeepsTheBestScoreAndGoesOnFromTheTimeLeft() {
        game.pause().stop().destroy();
        Play.prefs().edit().putInt("best", 4).commit();
        open();
        Play.start(screen);
        Play.clock(5000);
        game.pause().stop();
        // Leaving keeps the seeded best of 4; while stopped, ten clock seconds leave the timer at
        // 16.
        assertEquals(4, Play.prefs().getInt("best", 0));
        Play.clock(10000);
        assertEquals("16", text(R.id.timer));
        game.restart().start().resume();
        Play.clock(1000);
        assertEquals("15", text(R.id.timer));
        assertEquals(View.INVISIBLE, view(R.id.endFrame).getVisibility());
        // 16.5 s runs out the time; after leaving and returning the end frame shows within two
        // seconds, and adv counts the game once.
        Play.clock(16500);
        game.pause().stop();
        game.restart().start().resume();
        Play.clock(2000);
        assertEquals(View.VISIBLE, view(R.id.endFrame).getVisibility());
        assertEquals(1, (int) Play.get(screen, "adv"));
    }

    @Test
    public void leavingWhilePausedStaysPausedAndLeavingAfterContinueGoesOnFromTheTimeLeft() {
        Play.start(screen);
        Play.clock(2000);
        screen.onBackPressed();
        game.pause().stop();
        game.restart().start().resume();
        // Leaving while paused comes back paused: two seconds later the timer still reads 19.
        Play.clock(2000);
        assertEquals("19", text(R.id.timer));
        view(R.id.tryagain).performClick();
        Play.clock(3000);
        game.pause().stop();
        game.restart().start().resume();
        Play.clock(1000);
        // After Continue three seconds bring it to 16; leaving and one second after return it
        // reads 15, so time did not run while away.
        assertEquals("15", text(R.id.timer));
    }
}
