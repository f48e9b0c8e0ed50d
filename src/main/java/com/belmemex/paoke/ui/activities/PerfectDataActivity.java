/*
 * Inflates the view_register_successfully layout as its whole content and adds no behaviour of its
 * own.
 */
package com.belmemex.paoke.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belmemex.paoke.R;

public class PerfectDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_register_successfully);
    }


}
