/*
 * Shows the privacy settings screen, where each of two rows opens the system permission settings
 * through XXPermissions: one for the microphone permission and one for write access to external
 * storage.
 */
package com.melnodex.games.aiword.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.hjq.permissions.XXPermissions;

public class PrivacySettingActivity extends ToolbarActivity {
    public Switch privacySwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_setting);
        setTitle(R.string.privacy_setting);

        // Opens the settings page for the RECORD_AUDIO permission so the user can grant or revoke
        // microphone access.
        findViewById(R.id.cl_storage_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(PrivacySettingActivity.this, new String[]{Manifest.permission.RECORD_AUDIO});
            }
        });

        // Opens the settings page for the WRITE_EXTERNAL_STORAGE permission.
        findViewById(R.id.cl_storage_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(PrivacySettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
    }
}
