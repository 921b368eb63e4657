/*
 * Tests how HostEnv picks its host: a known name in the debug system property wins, else the env
 * passed to GameCoreInitializer, else release. The host is cached in a static field, so each case
 * clears it before the next lookup.
 */
package com.transsion.gamecore.httprequest;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.transsion.gamecore.GameCoreInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HostEnvTest {
    private static final String PROPERTY = "debugcom.transsion.gamead.host";

    @Before
    public void clearCachedHost() {
        // Without this, getHost would return the host cached by an earlier test.
        ReflectionHelpers.setStaticField(HostEnv.class, "cachedHost", null);
    }

    private String hostWith(String property, String env) {
        ShadowSystemProperties.override(PROPERTY, property);
        GameCoreInitializer.init(RuntimeEnvironment.getApplication(), env);
        return HostEnv.getHost();
    }

    @Test
    public void propertyWinsOverEnvWhichWinsOverRelease() {
        assertEquals("https://test-api.backend.example", hostWith("test", "debug"));
        clearCachedHost();
        assertEquals("https://debug-api.backend.example", hostWith(null, "debug"));
        clearCachedHost();
        assertEquals("https://api.backend.example", hostWith(null, null));
    }

    @Test
    public void unknownNameFallsThroughAndTheHostIsKept() {
        // "Test" with a capital is not matched, so the env "debug" decides.
        assertEquals("https://debug-api.backend.example", hostWith("Test", "debug"));
        // With no cache reset, the host from the line above comes back whatever the new property
        // and env are.
        assertEquals("https://debug-api.backend.example", hostWith("release", "test"));
    }
}
