/*
 * Settings screen where the user picks a time limit, opens the policy pages, privacy settings and
 * feedback, clears cached data, and logs out or deletes the account. The time-limit radio buttons
 * map to codes 0 to 3 stored in Prefs, and each change reschedules the app's lock screen. Cache
 * clearing runs on a background executor and reports back on the UI thread. Ten taps on the
 * header, each less than two seconds after the last, open a dialog that shows and copies the
 * device ID. The footer shows a registration line whose highlighted part opens a web page.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;

import app.ui2.CountdownDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.net2.NetworkClient;

import app.path.PathUtils;

import app.storage.StoragePaths;

import app.util.FileUtil;
import app.util.Prefs;
import app.util.PrivacyLinks;
import app.util.TaskExecutor;
import app.util.ToastUtil;

public class SettingActivity extends ToolbarActivity {
    public RadioGroup timeLimitGroup;

    /**
     * Counts taps on the header. The header's click listener increments it, and it is zeroed
     * either by the tenth tap or by resetHandler after two seconds pass with no tap.
     */
    public int tapCount = 0;

    // resets the tap counter once the taps on the header stop
    public Handler resetHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The handler is bound to the main looper, so this runs on the same thread as the
            // click listener that increments the counter.
            tapCount = 0;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting);

        timeLimitGroup = findViewById(R.id.rg_time_limit);
        // Stored codes 0, 1, 2 and 3 select the unlimited, 20-, 40- and 60-minute buttons; any
        // other value leaves no button checked.
        int limit = Prefs.getTimeLimit();
        switch (limit) {
            case 0:
                timeLimitGroup.check(R.id.rb_infinite);
                break;
            case 1:
                timeLimitGroup.check(R.id.rb_twenty_mins);
                break;
            case 2:
                timeLimitGroup.check(R.id.rb_forty_mins);
                break;
            case 3:
                timeLimitGroup.check(R.id.rb_sixty_mins);
                break;
        }
        // The listener is attached after the initial check, so restoring the saved choice neither
        // rewrites the preference nor reschedules the lock screen.
        timeLimitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_infinite:
                        Prefs.setTimeLimit(0);
                        break;
                    case R.id.rb_twenty_mins:
                        Prefs.setTimeLimit(1);
                        break;
                    case R.id.rb_forty_mins:
                        Prefs.setTimeLimit(2);
                        break;
                    case R.id.rb_sixty_mins:
                        Prefs.setTimeLimit(3);
                        break;
                }
                // Called on every change after the new code is stored, so scheduleLockScreen sees
                // the latest value.
                App.getInstance().scheduleLockScreen();
            }
        });
        findViewById(R.id.menu_private_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each policy entry passes its own localized title and its URL from PrivacyLinks
                // to the same opener.
                PrivacyLinks.openLink(SettingActivity.this,
                        getString(R.string.private_policy2),
                        PrivacyLinks.getPrivacyUrl());
            }
        });
        findViewById(R.id.menu_user_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyLinks.openLink(SettingActivity.this,
                        getString(R.string.user_policy2),
                        PrivacyLinks.getUserPolicyUrl());
            }
        });

        findViewById(R.id.menu_children_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyLinks.openLink(SettingActivity.this,
                        getString(R.string.children_policy),
                        PrivacyLinks.getChildPrivacyUrl());
            }
        });
        findViewById(R.id.menu_privacy_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PrivacySettingActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.rl_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.menu_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button starts clearing.
                new CountdownDialog.Builder(activity)
                        .setShowClose(true)
                        .setTitle(R.string.tips)
                        .setMessage("确定要清除缓存吗？")
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The work runs on TaskExecutor's executor, off the UI thread,
                                // because Glide's clearDiskCache must not be called on the main
                                // thread and deleting directories touches the disk.
                                TaskExecutor.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The steps run in order inside one try block. If any
                                            // step throws, the remaining deletions and the success
                                            // toast are skipped and no message is shown.
                                            App.getComponent().clearCache();
                                            com.bumptech.glide.Glide.get(activity).clearDiskCache();
                                            NetworkClient.ensureCacheDir();
                                            // Collects the HTTP cache directory and its HTTP_CACHE
                                            // child, then passes each to FileUtil.delete.
                                            List<File> dirs = new ArrayList<>();
                                            dirs.add(new File(StoragePaths.getDir(StoragePaths.DIR_HTTPCACHE)));
                                            dirs.add(new File(
                                                    PathUtils.join(
                                                            new String[]{StoragePaths.getDir(StoragePaths.DIR_HTTPCACHE), "HTTP_CACHE"}))
                                            );
                                            for (int i = 0; i < dirs.size(); i++) {
                                                FileUtil.delete(dirs.get(i));
                                            }
                                            // Switches back to the UI thread to show the toast.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showShortToast("清除缓存成功。");
                                                }
                                            });
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        })
                        .create()
                        .show();
            }
        });

        // ten quick taps on the header show the device ID
        findViewById(R.id.cl_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: nine taps a second apart raise the count to 9. A 2.5-second pause then
                // lets the delayed message zero it, so the next tap counts as 1 again.
                tapCount++;
                if (tapCount >= 10) {
                    tapCount = 0;
                    showDeviceId();
                }
                // Each tap cancels the pending reset and posts a new one 2000 ms ahead, so the
                // count survives only while taps keep coming less than two seconds apart.
                resetHandler.removeCallbacksAndMessages(null);
                resetHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });

        View logOff = findViewById(R.id.menu_log_off);
        // The log-off entry is hidden when no user is logged in at creation; this activity does
        // not recheck visibility later.
        if (UserMgr.getIns().getUser() == null) {
            logOff.setVisibility(View.GONE);
        } else {
            logOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMgr.getIns().getUser();
                    new CountdownDialog.Builder(SettingActivity.this)
                            .setTitle("提示")
                            .setMessage("用户注销后，您的个人信息包括作品信息、识字记录、VIP等信息均会被删除，且不可恢复，确认注销吗？")
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UserMgr.getIns().unregUser();
                                    finish();
                                }
                            })
                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        }

        // Follows the same rule as log-off: hidden without a user, and confirming through the
        // OK-labelled negative button calls logoutUser and finishes.
        View logOut = findViewById(R.id.menu_log_out);
        if (UserMgr.getIns().getUser() == null) {
            logOut.setVisibility(View.GONE);
        } else {
            logOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CountdownDialog.Builder(SettingActivity.this)
                            .setMessage("确定退出该账号吗？")
                            .setTitle(R.string.hint)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UserMgr.getIns().logoutUser();
                                    finish();
                                }
                            })
                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        }

        TextView icpView = findViewById(R.id.tv_icp);
        // Inserts the registration text into the app_icp format. The same literal is then searched
        // for, so the color and click spans cover exactly that part.
        String icp = String.format(getString(R.string.app_icp), "京ICP备0000000000号-00A");
        SpannableString icpSpan = new SpannableString(icp);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.book_tab_selected));
        // The formatted string must contain the text, because otherwise indexOf returns -1 and
        // setSpan rejects a negative start.
        int index = icp.indexOf("京ICP备0000000000号-00A");
        icpSpan.setSpan(colorSpan, index, index + "京ICP备0000000000号-00A".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        icpSpan.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Uri uri = Uri.parse("https://beian.miit.gov.cn/");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // NEW_TASK and CLEAR_TASK start the viewer in its own task and
                                // clear any existing task for it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        },
                index, index + "京ICP备0000000000号-00A".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        icpView.setText(icpSpan);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the span is drawn but
        // does not respond.
        icpView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows App.ANDROID_ID in a dialog built with setCancelable(false), so its two buttons are the
     * intended way to close it. The copy button puts the ID on the clipboard as both label and
     * text.
     */
    public final void showDeviceId() {
        new CountdownDialog.Builder(SettingActivity.this)
                .setTitle("设备ID")
                .setMessage(App.ANDROID_ID)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 获取系统剪切板
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            // 创建剪贴对象
                            ClipData clip = ClipData.newPlainText(App.ANDROID_ID, App.ANDROID_ID);
                            // 加入剪切板
                            clipboard.setPrimaryClip(clip);
                        }
                        // The toast is shown even when the clipboard service is unavailable and
                        // nothing was copied.
                        ToastUtil.showShortToast("已复制设备ID到剪切板");
                    }
                })
                .setCancelable(false)
                .create().show();
    }
}
