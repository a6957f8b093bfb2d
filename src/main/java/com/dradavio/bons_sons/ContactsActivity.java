/*
 * Shows the static contacts layout and does nothing beyond inflating it.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.os.Bundle;

public class ContactsActivity extends Activity {
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
    }
}
