/*
 * Covers buying VIP: reaching the order screen from Home, the goods grid filled from the server,
 * the policy checkbox, the parent's quiz, then the two payment routes, a pay-code dialog and a
 * hand-off to WeChat's pay result screen. A freshly signed-up account is created before each test.
 * Payment succeeds only in the last test, which edits the server's account through reflection
 * before replaying a success result. Every test runs on the 360 by 2400 dp screen set by the
 * class's Config.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.ui.activity.OrderActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;

/** Buying VIP: the goods, the parent's quiz, the pay code and WeChat's payment, which answer unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class.
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        // Runs before each test, so every test starts from a newly signed-up account and no VIP
        // state carries over.
        TestServer.freshlySignedUp(new ArrayList<>());
    }

    /** Home's VIP entry, the goods loaded, the policy agreed, buy, and the parent's right answer. */
    private static OrderActivity orderedFromHome() throws Exception {
        MainActivity main = mainFromTheStart();
        onPage(main, R.id.fl_open_vip, "BooksFragment").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        GridView goods = order.findViewById(R.id.gv_goods);
        // The goods arrive asynchronously, so the adapter is awaited before it is counted; three
        // goods are expected.
        await(() -> goods.getAdapter() != null);
        assertEquals(3, goods.getAdapter().getCount());
        // The policy box is ticked before buy; the buy tap then shows the quiz popup, which is
        // answered right by tapping the index of answer in options.
        order.findViewById(R.id.view_check_box).performClick();
        order.findViewById(R.id.fl_buy).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        VerifyView quiz = popup.getContentView().findViewById(R.id.verify_view);
        quiz.gvOptions.performItemClick(null, quiz.options.indexOf(quiz.answer), 0);
        return order;
    }

    @Test
    public void anOrderByPayCodeListsTheGoodsShowsTheCodeAndEndsUnpaid() throws Exception {
        OrderActivity order = orderedFromHome();
        // After the right answer the pay-code dialog appears asynchronously, and its code image is
        // filled later still, hence the second wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog code = ShadowDialog.getLatestDialog();
        ImageView qr = code.findViewById(R.id.iv_code);
        await(() -> qr.getDrawable() != null);
        // The 12 checks of the order, a second apart.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        await(() -> true);
        // With every check answered unpaid, the user must not become VIP and the order screen must
        // not close itself.
        assertFalse(UserMgr.getIns().getUser().isVip);
        assertFalse(order.isFinishing());
    }

    @Test
    public void withWeChatInstalledThePaymentGoesToWeChatAndEndsUnpaid() throws Exception {
        // Installing a package named com.tencent.mm through the package manager's shadow makes
        // WeChat look installed, which sends the order down the WeChat route.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        orderedFromHome();
        // The pay result screen is started through the application, so the application's shadow is
        // watched instead of the order activity's.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Set up from that intent, the pay result screen shows the unpaid toast, compared here
        // word for word.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("支付未完成，还没有开通会员", ShadowToast.getTextOfLatestToast());
        assertFalse(UserMgr.getIns().getUser().isVip);
    }

    /** The one place a payment succeeds: the test plays WeChat and the server reporting it paid. */
    @Test
    public void aPaidOrderMakesTheUserVipAndTheScreenShowsIt() throws Exception {
        MainActivity main = mainFromTheStart();
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        // The order screen is built directly, without an intent, so it is already open when the
        // paid state arrives.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // The server's account changes before the success result is replayed, so anything the app
        // fetches afterwards already carries the new viptime.
        markPaidOnTheServer(UserMgr.getIns().getUser().uid);
        // An errcode extra of 0 is the success result the pay result screen receives here.
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("_wxapi_baseresp_errcode", 0);
        Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup();
        await(() -> UserMgr.getIns().getUser().isVip);
        await(() -> ((TextView) order.findViewById(R.id.tv_viptime)).getText().toString().startsWith("VIP："));
        // Both Home and Mine must show the VIP background; each page is awaited on its own.
        for (String page : new String[]{"BooksFragment", "MineFragment"})
            await(() -> onPage(main, R.id.iv_bg_vip, page).getVisibility() == View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private static void markPaidOnTheServer(String uid) throws Exception {
        // Walks server, then api, then the users map, then the account for uid, opening each
        // private field with setAccessible; if any of these fields is renamed, getDeclaredField
        // throws NoSuchFieldException.
        Field apiField = TestServer.server.getClass().getDeclaredField("api");
        apiField.setAccessible(true);
        Object api = apiField.get(TestServer.server);
        Field usersField = api.getClass().getDeclaredField("users");
        usersField.setAccessible(true);
        Object account = ((Map<String, Object>) usersField.get(api)).get(uid);
        Field u = account.getClass().getDeclaredField("u");
        u.setAccessible(true);
        ((JSONObject) u.get(account)).put("viptime", LocalDate.now().plusDays(365).toString());
        assertNotNull(account);
    }
}
