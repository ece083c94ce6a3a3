package com.melnodex.games.aiword.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.PayManager;
import app.util.ToastUtil;

/**
 * Where WeChat reports a payment back: a paid order starts the VIP check (PayManager.grantVip);
 * otherwise the user is told the payment did not go through.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
        PayManager.grantVip(paid);
        if (!paid)
            ToastUtil.showShortToast("支付未完成，还没有开通会员");
    }
}
