// Stand-in for the YouTube player's YouTubeBaseActivity, which is not served for this build. The
// app only extends it, so it is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
