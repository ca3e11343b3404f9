/*
 * Base for the mode tests: setUp hosts the app and opens the mode through Play.mode with the
 * subclass's class and Home button id. tearDown pauses, stops and destroys whatever controller
 * game holds last, so a test that reopens must go through open after destroying the old one.
 */
package com.zenderel.jgjgames.bubblest;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper for a game mode: each test opens it from Home's button, as a player does.
 */
abstract class GameTest<T extends Activity> {
    private final Class<T> type;
    private final int button;
    ActivityController<T> game;
    T screen;

    GameTest(Class<T> type, int button) {
        this.type = type;
        this.button = button;
    }

    @Before
    public void setUp() {
        Play.host();
        open();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    void open() {
        game = Play.mode(type, button);
        screen = game.get();
    }

    View view(int id) {
        return screen.findViewById(id);
    }

    String text(int id) {
        return Play.text(screen, id);
    }
}
