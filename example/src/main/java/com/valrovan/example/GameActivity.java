package com.valrovan.example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The example game: does the host's part for the SDK.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
    }
}
