// Stand-in for the WeChat OpenSDK (not served here): WeChat's answer to a request; errCode 0 is
// success, ErrCode.ERR_USER_CANCEL (-2) that nothing was done.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
