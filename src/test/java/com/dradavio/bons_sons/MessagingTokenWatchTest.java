/*
 * Checks the messaging token path in two steps. First, the token service's refresh callback saves
 * the current FirebaseInstanceId token under messaging_token and registers a device with no user.
 * Second, once user_id 7 is saved, a SplashActivity launch posts the same token again, so the
 * server's device record gains that user.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradavio.bons_sons.Utils.MessagingTokenWatch;
import com.dradavio.bons_sons.Utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A refreshed messaging token is stored and posted, and every launch posts it with the saved user. */
public class MessagingTokenWatchTest extends AppTest {

    @Test
    public void refreshedTokenIsStoredAndPostedThenTheLaunchPostsItWithTheUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String token = FirebaseInstanceId.getInstance().getToken();

        Robolectric.setupService(MessagingTokenWatch.class).onTokenRefresh();
        assertEquals(token, Utils.getPreference(app, "messaging_token"));
        assertTrue(server.device(token).isNull("user_id"));

        Utils.changePreferences(app, "user_id", "7");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The launch posts asynchronously, so the test polls until user_id is no longer null.
        waitFor(() -> !server.device(token).isNull("user_id"));
        assertEquals(7L, server.device(token).getLong("user_id"));
    }
}
