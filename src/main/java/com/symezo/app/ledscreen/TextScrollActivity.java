package com.symezo.app.ledscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Edits the text-scroll settings and opens TextScrollPlayActivity.
 */
public class TextScrollActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_scroll);
    }
}
