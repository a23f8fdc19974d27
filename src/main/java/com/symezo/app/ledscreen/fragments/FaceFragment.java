package com.symezo.app.ledscreen.fragments;

import android.support.v4.app.Fragment;

/**
 * Created by MainActivity but never shown; nothing calls into it.
 */
public class FaceFragment extends Fragment {
}
