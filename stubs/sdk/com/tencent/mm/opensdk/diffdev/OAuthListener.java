// Stand-in for the WeChat OpenSDK (a sign-in service that can't be had here): QR sign-in callbacks,
// delivered on the main thread.
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
    void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf);

    void onQrcodeScanned();

    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
