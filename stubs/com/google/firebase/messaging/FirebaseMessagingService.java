// Stand-in for Firebase's FirebaseMessagingService: the push service is not rebuilt here (and no
// served version fits), so this is a plain Service that no push message ever reaches.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service; it offers no binding.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
