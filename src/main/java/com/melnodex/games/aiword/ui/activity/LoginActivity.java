/*
 * Runs the login screen. The user must tick the policy checkbox before either WeChat login path
 * starts: the in-app path through UserMgr.login, or the QR-code overlay driven by WeChatAuth. Both
 * paths report to one shared LoginListener, which routes the user onward. QR progress and failures
 * also arrive as EventBus events, handled on the main thread, as does a late config load that
 * refreshes the first-login VIP banner. The for_main extra decides whether leaving just finishes
 * the screen or opens MainActivity first, and it is forwarded to the follow-up screens after
 * login.
 */
package com.melnodex.games.aiword.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.WordConfig;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import androidx.core.content.ContextCompat;

import app.model.ConfigLoadEvent;
import app.model.CountHolder;
import app.model.ModelHolder;

import app.net2.NetworkClient;

import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

import app.util.FormatUtils;
import app.util.Prefs;
import app.util.PrivacyLinks;
import app.util.ShareHelper;
import app.util.ToastUtil;
import app.util.WeChatAuth;

public class LoginActivity extends BaseActivity {
    public TextView agreedPolicyText;
    public LinearLayout wechatLoginLayout;
    public CheckBox policyCheckBox;
    public TextView notLoginText;
    public FrameLayout firstLoginVipLayout;
    public ImageView backButton;
    public LinearLayout codeLoginLayout;
    public TextView useWechatScanText;
    public TextView codeLoginTitle;
    public ConstraintLayout wxCodeLoginLayout;
    public ImageView wxCodeImage;
    public LinearLayout codeScannedLayout;

    /**
     * True from onStartLogin until the listener reports failure or success. While it is set, the
     * in-app login button and the clickable not-login text ignore taps.
     */
    public boolean loggingIn = false;
    /**
     * Read from the for_main extra in onCreate. When true, exits only finish this screen, and a
     * fully registered login posts an event instead of starting MainActivity again.
     */
    public boolean fromMain = false;

    /**
     * Starts the screen with for_main set. Launches without this extra default to false and open
     * MainActivity on exit.
     */
    public static void launchForMain(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("for_main", true);
        activity.startActivity(intent);
    }

    /**
     * Makes the whole no_login string a blue link. The click is ignored while loggingIn is true;
     * otherwise it exits the same way as the tv_not_login view set up in onCreate.
     * LinkMovementMethod is what lets the TextView deliver ClickableSpan clicks.
     */
    public final void setupNotLoginText() {
        String text = getString(R.string.no_login);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (loggingIn) return;
                if (fromMain) {
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        notLoginText.setMovementMethod(new LinkMovementMethod());
        notLoginText.setText(spannableString);
    }

    /**
     * Turns the first occurrence of the private_policy and user_policy substrings of agreed_policy
     * into blue links. Each opens the matching PrivacyLinks URL, titled with the corresponding
     * *_policy2 string. Both keys must occur in the text: indexOf returns -1 for a missing key,
     * and setSpan then throws for the negative start.
     */
    public final void setupPolicyText() {
        String text = getString(R.string.agreed_policy);
        String privacy_key = getString(R.string.private_policy);
        String user_key = getString(R.string.user_policy);
        int privacy_index = text.indexOf(privacy_key);
        int user_index = text.indexOf(user_key);

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyLinks.openLink(LoginActivity.this,
                        getString(R.string.private_policy2), PrivacyLinks.getPrivacyUrl());
            }
        }, privacy_index, privacy_index + privacy_key.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff)),
                privacy_index, privacy_index + privacy_key.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // set span of user
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyLinks.openLink(LoginActivity.this,
                        getString(R.string.user_policy2), PrivacyLinks.getUserPolicyUrl());
            }
        }, user_index, user_index + user_key.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff)),
                user_index, user_index + user_key.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreedPolicyText.setMovementMethod(new LinkMovementMethod());
        agreedPolicyText.setText(spannableString);
    }

    /**
     * Prepares the QR-code overlay. Its close icon hides the overlay and detaches WeChatAuth, so
     * later QR callbacks are not handled. The title and hint get the wechat word coloured c_12a0ff
     * through FormatUtils.colorSpan.
     */
    public final void setupWxCodeLogin() {
        // Consume clicks on the overlay so they don't reach the views beneath it
        wxCodeLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.iv_close_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxCodeLoginLayout.setVisibility(View.GONE);
                WeChatAuth.detachAuth();
            }
        });

        String use_wechat_text = getString(R.string.use_wechat_scan);
        String smallText = getString(R.string.wechat);
        int wx_color = ContextCompat.getColor(this, R.color.c_12a0ff);
        CharSequence cs = FormatUtils.colorSpan(getString(R.string.wechat_scan_login), wx_color, smallText);
        codeLoginTitle.setText(cs);
        CharSequence cs2 = FormatUtils.colorSpan(use_wechat_text, wx_color, smallText);
        useWechatScanText.setText(cs2);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Back first closes an open QR overlay and detaches its auth, consuming the press. Otherwise,
     * a screen not opened from main starts MainActivity before finishing, and one opened from main
     * takes the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (wxCodeLoginLayout.getVisibility() == View.VISIBLE) {
            wxCodeLoginLayout.setVisibility(View.GONE);
            WeChatAuth.detachAuth();
            return;
        }
        if (!fromMain) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Config may load after onCreate, so this repeats the banner check. A firstvip of 0 or less
     * hides the banner; a positive value shows it with the day count, e.g. 7 puts 7 into the
     * banner text. Unlike onCreate, this also sets the banner visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigLoadEvent(ConfigLoadEvent event) {
        if (WordConfig.config.firstvip <= 0) {
            firstLoginVipLayout.setVisibility(View.GONE);
        } else {
            firstLoginVipLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_first_login_vip)).setText("首次登录送"
                    + WordConfig.config.firstvip + "天VIP");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        // A missing extra reads as false, the standalone path.
        fromMain = intent.getBooleanExtra("for_main", false);
        agreedPolicyText = findViewById(R.id.tv_agreed_policy);
        wechatLoginLayout = findViewById(R.id.ll_wechat_login);
        policyCheckBox = findViewById(R.id.cb_policy);
        notLoginText = findViewById(R.id.tv_test_hanzi);
        firstLoginVipLayout = findViewById(R.id.fl_first_login_vip);
        codeLoginLayout = findViewById(R.id.ll_wechat_code_login);
        backButton = findViewById(R.id.iv_back);
        wxCodeImage = findViewById(R.id.iv_wx_code);
        // The back arrow is shown only when opened from main, where finishing returns to the
        // caller.
        backButton.setVisibility(fromMain ? View.VISIBLE : View.GONE);

        wxCodeLoginLayout = findViewById(R.id.cl_wx_code_login);
        codeLoginTitle = findViewById(R.id.tv_code_login_title);
        useWechatScanText = findViewById(R.id.tv_use_wechat_scan);
        codeScannedLayout = findViewById(R.id.ll_code_scanned);

        setupPolicyText();
        setupNotLoginText();
        // Tapping view_check_box toggles the checkbox, whose checked state both login buttons
        // require.
        findViewById(R.id.view_check_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyCheckBox.setChecked(!policyCheckBox.isChecked());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets the initial banner from the config loaded at this point; onConfigLoadEvent
        // refreshes it later. A positive value only sets the text and leaves the layout's own
        // visibility unchanged.
        if (WordConfig.config.firstvip <= 0) {
            firstLoginVipLayout.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_first_login_vip)).setText("首次登录送"
                    + WordConfig.config.firstvip + "天VIP");
        }
        // Same exit as the no_login link, but without the loggingIn check.
        findViewById(R.id.tv_not_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromMain) {
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // Shared by the in-app login and the QR-code login, so both paths update loggingIn and
        // route the user the same way.
        UserMgr.LoginListener loginListener = new UserMgr.LoginListener() {

            @Override
            public void onStartLogin() {
                loggingIn = true;
            }

            @Override
            public void onLoginFailed(int error) {
                loggingIn = false;
                // An error code of -1 gets a separate account-state message, and every other code
                // gets a generic retry message. The QR overlay is hidden in either case.
                if (error == -1) {
                    ToastUtil.showShortToast("用户状态异常，请联系客服QQ群：100000000");
                } else {
                    ToastUtil.showShortToast("登陆失败请重试");
                }
                wxCodeLoginLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoginSuccess(User user) {
                loggingIn = false;
                NetworkClient.ensureCacheDir();
                if (user.isreg == 1) {
                    if (TextUtils.isEmpty(user.name)) {
                        Prefs.setLastShowReviewTime(new Date().getTime());
                        Intent intent = new Intent(LoginActivity.this.activity, SettingUserinfoActivity.class);
                        // for_main is passed on so the next screen gets the same exit flag.
                        intent.putExtra("for_main", fromMain);
                        startActivity(intent);
                    } else {
                        if (user.istest == 0) {
                            Prefs.setLastShowReviewTime(new Date().getTime());
                            Intent intent = new Intent(LoginActivity.this.activity, TestThousandActivity.class);
                            intent.putExtra("for_main", fromMain);
                            startActivity(intent);
                        } else {
                            if (fromMain) {
                                EventBus.getDefault().post(new ModelHolder.UserLoginEvent());
                            } else {
                                Intent intent = new Intent(LoginActivity.this.activity, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this.activity, SettingUserinfoActivity.class);
                    intent.putExtra("for_main", fromMain);
                    startActivity(intent);
                    Prefs.setLastShowReviewTime(new Date().getTime());
                }
                finish();
            }
        };

        wechatLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without consent, a tap only shows a toast and bounces the checkbox.
                if (!policyCheckBox.isChecked()) {
                    ToastUtil.showShortToast(R.string.please_agreed_policy);
                    ShareHelper.buildBounceAnimator(policyCheckBox);
                    return;
                }
                // Ignores taps while a login started by either path is still running.
                if (loggingIn) return;
                UserMgr.getIns().login(LoginActivity.this.activity, loginListener);
            }
        });

        codeLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!policyCheckBox.isChecked()) {
                    ToastUtil.showShortToast(R.string.please_agreed_policy);
                    ShareHelper.buildBounceAnimator(policyCheckBox);
                    return;
                }
                // Shows the overlay before WeChatAuth loads the QR into wxCodeImage, and hides any
                // scanned notice left from an earlier attempt. Unlike the in-app button, this path
                // does not check loggingIn.
                wxCodeLoginLayout.setVisibility(View.VISIBLE);
                WeChatAuth.startLogin(wxCodeImage, loginListener);
                codeScannedLayout.setVisibility(View.GONE);
            }
        });
        setupWxCodeLogin();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches WeChatAuth so QR callbacks stop, then drops the EventBus registration made in
        // onStart. That registration lasts until here, so events are still delivered while the
        // screen is stopped.
        WeChatAuth.detachAuth();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeFailed(CountHolder.TicketFailEvent ev) {
        wxCodeLoginLayout.setVisibility(View.GONE);
        ToastUtil.showShortToast("获取二维码失败");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFailed(CountHolder.CountValue value) {
        wxCodeLoginLayout.setVisibility(View.GONE);
        if (value.value == OAuthErrCode.WechatAuth_Err_Cancel.getCode()) {
            ToastUtil.showShortToast("登录取消");
        } else {
            ToastUtil.showShortToast("登录失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQrcodeScanned(CountHolder.ScannedEvent ev) {
        codeScannedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
