package com.symezo.app.ledscreen;

import android.os.Bundle;

/**
 * Shows one stored LED text full screen.
 */
public class LEDScreenActivity extends BaseFullScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_screen);
    }
}
