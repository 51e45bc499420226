/*
 * Shows the splash layout, then after 1500 ms on the main looper starts MainActivity with a fade
 * and finishes. Finishing means Back from MainActivity does not return to the splash screen.
 */
package com.velvinex.kinohubster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash экран
 */
public class SplashActivity extends AppCompatActivity {

    private static final int DELAY = 1500; // 1.5 секунды

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Показываем splash
        setContentView(R.layout.activity_splash);

        // Posted to the main looper, so the transition runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }, DELAY);
    }

}
