/*
 * Checks what holds right after launch: MainApplication.context is the running application, the
 * bundled site version 1.0.10 is stored, and both login entries are visible.
 */
package com.zenlavik.fgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenlavik.fgw.web.VersionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startStoresBundledVersionAndShowsBothEntries() {
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.context);
        // Stored before any WebActivity runs, which is why OfflineSiteTest can compare against
        // 1.0.10.
        assertEquals("1.0.10", VersionStore.getInstance().get());

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(R.id.lin_weixin).isShown());
        assertTrue(activity.findViewById(R.id.lin_tourist).isShown());
    }
}
