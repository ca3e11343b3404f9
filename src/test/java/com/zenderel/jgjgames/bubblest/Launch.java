/*
 * Runs the app end to end under Robolectric with native graphics, from the launcher intent onward.
 * It opens the launcher screen, steps time until that screen starts another activity, and opens
 * that one. Each screen opened, and each state after a click that opens nothing new, is drawn to a
 * PNG numbered by shots. Time moves through run, which sleeps real time and idles the main looper
 * by the same amount, so both worker threads and posted tasks advance.
 */
package com.zenderel.jgjgames.bubblest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric, its host. It starts the manifest's launcher activity,
 * lets the clock run until that activity opens the next screen, starts that screen, and saves a
 * PNG of each screen under target/. Optional -Dclicks=id,id,... clicks those views in turn, one
 * every six seconds of play, as a player would. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Counts saved screenshots so file names stay in order within one run.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        Play.host();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(launcher);
        Intent next;
        // Polls every 100 ms; Splash starts Home after 2000 ms, so this takes about twenty rounds.
        while ((next = shadowOf(screen).getNextStartedActivity()) == null)
            run(100);
        screen = open(next);
        String clicks = System.getProperty("clicks", "");
        for (String id : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            // Ids are given by name and resolved through Resources.getIdentifier, which returns 0
            // for a name it does not know.
            View view = screen.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
            // As for a player, a view that is hidden or disabled takes no click.
            boolean live = view.isShown() && view.isEnabled();
            System.out.println("click " + id + (live ? "" : " (not taken)"));
            if (live)
                view.performClick();
            run(6000);
            // A started activity replaces the current screen; otherwise the same screen is saved
            // again to record the click's effect.
            next = shadowOf(screen).getNextStartedActivity();
            if (next != null)
                screen = open(next);
            else
                save(screen);
        }
    }

    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, and the screen is built with that same
        // intent.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        save(screen);
        return screen;
    }

    /** Lets real time pass for the game's worker threads and the same time on the looper clock. */
    private void run(long millis) throws InterruptedException {
        // Steps in 100 ms slices, so a value not a multiple of 100 rounds up: run(150) runs two
        // slices, 200 ms.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen" + (++shots) + "-" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shots + ": " + screen.getClass().getSimpleName() + " -> " + file);
    }
}
