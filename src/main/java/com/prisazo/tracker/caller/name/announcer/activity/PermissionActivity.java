/*
 * Shows the permission screen, reading isFromMain from the launching intent and logging it. Its
 * button asks for the permissions and opens MainActivity when they are granted. Whenever the
 * screen resumes with all three permissions granted, it opens MainActivity and finishes itself.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.Utility.Utility;

public class PermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.HideTitleBarBackground(this,false);
        setContentView(R.layout.activity_permission);
        TextView toolBarTitle=findViewById(R.id.toolBarTitle);
        toolBarTitle.setText("Permission Required");
        if(getIntent()!=null)
        isFromMain = getIntent().getBooleanExtra("isFromMain", false);

        Utility.logCatMsg("isFromMain " + isFromMain);
        // MainActivity is always the return target here, whatever isFromMain says.
        starterActivity = new Intent(this, MainActivity.class);

        findViewById(R.id.btnPermission).setOnClickListener(view -> {
           if(checkAndAskPermission())
               startActivity(starterActivity);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check also catches a return from the system permission dialog or app settings.
        if (hasReadContactReadPhoneStateAndCallStatePermissions()){
            startActivity(starterActivity);
            finish();
        }
    }
}
