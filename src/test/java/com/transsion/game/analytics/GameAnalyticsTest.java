/*
 * Robolectric tests of GameAnalytics setup and tracking. A tracked custom event must land in the
 * event store with the app key, session and both parameters. InitTask must read the app key and
 * channel from the test app, and a context whose assets lack game_sdk_config.json must make it
 * throw "appKey is empty!".
 */
package com.transsion.game.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.transsion.athena.data.EventQueryResult;
import com.transsion.athena.data.store.EventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {

    @Test
    public void trackedEventReachesTheEventStore() throws Exception {
        GameAnalytics.init(new GameAnalytics.Builder(RuntimeEnvironment.getApplication()));
        // Polls until appKey is non-null, at most 100 times at 20 ms apart, so roughly two
        // seconds, before tracking.
        for (int i = 0; i < 100 && GameAnalytics.getInstance().appKey == null; i++) {
            Thread.sleep(20);
        }
        GameAnalytics.tracker("act", "p1", "p2");

        // Spans every time from 0 to Long.MAX_VALUE with status 0 and limit 10; exactly one event
        // is expected.
        EventQueryResult result = new EventStore().queryEvents(0, Long.MAX_VALUE, "3622", 10, 0);
        assertEquals(1, result.events.size());
        assertEquals("game_custom", result.events.get(0).name);
        Bundle data = result.events.get(0).data;
        assertEquals("online_app_key", data.getString("appkey"));
        assertEquals(GameAnalytics.getInstance().sessionId, data.getString("session"));
        assertEquals("act", data.getString("action"));
        assertEquals("p1", data.getString("param1"));
        assertEquals("p2", data.getString("param2"));
    }

    @Test
    public void initTaskReadsTheTestKeyAndTheChannel() {
        GameAnalytics.Builder builder = new GameAnalytics.Builder(RuntimeEnvironment.getApplication()).setTest(true);
        GameAnalytics.init(builder);
        // Calling run directly executes the task on the test thread, so its results are in place
        // for the next assertions.
        new InitTask(GameAnalytics.getInstance(), builder).run();
        assertEquals("test_app_key", GameAnalytics.getInstance().appKey);
        assertEquals("demo_channel", GameAnalytics.getInstance().channel);

        // Without meta-data in the manifest the channel stays null and the key is still read.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        // Running the task again after the meta-data is cleared shows the key comes from elsewhere
        // than the manifest.
        GameAnalytics.init(builder);
        new InitTask(GameAnalytics.getInstance(), builder).run();
        assertEquals("test_app_key", GameAnalytics.getInstance().appKey);
        assertNull(GameAnalytics.getInstance().channel);
    }

    @Test
    public void initTaskWithoutAConfigEndsInEmptyAppKey() {
        // The framework's assets hold no game_sdk_config.json.
        GameAnalytics.Builder builder = new GameAnalytics.Builder(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                // Returning the framework's assets hides the app's own assets from the builder.
                return Resources.getSystem().getAssets();
            }
        });
        GameAnalytics.init(builder);
        try {
            // run must throw; reaching fail() means it returned normally.
            new InitTask(GameAnalytics.getInstance(), builder).run();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("appKey is empty!", e.getMessage());
        }
    }
}
