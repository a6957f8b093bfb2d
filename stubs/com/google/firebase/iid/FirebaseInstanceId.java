// Stand-in for Firebase's FirebaseInstanceId: the push service that issues tokens is not rebuilt
// here, so the token is made locally.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * This install's instance id. Its token is a random UUID string made once per process, which
 * stands for the registration token the push service would issue.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** The same token, handed out as the completed task that the Mixpanel library asks for. */
    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(() -> token);
    }
}
