/*
 * Receives callbacks from the WeChat SDK's QR-code login. It shows the QR image in the given
 * ImageView and hands a successful auth code to WeChatAuth.onAuthCode, which continues with the
 * token and user-info requests. Scans and failed results are reported on the default EventBus.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import app.model.CountHolder;

/**
 * 微信授权监听
 **/
public class AuthListener implements OAuthListener {

    public final ImageView view;

    public AuthListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        // Success is decided by comparing numeric codes. Any other code is posted as a CountValue,
        // so subscribers can see which error ended the login.
        if (errCode.getCode() == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
            ToastUtil.showShortToast("登录成功了");
            Map map = new HashMap();
            map.put("scan", "onAuthFinish");

            WeChatAuth.onAuthCode(authCode);
        } else {
            EventBus.getDefault().post(new CountHolder.CountValue(errCode.getCode()));
        }
    }

    @Override
    public void onAuthGotQrcode(String s, byte[] bytes) {
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        view.setImageBitmap(bmp);
        Map map = new HashMap();
        map.put("scan", "onAuthGotQrcode");

    }

    @Override
    public void onQrcodeScanned() {
        Map map = new HashMap();
        map.put("scan", "onQrcodeScanned");
        EventBus.getDefault().post(new CountHolder.ScannedEvent());
    }
}
