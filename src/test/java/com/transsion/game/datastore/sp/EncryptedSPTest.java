/*
 * Robolectric tests of EncryptedSP over an ordinary preferences file. Typed values round-trip,
 * while the raw file never holds the plain text. A fresh instance over the same file reads the
 * values back, and clear() within an edit keeps the file usable. Missing keys, values of another
 * type and text that is not Base64 all give the caller's default.
 */
package com.transsion.game.datastore.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import device.AndroidKeyStoreProvider;

import org.conscrypt.Conscrypt;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class EncryptedSPTest {

    /** The platform's providers: the device key store (stand-in) and Conscrypt as "AndroidOpenSSL". */
    @BeforeClass
    public static void registerProviders() {
        // Registered once for the class, so key and cipher lookups by the platform provider names
        // resolve.
        Security.addProvider(new AndroidKeyStoreProvider());
        Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
    }

    @Test
    public void valuesRoundTripEncrypted() {
        Context app = RuntimeEnvironment.getApplication();
        EncryptedSP sp = new EncryptedSP(app, "secure");
        // 5000000000 is past the int range, so the long must come back without truncation.
        assertTrue(sp.edit().putString("s", "secret").putInt("i", 42).putLong("l", 5000000000L)
                .putFloat("f", 1.5f).putBoolean("b", true).commit());

        assertEquals("secret", sp.getString("s", null));
        assertEquals(42, sp.getInt("i", 0));
        assertEquals(5000000000L, sp.getLong("l", 0));
        assertEquals(1.5f, sp.getFloat("f", 0), 0);
        assertTrue(sp.getBoolean("b", false));

        SharedPreferences raw = app.getSharedPreferences("secure", Context.MODE_PRIVATE);
        // Read through plain SharedPreferences, key s holds text that neither equals nor contains
        // the secret.
        assertNotEquals("secret", raw.getString("s", null));
        assertFalse(raw.getString("s", "").contains("secret"));
        // A second instance over the same file unwraps the stored key.
        assertEquals("secret", new EncryptedSP(app, "secure").getString("s", null));

        // clear() keeps the file's key; values put on either side of it are encrypted with it.
        assertTrue(sp.edit().putString("s", "kept").clear().putString("t", "new").commit());
        // As with the platform editor, clear() applies before this edit's puts, so s and t are
        // kept and the earlier i is gone.
        assertEquals("kept", sp.getString("s", null));
        assertEquals("new", new EncryptedSP(app, "secure").getString("t", null));
        assertFalse(raw.getString("t", "").contains("new"));
        assertEquals(0, sp.getInt("i", 0));
    }

    @Test
    public void missingKeysAndOtherTypesGiveTheDefault() {
        EncryptedSP sp = new EncryptedSP(RuntimeEnvironment.getApplication(), "secure2");
        sp.edit().putLong("big", 5000000000L).putString("word", "abc").commit();
        assertNull(sp.getString("none", null));
        assertEquals(7, sp.getInt("none", 7));
        // The long 5000000000 is not returned as an int; the default 7 comes back.
        assertEquals(7, sp.getInt("big", 7));
        assertEquals(2.5f, sp.getFloat("word", 2.5f), 0);
        assertEquals(9L, sp.getLong("word", 9L));

        // Text that is not Base64 at all, such as a plain value, gives the default too.
        RuntimeEnvironment.getApplication().getSharedPreferences("secure2", Context.MODE_PRIVATE)
                .edit().putString("plain", "plain text").commit();
        assertEquals("d", sp.getString("plain", "d"));

        // Putting null removes the key, so contains reports false.
        sp.edit().putString("word", null).commit();
        assertFalse(sp.contains("word"));
    }
}
