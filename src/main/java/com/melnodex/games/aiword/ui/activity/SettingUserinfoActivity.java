/*
 * Collects a gender and a nickname, has the server check the nickname, and on success opens
 * SelectBirthdayActivity with both values. Tapping one of two layouts sets the gender field and
 * the two display-only checkboxes. The next-step button runs submitUserInfo, which validates
 * locally and then calls checkNickname. That method's async callback either starts the next screen
 * and finishes, or hides the progress view and shows a toast. The back key is swallowed, so a
 * successful check is the only way forward.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.net2.ApiService;
import app.net2.NetworkClient;
import app.util.CjkLengthFilter;
import app.util.JsonParser;
import app.util.ToastUtil;

/**
 * 完善基本信息页面
 */
public class SettingUserinfoActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox maleCheckBox;
    private CheckBox femaleCheckBox;
    private EditText nicknameEdit;
    private Button nextStepButton;
    /**
     * -1 means nothing chosen yet, 0 is male and 1 is female; only onClick changes it, and it is
     * sent on as the "sex" extra.
     */
    private int gender = -1;

    /**
     * These layouts are the tap targets for the gender choice, each holding one of the checkboxes.
     */
    private ConstraintLayout cl_boy;
    private ConstraintLayout cl_girl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_userinfo);

        cl_boy = findViewById(R.id.cl_boy);
        cl_girl = findViewById(R.id.cl_girl);

        maleCheckBox = findViewById(R.id.cb_gender_male);
        femaleCheckBox = findViewById(R.id.cb_gender_female);
        nextStepButton = findViewById(R.id.bt_next_step);
        nicknameEdit = findViewById(R.id.et_nickname);


        cl_boy.setOnClickListener(this);
        cl_girl.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        // The checkboxes ignore direct taps, so their checked state changes only in onClick
        // together with the gender field and cannot disagree with it.
        maleCheckBox.setClickable(false);
        femaleCheckBox.setClickable(false);

        femaleCheckBox.setBackground(null);
        maleCheckBox.setBackground(null);
        // 设置名字的长度限制
        nicknameEdit.setFilters(new InputFilter[] {new CjkLengthFilter(12)});
        // The filter is installed first, so setText runs the prefilled WeChat nickname through the
        // same length limit as typed input.
        if (!TextUtils.isEmpty(UserMgr.WECHAT_NICKNAME)) {
            nicknameEdit.setText(UserMgr.WECHAT_NICKNAME);
        }
    }

    /**
     * super is not called, so the back key does nothing and the user cannot skip this step.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回按钮
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_boy:
                //选择男人
                gender = 0;
                femaleCheckBox.setChecked(false);
                maleCheckBox.setChecked(true);
                break;
            case R.id.cl_girl:
                //选择女人
                gender = 1;
                femaleCheckBox.setChecked(true);
                maleCheckBox.setChecked(false);
                break;
            case R.id.bt_next_step:
                submitUserInfo();
                break;
            default:
                break;
        }
    }

    private void submitUserInfo() {
        // The gender is checked before the nickname, so with both missing only the gender toast
        // appears.
        if (gender == -1) {
            ToastUtil.showShortToast(R.string.please_select_gender);
            return;
        }

        if (TextUtils.isEmpty(nicknameEdit.getText())) {
            ToastUtil.showShortToast(R.string.please_input_nickname);
            return;
        }

        String nickname = nicknameEdit.getText().toString().trim();

        // The trimmed nickname is captured as final because the network callback needs it later
        // for the next screen's intent.
        checkNickname(nickname);
    }

    private void checkNickname(final String nickname) {
        // The progress view stays up on success because the activity finishes; each failure branch
        // below hides it.
        showProgressView();
        Map<String, Object> params = new HashMap<>();
        params.put("name", nickname);
        // Retrofit's enqueue runs the request off the main thread and delivers these callbacks on
        // the Android main thread, so UI calls inside them are allowed.
        NetworkClient.getRetrofit().create(ApiService.class).checkText(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // string() reads and consumes the body once; an IOException here goes to
                        // the catch below.
                        String resText = response.body().string();
                        Log.i("checkNameValidate", resText);
                        ApiResult temp = JsonParser.parseObject(resText, ApiResult.class);
                        // Code 0 accepts the nickname and any other code rejects it; a null parse
                        // result or status throws and falls into the generic failure toast.
                        if (temp.status.code == 0) {
                            Intent it = new Intent(SettingUserinfoActivity.this, SelectBirthdayActivity.class);
                            it.putExtra("name", nickname);
                            it.putExtra("sex", gender);
                            // The for_main flag is passed through unchanged from the intent that
                            // opened this screen, and defaults to false when absent.
                            it.putExtra("for_main", getIntent().getBooleanExtra("for_main", false));
                            startActivity(it);
                            // Finishing removes this back-blocking screen from the stack, so the
                            // next screen cannot return to it.
                            finish();
                        } else {
                            hideProgressView();
                            ToastUtil.showShortToast("昵称不合规！");
                        }
                    } catch (Exception e) {
                        hideProgressView();
                        ToastUtil.showShortToast("检测昵称合法性失败，请重试。");
                    }
                } else {
                    hideProgressView();
                    ToastUtil.showShortToast("检测昵称合法性失败，请重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressView();
                ToastUtil.showShortToast("检测昵称合法性失败，请重试。");
            }
        });
    }
}
