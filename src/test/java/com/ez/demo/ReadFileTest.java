/*
 * Checks ReadFile's static helpers that the game's scripts call: the expansion-file path, built
 * from external storage, the package and version code; whether a bundled asset is listed and
 * matches a digest; and loading an asset as text or bytes. Each test first sets up a fresh
 * UnityMainActivity.
 */
package com.ez.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.unity3d.player.UnityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The static calls of the game's scripts, once the activity has started. */
@RunWith(RobolectricTestRunner.class)
public class ReadFileTest {

    /**
     * Expected lowercase hex digest of bundle/version.txt. The uppercase copy is refused below, so
     * the match is case-sensitive.
     */
    private static final String MD5 = "8c9ae319a1176c69045a8c65a77a6963";

    @Before
    public void launch() {
        Robolectric.buildActivity(UnityMainActivity.class).setup();
    }

    @Test
    public void obbPathHasThePackageAndVersionCode() {
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Android/obb/com.briberix.game.cftp/main.28.com.briberix.game.cftp.obb",
                ReadFile.getObbFileFullPath());
    }

    @Test
    public void fileExistsOnlyWhenListedAndItsMd5Matches() {
        assertTrue(ReadFile.IsFileExistInApk("bundle", "version.txt"));
        assertFalse(ReadFile.IsFileExistInApk("bundle", "missing.txt"));
        assertTrue(ReadFile.IsFileExistInApk("bundle", "version.txt", "bundle/version.txt", MD5));
        assertFalse(ReadFile.IsFileExistInApk("bundle", "version.txt", "bundle/version.txt", MD5.toUpperCase()));
        // The four-argument form also needs the digest's path to exist and the name to be listed
        // in the folder. If either is missing the answer is false, even with the right digest.
        assertFalse(ReadFile.IsFileExistInApk("bundle", "version.txt", "bundle/missing.txt", MD5));
        assertFalse(ReadFile.IsFileExistInApk("bundle", "missing.txt", "bundle/version.txt", MD5));
    }

    @Test
    public void loadsAnAssetAndNullForAMissingOne() {
        // Text comes back as UTF-8 with its trailing newline kept. A missing asset gives null from
        // both loaders rather than an exception.
        assertEquals("1.0.28\n", ReadFile.LoadResourcesStringFromApk("bundle/version.txt"));
        assertArrayEquals("1.0.28\n".getBytes(StandardCharsets.UTF_8), ReadFile.LoadResourcesByteFromApk("bundle/version.txt"));
        assertNull(ReadFile.LoadResourcesStringFromApk("bundle/missing.txt"));
        assertNull(ReadFile.LoadResourcesByteFromApk("bundle/missing.txt"));
    }
}
