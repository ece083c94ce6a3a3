// Stand-in for the WeChat OpenSDK (a sign-in service that can't be had here): a QR sign-in session.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener);

    boolean detach();
}
