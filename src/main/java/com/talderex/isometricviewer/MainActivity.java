/*
 * Works only as an entry trampoline: it shows its layout, starts WorldsListActivity in SELECTING
 * mode and finishes at once, so going back from the list does not return here.
 */
package com.talderex.isometricviewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intentToLaunch = new Intent(this, WorldsListActivity.class);
        intentToLaunch.putExtra(AndroidLauncher.MODE_EXTRA, WorldUtils.Mode.SELECTING);
        startActivity(intentToLaunch);
        finish();
    }
}
