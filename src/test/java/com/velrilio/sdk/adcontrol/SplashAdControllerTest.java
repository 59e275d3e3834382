/*
 * Checks SplashAdController for placement "splash", which the server maps to one "Stub" strategy
 * with placement stub-sp. The tests cover four cases: loading straight into a container, loading
 * first and showing later, filling a bottom bar from the app title and description when no
 * container is given, and showing before the ad is ready. Each test builds its controller with the
 * shared recorder and waits on the recorder's events. findText is how tests locate the views the
 * splash creates.
 */
package com.velrilio.sdk.adcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.stub.StubSplashAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashAdControllerTest extends TestSupport {

    private FrameLayout container;

    @Before
    public void setUpServer() throws Exception {
        // The container is set as the activity's content, so whatever is shown in it is attached
        // to the window.
        container = new FrameLayout(activity);
        activity.setContentView(container);
        startServer("{splash: {strategies: [{name: Stub, channel_id: 30, placement_id: stub-sp}]}}");
    }

    private SplashAdController controller(WMSplashAdRequest request) {
        return new SplashAdController(activity, request, recorder);
    }

    /**
     * Depth-first search in pre-order that returns the first TextView whose text equals text
     * exactly, or null when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // ViewGroups, so the casts only run on groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void splashLoadsShowsInTheContainerAndCloses() throws Exception {
        controller(new WMSplashAdRequest("splash", "user-1", null)).loadAd(container);
        waitUntil(() -> recorder.has("shown"));
        // Clicking the splash's text view should record the click; if findText finds nothing, the
        // call throws and the test fails.
        findText(container, "splash stub-sp").performClick();
        // Moves the main looper's clock forward by StubSplashAdapter.SHOW_TIME milliseconds and
        // runs the tasks that fall due, which is what the expected closed:stub-sp event depends
        // on.
        ShadowLooper.idleMainLooper(StubSplashAdapter.SHOW_TIME, TimeUnit.MILLISECONDS);

        // The exact list pins the order: loaded, shown, click, closed, each tagged with the
        // network placement.
        assertEquals(Arrays.asList("loaded", "shown:stub-sp", "click:stub-sp", "closed:stub-sp"), recorder.events);
    }

    @Test
    public void loadAdOnlyThenShow() throws Exception {
        SplashAdController controller = controller(new WMSplashAdRequest("splash", "user-1", null));
        // loadAdOnly loads without showing, so "loaded" must be the only event until show is
        // called.
        controller.loadAdOnly();
        waitUntil(() -> recorder.has("loaded"));
        assertTrue(controller.isReady());
        assertEquals(Arrays.asList("loaded"), recorder.events);

        controller.show(container);
        waitUntil(() -> recorder.has("shown"));
        assertNotNull(findText(container, "splash stub-sp"));
    }

    @Test
    public void appTitleAndDescriptionFillTheBottomBar() throws Exception {
        WMSplashAdRequest request = new WMSplashAdRequest("splash", "user-1", null);
        request.setAppTitle("Belnenor Quest");
        request.setAppDesc("A quest game");
        // With a null container the splash is shown in the activity window, so the searches below
        // start at the decor view.
        controller(request).loadAd(null);
        waitUntil(() -> recorder.has("shown"));

        View decor = activity.getWindow().getDecorView();
        TextView title = findText(decor, "Belnenor Quest");
        // The title's third ancestor is taken as the bottom bar, which ties this test to how
        // deeply that layout nests.
        ViewGroup bottomBar = (ViewGroup) title.getParent().getParent().getParent();
        assertNotNull(findText(bottomBar, "A quest game"));
        // The splash's own text must not sit directly in the bottom bar.
        assertTrue(findText(decor, "splash stub-sp").getParent() != bottomBar);
    }

    @Test
    public void showBeforeReadyReportsNotReady() throws Exception {
        SplashAdController controller = controller(new WMSplashAdRequest("splash", "user-1", null));
        controller.loadAdOnly();
        // show runs right after loadAdOnly without waiting for "loaded", so the first event must
        // be a load failure with ERROR_AD_NOT_READY.
        controller.show(container);
        waitUntil(() -> recorder.has("loadFail"));

        assertEquals("loadFail:ERROR_AD_NOT_READY", recorder.events.get(0));
    }
}
