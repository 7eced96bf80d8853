package com.prisazo.tracker.caller.name.announcer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisazo.tracker.caller.name.announcer.R;

/**
 * Base of the screens that need the call announcer's permissions: reading contacts, the phone
 * state and the call log.
 */
public class BaseActivity extends AppCompatActivity {
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
    static final int PERMISSION_REQUEST_CODE = 101;

    boolean isFromMain = false;
    /**
     * The screen to open once the permissions are held.
     */
    Intent starterActivity;

    public boolean hasReadContactReadPhoneStateAndCallStatePermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the permissions are already held. Otherwise it asks for them and returns
     * false; the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkAndAskPermission() {
        if (hasReadContactReadPhoneStateAndCallStatePermissions()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * A permission that was denied while the system no longer shows its rationale was denied for
     * good: the prompt will not appear again, so only the app's settings page can grant it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                grantPermissionFromAppInfoDialog();
                return;
            }
        }
    }

    /**
     * Offers this app's page in the system settings, where the denied permissions can be granted.
     */
    public void grantPermissionFromAppInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.permission_denied_message)
                .setPositiveButton("Go To Setting", (dialogInterface, i) ->
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()))))
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
