package com.melnodex.games.aiword.ui.model;

/**
 * A server-made order for WeChat's in-app payment (pay.php?act=buy with paytype 1).
 */
public class Order extends ApiResult {
    public String partnerid;
    public String prepay_id;
    public String noncestr;
    public String timestamp;
    public String sign;
}
