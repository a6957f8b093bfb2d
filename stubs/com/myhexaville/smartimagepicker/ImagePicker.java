// Stand-in for the smart image picker library's ImagePicker, which is not served for this build.
// It picks through the system's content chooser and hands the picked image's Uri back.
package com.myhexaville.smartimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Asks the system for an image (ACTION_GET_CONTENT, image/*) and passes the chosen Uri to the
 * listener. The host forwards its onActivityResult and onRequestPermissionsResult here. Results go
 * through the fragment when one is given, else through the activity.
 */
public class ImagePicker {

    /** Request code of the picking intent. */
    public static final int PICK_IMAGE_REQUEST = 0x1f0a;

    /**
     * Receives the Uri of the picked image.
     */
    public interface OnImagePickedListener {
        void onImagePicked(Uri imageUri);
    }

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Starts the picking intent for a result. Reading a picked content Uri needs no permission,
     * so none is requested; includeCamera is accepted but the system chooser decides which
     * sources (a camera app among them) it offers.
     */
    public void choosePicture(boolean includeCamera) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } else {
            activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
    }

    /**
     * Hands data.getData() to the listener when the result is this picker's and RESULT_OK with
     * a Uri; anything else is ignored. Note the order: resultCode first.
     */
    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            listener.onImagePicked(data.getData());
        }
    }

    /**
     * This picker requests no permission (see choosePicture), so no result here is its own and
     * nothing is done.
     */
    public void handlePermission(int requestCode, int[] grantResults) {
    }
}
