package com.symezo.app.ledscreen.fragments;

import android.support.v4.app.Fragment;

import com.symezo.app.ledscreen.models.LEDText;
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView;

/**
 * The colour tab of the LED text editor.
 */
public class ColorFragment extends Fragment {
    private LEDText mLEDText;
    private LEDScreenSurfaceView mLEDScreenSurfaceView;

    public void setLEDText(LEDText ledText) {
        this.mLEDText = ledText;
    }

    public void setLEDScreenSurfaceView(LEDScreenSurfaceView ledScreenSurfaceView) {
        this.mLEDScreenSurfaceView = ledScreenSurfaceView;
    }
}
