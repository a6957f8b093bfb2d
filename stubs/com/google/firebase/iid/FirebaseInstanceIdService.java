// Stand-in for Firebase's FirebaseInstanceIdService: the push service is not rebuilt here and no
// served version has this class, so this is a plain Service with the token-refresh hook.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's token watcher; it offers no binding.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when this install's token changes. Nothing here changes it, so only a caller (a
     * test, say) that wants the refresh behaviour calls it.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
