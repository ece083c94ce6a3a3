package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;

/**
 * The result of the placement test: how many characters the child knows and the share of
 * children they beat (the server's rank). After a test taken outside the main screen (for_main
 * false) the child goes on to it; opened from the main screen it just closes. The test can be
 * taken again from here.
 */
public class TestThousandResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_thousand_result);
        User user = UserMgr.getIns().getUser();
        ((TextView) findViewById(R.id.tv_known_hanzi_count)).setText(String.valueOf(user.know.size()));
        ((TextView) findViewById(R.id.tv_known_count_exceed)).setText(
                String.format("超过了%d%%的小朋友", Math.round(user.rank)));
        findViewById(R.id.bt_next_step).setOnClickListener(v -> {
            if (!getIntent().getBooleanExtra("for_main", true))
                startActivity(new Intent(activity, MainActivity.class));
            finish();
        });
        findViewById(R.id.ll_test).setOnClickListener(v -> {
            Intent intent = new Intent(activity, TestThousandActivity.class);
            intent.putExtra("for_main", getIntent().getBooleanExtra("for_main", true));
            startActivity(intent);
            finish();
        });
    }
}
