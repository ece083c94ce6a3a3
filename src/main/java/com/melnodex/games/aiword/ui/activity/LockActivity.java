/*
 * Full-screen rest lock that the user clears by answering a VerifyView question. A correct answer
 * closes the screen and asks App to schedule the next lock. Back offers to quit the app by killing
 * the process. The stored lock flag is cleared on creation.
 */
package com.melnodex.games.aiword.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.view.VerifyView;

import app.util.Prefs;
import app.ui2.CountdownDialog;

public class LockActivity extends Activity implements VerifyView.OptionClickListener {

    public PopupWindow m_popupWindow;
    public VerifyView verifyView = null;

    public boolean unlocked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The stored lock flag is cleared as soon as the lock screen opens.
        Prefs.setLock(false);

        setContentView(R.layout.activity_lock);

        verifyView = findViewById(R.id.verifyView);
        verifyView.setOnOptionClickedListener(this);
        verifyView.setTitle(R.string.have_rest);
    }

    @Override
    public void onBackPressed() {
        new CountdownDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否要退出AI中文识字？")
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlocked = true;
                        // Ends the whole app process, not just this activity.
                        Process.killProcess(Process.myPid());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onAnswered(boolean correct) {
        // A wrong answer does nothing, so the lock stays until a correct one.
        if (correct) {
            finish();
            unlocked = true;
            // Asks App to schedule the next lock only after a correct answer.
            App.getInstance().scheduleLockScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
