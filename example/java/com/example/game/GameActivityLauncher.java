package com.example.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Builds GameActivity under Robolectric, drives the main looper until both ads have closed (30 s at most) and prints
 * the callbacks in order. Run it with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityLauncher {

    /** The reward video has closed, and the interstitial has answered with its ad log's result. */
    private static boolean bothClosed(GameActivity activity) {
        return activity.events.stream().anyMatch(e -> e.startsWith("reward video closed"))
                && activity.events.stream().filter(e -> e.startsWith("interstitial callback")).count() == 1;
    }

    @Test
    public void run() throws InterruptedException {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // The deadline is 30 s of wall-clock time. The loop also stops as soon as both ads have
        // closed.
        long end = System.currentTimeMillis() + 30000;
        while (!bothClosed(activity) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The sleep gives other threads time to post work before the next looper pass.
            Thread.sleep(10);
        }
        System.out.println("---- GameActivity callbacks ----");
        activity.events.forEach(System.out::println);
        // The activity is torn down before asserting, so its lifecycle ends even when the
        // assertion fails.
        controller.pause().stop().destroy();
        assertTrue("both ads should have closed", bothClosed(activity));
    }
}
