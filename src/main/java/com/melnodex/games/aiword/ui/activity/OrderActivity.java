/*
 * Runs the VIP purchase screen: loadGoods fetches the goods list from ApiService.queryGlist,
 * preselects the first good marked rec, and GoodsAdapter draws the grid with selectedIndex
 * highlighted. Tapping buy requires the policy checkbox and a selection, then shows VerifyDialog;
 * only a correct answer calls PayManager.createOrder with the selected good's gid. EventBus
 * registration starts in onStart and ends in onDestroy, so the sticky PaySuccessEvent and
 * VipChangedEvent handlers can show the QQ group invitation and refresh the VIP expiry text. The
 * top bar fades in as the page scrolls.
 */
package com.melnodex.games.aiword.ui.activity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.WordConfig;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.Good;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.ui.view.VerifyView;

import app.model.ModelHolder;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui2.CountdownDialog;
import app.util.AudioPlayer;
import app.util.DateUtil;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.PayManager;
import app.util.PrivacyLinks;
import app.util.ScreenUtils;
import app.util.ShareHelper;
import app.util.ToastUtil;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends BaseActivity {

    private ImageView avatar;
    private TextView nickname;
    private TextView vipTime;
    private ScrollView scrollView;
    private View topView;
    private CheckBox policyCheckBox;
    private TextView policyText;
    private GridView goodsGrid;
    private FrameLayout buyLayout;
    private VerifyDialog verifyDialog;
    private ConstraintLayout containerLayout;
    /**
     * Created anew after each successful goods load and null before the first one; the grid's item
     * clicks call it, and those items exist only once it is set.
     */
    private GoodsAdapter adapter;

    /**
     * Replaced wholesale by the server's glist on each successful load; GoodsAdapter reads this
     * field directly.
     */
    private List<Good> goods = new ArrayList<>();
    /**
     * This starts at no item (-1). loadGoods moves it to the first good marked rec, if there is
     * one; otherwise buying asks the user to pick one first.
     */
    private int selectedIndex = -1;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        avatar = findViewById(R.id.iv_avatar);
        nickname = findViewById(R.id.tv_nickname);
        vipTime = findViewById(R.id.tv_viptime);
        topView = findViewById(R.id.view_top);

        scrollView = findViewById(R.id.scroll_view);

        // The header uses the cached user from UserMgr, so this part of the screen shows even if
        // the goods request fails.
        User user = UserMgr.getIns().getUser();
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop())
                .into(avatar);
        nickname.setText(user.name);

        goodsGrid = findViewById(R.id.gv_goods);
        buyLayout = findViewById(R.id.fl_buy);
        policyCheckBox = findViewById(R.id.cb_vip_policy);
        policyText = findViewById(R.id.tv_vip_policy);
        containerLayout = findViewById(R.id.cl_container);

        // Expiry text is set only for a VIP with a non-empty viptime; otherwise tv_viptime keeps
        // whatever the layout gives it. onVipChanged repeats the same rule.
        if (user.isVip && !TextUtils.isEmpty(user.viptime)) {
            if (DateUtil.isPermanent(user.viptime)) {
                vipTime.setText("永久VIP");
            } else {
                vipTime.setText(String.format(Locale.getDefault(), "VIP：%s到期", user.viptime));
            }
        }

        int start, end;
        String vipAgreePrefix = getString(R.string.agree_vip_policy);
        String vipPolicy = getString(R.string.vip_policy);
        // The clickable, colored range covers the policy name inside the agreement sentence; if
        // the name starts at index 6 and is 8 characters long, both spans cover indices 6 to 14.
        start = vipAgreePrefix.indexOf(vipPolicy);
        SpannableString textSpannable = new SpannableString(vipAgreePrefix);
        textSpannable.setSpan(new ClickableSpan() {
                                  @Override
                                  public void onClick(@NonNull View view) {
                                      PrivacyLinks.openLink(OrderActivity.this, getString(R.string.vip_policy2), PrivacyLinks.getVipPrivacyUrl());
                                  }
                              }, start, start + vipPolicy.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff)),
                start, start + vipPolicy.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        policyText.setMovementMethod(new LinkMovementMethod());
        policyText.setText(textSpannable);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Opacity grows with the scroll offset relative to the bar's height; for a 200px
                // bar, scrolling 100px gives 0.5 and 200px gives fully opaque.
                topView.setAlpha((float) scrollY / topView.getHeight());
            }
        });

        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position is used directly as an index into goods; notifyDataSetChanged
                // redraws every item so only the new one gets the checked background.
                selectedIndex = i;
                adapter.notifyDataSetChanged();
            }
        });

        // A larger view_check_box area toggles the checkbox, so taps near it also count.
        findViewById(R.id.view_check_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                policyCheckBox.setChecked(!policyCheckBox.isChecked());
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Buying is wired after the load starts, but the selectedIndex check below blocks
        // purchases until a good is preselected or tapped.
        loadGoods();
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement check runs first, so an unselected good with an unchecked box only
                // produces the agreement toast and bounce.
                if (!policyCheckBox.isChecked()) {
                    ToastUtil.showShortToast("请同意《会员服务协议》");
                    ShareHelper.buildBounceAnimator(policyCheckBox);
                    return;
                }
                if (selectedIndex == -1) {
                    ToastUtil.showShortToast("请选择您要购买的商品");
                    return;
                }
                showVerify();
            }
        });
        AudioPlayer.getInstance().playRaw(R.raw.kaitongvip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts from the first onStart until destruction; the isRegistered guard in
        // onStart prevents registering twice when the activity restarts.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onRetry() {
        hideErrorView();
        loadGoods();
    }

    /**
     * Appends key to a QQ deep link and starts it; returns false when startActivity throws, for
     * example when no installed app handles the link.
     */
    public boolean openQqGroup(String key) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sticky, so a PaySuccessEvent posted before this activity subscribes is still delivered once it
     * subscribes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBuyVip(ModelHolder.PaySuccessEvent event) {
        // The dialog is built on each delivery; because the subscription is sticky, a payment
        // event posted earlier also triggers it as soon as the activity registers.
        new CountdownDialog.Builder(this)
                .setTitle("加入会员 QQ 群").setShowClose(true)
                .setMessage("VIP会员遇到的使用问题，我们将优先解决。")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("加入QQ群", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The group key comes from the global WordConfig.config, and the failure
                        // toast asks the user to check that QQ is installed.
                        if (!openQqGroup(WordConfig.config.qq_group_key)) {
                            ToastUtil.showShortToast("打开失败，请检查是否安装QQ");
                        }
                    }
                })
                .create().show();

    }

    /**
     * Sends the common request parameters and parses the raw body with JsonParser into ApiResult;
     * status code 0 counts as success, and a bad status, null body, parse exception, or network
     * failure all end in the error view, which onRetry clears before reloading.
     */
    private void loadGoods() {
        showProgressView();
        Map<String, Object> params = NetworkClient.buildCommonParams();
        NetworkClient.getRetrofit().create(ApiService.class).queryGlist(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress view is hidden before the liveness check, so it also runs when the
                // response arrives after the user has left.
                hideProgressView();
                if (!(isFinishing() || isDestroyed())) {
                    if (response.body() != null) {
                        try {
                            String result = response.body().string();
                            ApiResult apiResult = JsonParser.parseObject(result, ApiResult.class);
                            Log.i("goods", result);
                            // Only status code 0 is treated as success; any other code shows the
                            // error view without touching goods or the grid.
                            if (apiResult.status.code == 0) {
                                goods = apiResult.glist;
                                // Preselect the recommended good
                                for (int i = 0; i < goods.size(); i++) {
                                    // The first good with rec set wins; if none is marked,
                                    // selectedIndex keeps its previous value (-1 on the first
                                    // load).
                                    if (goods.get(i).rec) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                                // A fresh adapter is attached so the grid reads the new goods and
                                // selection.
                                adapter = new GoodsAdapter();
                                goodsGrid.setAdapter(adapter);
                            } else {
                                showErrorView();
                            }
                        } catch (Exception e) {
                            showErrorView();
                        }

                    } else {
                        showErrorView();
                    }
                } else if (response.body() != null) {
                    // When the activity is going away the body is closed unread so the response is
                    // released.
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressView();
                showErrorView();
            }
        });
    }

    /**
     * One VerifyDialog is kept for the activity's lifetime, but its listener is replaced on each
     * buy tap so it always uses the current selection.
     */
    private void showVerify() {
        if (verifyDialog == null) {
            verifyDialog = new VerifyDialog(this);
        }
        AudioPlayer.getInstance().playRaw(R.raw.help_unlock);
        verifyDialog.setOptionClickListener(new VerifyView.OptionClickListener() {
            @Override
            public void onAnswered(boolean result) {
                // A wrong answer does nothing here, leaving the dialog open for another try.
                if (result) {
                    verifyDialog.dismiss();
                    // selectedIndex is valid here because the buy click handler returns early
                    // while it is -1.
                    PayManager.createOrder(goods.get(selectedIndex).gid, OrderActivity.this);
                    // Stops the help_unlock prompt started when the dialog opened.
                    AudioPlayer.getInstance().stop();
                }
            }
        });
        verifyDialog.show(getWindow().getDecorView());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVipChanged(ModelHolder.VipChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        if (user.isVip && !TextUtils.isEmpty(user.viptime)) {
            if (DateUtil.isPermanent(user.viptime)) {
                vipTime.setText("永久VIP");
            } else {
                vipTime.setText(String.format(Locale.getDefault(), "VIP：%s到期", user.viptime));
            }
        }
    }

    /**
     * Renders one item per good, with the checked background for the item at selectedIndex.
     */
    public class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null goods renders as an empty grid.
            if (goods == null) return 0;
            return goods.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new item view and does not reuse the recycled one, so every
            // redraw reapplies the background and price spans.
            LayoutInflater inflater = LayoutInflater.from(activity);
            View good = inflater.inflate(R.layout.item_good, viewGroup, false);
            ConstraintLayout container = good.findViewById(R.id.cl_container);
            if (selectedIndex == i) {
                container.setBackgroundResource(R.drawable.bg_goods_checked);
            } else {
                container.setBackgroundResource(R.drawable.bg_goods_normal);
            }
            TextView name = good.findViewById(R.id.tv_good_name);
            TextView price = good.findViewById(R.id.tv_price);
            TextView desc = good.findViewById(R.id.tv_desc);
            Good mGood = goods.get(i);
            name.setText(mGood.name);
            desc.setText(mGood.desc);
            String strPrice = FormatUtils.formatPrice(mGood.price);
            // The price reads as a currency sign followed by the formatted number, and
            // FormatUtils.colorSpan also receives the number; if strPrice is "68", the text is
            // "￥68".
            SpannableString priceSpan = FormatUtils.colorSpan("￥" + strPrice, ContextCompat.getColor(activity, R.color.c_ff5e00), strPrice);
            AbsoluteSizeSpan archivoSpan = new AbsoluteSizeSpan(ScreenUtils.spToPx(activity, 30.0F), false);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Starting at 1 skips the currency sign, so only the number gets the 30sp size and
            // bold style; for "￥68" both spans cover indices 1 to 3.
            priceSpan.setSpan(archivoSpan, 1, 1 + strPrice.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            priceSpan.setSpan(boldSpan, 1, 1 + strPrice.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            price.setText(priceSpan);
            FrameLayout recommend = good.findViewById(R.id.fl_rec);
            // INVISIBLE rather than GONE keeps the badge's space, so items with and without the
            // recommendation badge keep the same layout.
            recommend.setVisibility(mGood.rec ? View.VISIBLE : View.INVISIBLE);
            return good;
        }
    }
}
