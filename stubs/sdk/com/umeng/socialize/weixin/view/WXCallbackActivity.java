// Stand-in for the Umeng Share SDK (a sign-in service that can't be had here): the activity WeChat
// calls back into after a sign-in. The stand-in sign-in answers directly, so it has nothing to hand on.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
