package com.zenlavik.fgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Job 3. */
    @Test
    public void touristEntryOpensWebActivityAndFinishes() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        activity.findViewById(R.id.lin_tourist).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_SOURCE_TOURIST, next.getStringExtra(WebActivity.FROM_SOURCE_KEY));
        assertTrue(activity.isFinishing());
    }

    /** Job 5 on the login screen. */
    @Test
    public void doubleBackToastsThenExits() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        activity.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
