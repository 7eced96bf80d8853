/*
 * Shows the explanation screen under a toolbar titled "Learn More", whose back arrow closes it.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.Utility.Utility;

/**
 * Tells why the app must stay in the recent screens to keep announcing.
 */
public class AlertMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; passing false colours the status bar blue instead of
        // hiding it.
        Utility.HideTitleBarBackground(this, false);
        setContentView(R.layout.activity_alert_message);
        Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setTitle("Learn More");
        setSupportActionBar(toolBar);
        // getSupportActionBar is non-null only because setSupportActionBar ran first; the up arrow
        // it turns on arrives below as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes the screen; every item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
