/*
 * Collects feedback text and a contact detail and sends them to a logging endpoint. Submit goes
 * through invokeSubmit to submitFeedback, which rejects empty content and wraps content, contact
 * and app and device details in a JSON string. That string goes to postFeedback, which sends it
 * asynchronously and only logs the outcome. The success toast and closing of the screen therefore
 * happen before any reply arrives.
 */
package com.melnodex.games.aiword.ui.activity;

import app.net2.Hosts;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.util.FormatUtils;
import app.util.ToastUtil;

public class FeedbackActivity extends ToolbarActivity {

    /**
     * 内容输入框
     */
    public EditText contentInput = null;
    /**
     * 联系方式输入框
     */
    public EditText contactInput = null;

    public TextView versionText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_feedback);
        setTitle(R.string.user_feedback);
        contentInput = findViewById(R.id.et_fb_content);
        contactInput = findViewById(R.id.et_fb_contact);
        versionText = findViewById(R.id.tv_app_version);

        contentInput.requestFocus();

        findViewById(R.id.tv_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSubmit(FeedbackActivity.this);
            }
        });
        versionText.setText(String.format("APP版本号:%s", App.VERSION_CODE));
    }

    public static void invokeSubmit(FeedbackActivity activity) {
        activity.submitFeedback();
    }

    public void postFeedback(String feedback) {
        // A new client is built for each submission.
        OkHttpClient httpClient = new OkHttpClient();
        // The same fields travel both as a form body and in the query string; only the form body
        // carries the empty extra field.
        FormBody formBody = new FormBody.Builder()
                .add("appid", "226")
                .add("pl", "ar")
                .add("ver", App.VERSION_CODE)
                .add("uid", App.ANDROID_ID)
                .add("act", "fb")
                .add("data", feedback)
                .add("extra", "")
                .build();
        StringBuilder params = new StringBuilder();
        params.append("appid=226");
        params.append("&pl=ar");
        params.append("&ver=" + App.VERSION_CODE);
        params.append("&uid=" + App.ANDROID_ID);
        params.append("&act=" + "fb");
        // 反馈内容来自用户输入，需编码后再放入查询串
        params.append("&data=" + Uri.encode(feedback));
        Log.i("url", "https://log.example/logs/log.php?" + params.toString());

        Request request = new Request.Builder()
                .url(Hosts.resolve("https://log.example/logs/log.php?") + params.toString())
                .post(formBody)
                .build();


        // enqueue runs the call on OkHttp's own threads, so it carries on after the activity
        // finishes; both callbacks only log.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("feedback fail", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("feedback respon se", response.body().string());
            }
        });
    }

    public final void submitFeedback() {
        String content = contentInput.getText().toString();
        if (FormatUtils.isNullOrEmpty(content)) {
            ToastUtil.showShortToast("请输入反馈内容");
            return;
        }
        // The contact may be empty; only the content is required.
        String contact = contactInput.getText().toString();
        // Content and contact pass through JSONObject.quote, which adds the quotes and escapes
        // quotes, backslashes and control characters, so typed text keeps the JSON well formed.
        // The other values are inserted as they are.
        String data = "{\"AppId\":226,\"SVer\":\"" + App.VERSION_CODE + "\",\"Ver\":" + App.VERSION + ",\"OSVer\":\""
                + Build.VERSION.RELEASE + "\",\"Brand\":\"" + Build.BRAND + "\",\"Msg\":" + JSONObject.quote(content)
                + ",\"Contact\":" + JSONObject.quote(contact) + ",\"Device\":\"" + Build.MODEL + "\",\"Uid\":\"" + App.ANDROID_ID + "\"}";

        ToastUtil.showShortToast("反馈成功");
        postFeedback(data);
        finish();
    }
}
