/*
 * Lets a new user pick a birthday from a calendar limited to the last 20 years, defaulting to 3
 * years ago. It saves the birthday through UserMgr together with the name and sex passed in the
 * intent. After a successful save, users whose istest is 1 go to the main screen and all others go
 * to the first test, and this screen finishes itself.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.SimpleCalendarView;

import java.util.Date;

import app.util.DateUtil;
import app.util.ToastUtil;

public class SelectBirthdayActivity extends BaseActivity {
    /**
     * Guards against double taps. It is set before the request and cleared in both callbacks, so a
     * second tap while a save is pending does nothing.
     */
    public boolean submitting = false;
    public String userName;
    /**
     * Read from the "sex" extra, defaulting to 0 when the extra is absent.
     */
    public int userSex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_birthday);
        userName = getIntent().getStringExtra("name");
        userSex = getIntent().getIntExtra("sex", 0);

        SimpleCalendarView calendarView = findViewById(R.id.scv_birtyday);
        calendarView.setStartDate(DateUtil.getYearsAgo(20));
        calendarView.setEndDate(new Date());
        calendarView.setSelectedDate(DateUtil.getYearsAgo(3));

        findViewById(R.id.bt_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitting) {
                    return;
                }
                submitting = true;
                String birthday = DateUtil.formatDate(calendarView.getSelectedDate());
                UserMgr.getIns().updateUserinfo(null, userName, userSex, birthday, new UserMgr.OnActionListener() {
                    @Override
                    public void onActionSuccess(ApiResult result) {
                        submitting = false;
                        if (UserMgr.getIns().getUser().istest == 1) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, TestThousandActivity.class);
                            // Forwards the for_main flag this screen received and marks the test
                            // as the first one.
                            intent.putExtra("for_main", getIntent().getBooleanExtra("for_main", false));
                            intent.putExtra("first_test", true);
                            startActivity(intent);
                        }
                        // Runs on either route, so the birthday screen is removed once the save
                        // succeeds.
                        finish();
                    }

                    @Override
                    public void onActionFailed() {
                        submitting = false;
                        ToastUtil.showShortToast("更新用户信息失败，请重试");
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this step
    }
}
