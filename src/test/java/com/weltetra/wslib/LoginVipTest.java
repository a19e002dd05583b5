/*
 * Exercises wslib's sign-in, VIP list and payment, point and free-use counters, coupon timer and
 * content check against the local backend that Services.start points the library at. setUp clears
 * the shared VIP and user live data and cancels any pending login. It then installs toLogin and
 * toVip hooks that record labels into seen, so each test reads which callbacks fired, in order, as
 * a list of strings. smsLogin runs a login and waits for it to settle. The gate tests feed VipInfo
 * values directly through check, with no network involved.
 */
package com.weltetra.wslib;

import static com.weltetra.wslib.LoginUtils.LoginState.LOGIN_END;
import static com.weltetra.wslib.LoginUtils.LoginState.LOGIN_FAIL;
import static com.weltetra.wslib.LoginUtils.LoginState.LOGIN_START;
import static com.weltetra.wslib.LoginUtils.LoginState.LOGIN_SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.blankj.utilcode.util.TimeUtils;
import com.melnomex.manjusc.Services;
import com.weltetra.wslib.LoginUtils.VipInfo;
import com.weltetra.wslib.net.JUtils;
import com.weltetra.wslib.net.MMKVUtils;
import com.weltetra.wslib.net.NetConfig;
import com.weltetra.wslib.net.StringCache;
import com.weltetra.wslib.vip.VipViewModel;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** wslib's sign-in, VIP, points, coupon and content check against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginVipTest {
    /**
     * Labels of the callbacks fired, in the order they fired; check clears it before each gate
     * call.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * Wraps a label as a Kotlin Function0 so that Java code can pass it wherever the library takes
     * a no-argument callback.
     */
    private Function0<Unit> mark(String s) {
        return () -> {
            seen.add(s);
            return Unit.INSTANCE;
        };
    }

    private static String toast() {
        // Reads the text from the toast's custom view; throws if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Before
    public void setUp() {
        Services.start();
        UserLiveKt.getVipInfo().setValue(null);
        UserLiveKt.getUserData().setValue(null);
        // Cancelling first keeps a login left over from an earlier test from calling back into
        // this one.
        LoginUtils.INSTANCE.cancelLogin();
        LoginUtils.INSTANCE.setToLogin(mark("login"));
        // toVip's argument is appended to "vip", giving labels such as vip0, vip1 and vip2 in the
        // gate tests.
        LoginUtils.INSTANCE.setToVip(y -> {
            seen.add("vip" + y);
            return Unit.INSTANCE;
        });
    }

    private List<Integer> smsLogin(String phone, String code) {
        List<Integer> states = new ArrayList<>();
        LoginUtils.INSTANCE.smsLogin(phone, code, (s, m) -> {
            states.add(s);
            return Unit.INSTANCE;
        });
        // On success, LOGIN_END alone is not enough: the wait also needs the VIP info that later
        // asserts read.
        Services.idleUntil(() -> states.contains(LOGIN_END)
                && (states.contains(LOGIN_FAIL) || UserLiveKt.getVipInfo().getValue() != null), 10);
        return states;
    }

    @Test
    public void visitorLoginStoresTheVisitorAndReusesIt() {
        List<String> replies = new ArrayList<>();
        LoginUtils.INSTANCE.visitorsLogin(false, (ok, data) -> {
            replies.add(ok + data);
            return Unit.INSTANCE;
        });
        Services.idleUntil(() -> replies.size() == 1, 10);
        // substring(4) drops the "true" that ok + data puts in front; the next line checks that it
        // was indeed true.
        String data = replies.get(0).substring(4);
        assertTrue(replies.get(0).startsWith("true"));
        // The token inside the returned data becomes NetConfig's interim token, and the raw data
        // is cached under visitorsData.
        assertEquals(JUtils.INSTANCE.parse(data, String.class, "appUserToken"), NetConfig.getInstance().getInterimToken());
        assertEquals(data, StringCache.INSTANCE.get("visitorsData", String.class));

        LoginUtils.INSTANCE.visitorsLogin(false, (ok, d) -> {
            replies.add(ok + d);
            return Unit.INSTANCE;
        });
        // The second call is answered from the cache before returning, so no idling is needed.
        assertEquals(replies.get(0), replies.get(1)); // answered at once from the store
    }

    @Test
    public void smsLoginSignsInAndAnEmptyCodeFails() {
        // An empty code fails between START and END and leaves the user signed out.
        assertEquals(List.of(LOGIN_START, LOGIN_FAIL, LOGIN_END), smsLogin("13900005101", ""));
        assertFalse(NetConfig.getInstance().isLogin());

        assertEquals(List.of(LOGIN_START, LOGIN_SUCCESS, LOGIN_END), smsLogin("13900005101", "1234"));
        assertTrue(NetConfig.getInstance().isLogin());
        assertEquals("13900005101", UserLiveKt.getUserData().getValue().getPhone());
        VipInfo info = UserLiveKt.getVipInfo().getValue();
        assertFalse(info.isVip());
        // A new account here is not VIP, has 50 free points and may use ai_image.
        assertEquals(50, info.getFreePoint());
        assertTrue(info.canUse("ai_image"));
    }

    @Test
    public void loginTypeReportsTheEnabledTypes() {
        List<String> got = new ArrayList<>();
        LoginUtils.INSTANCE.loginType((error, oneClick, wx, phone) -> {
            got.add(error + " " + oneClick + " " + wx + " " + phone);
            return Unit.INSTANCE;
        });
        Services.idleUntil(() -> !got.isEmpty(), 10);
        // No error, and one-click, WeChat and phone sign-in all enabled.
        assertEquals("null true true true", got.get(0));
    }

    @Test
    public void vipListSelectsTheDefaultAndPayStopsOrEndsUnpaid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipViewModel vm = new VipViewModel();
        vm.setAllow(true);
        // With nothing selected, pay stops with the choose-product toast.
        vm.pay(activity, null, mark("allow"), mark("paid"));
        assertEquals("请选择产品~", toast());

        vm.loadData(false, null);
        Services.idleUntil(() -> vm.getVipLiveData().getValue() != null, 10);
        assertEquals(3, vm.getVipLiveData().getValue().size());
        // Three products are loaded and vip_month is selected by default.
        assertEquals("vip_month", vm.getSelected().getProductId());

        vm.pay(activity, null, mark("allow"), mark("paid"));
        // Without a pay method, pay stops at a toast before calling either callback.
        assertEquals("请选择支付类型~", toast());
        assertTrue(seen.isEmpty());

        // Signs in and takes the first pay method PayUtils offers, so pay gets past both checks.
        smsLogin("13900005102", "1234");
        PayUtils.INSTANCE.payMethod(true, list -> {
            vm.setPayMethod(list.get(0));
            return Unit.INSTANCE;
        });
        Services.idleUntil(() -> vm.getPayMethod() != null, 10);
        vm.pay(activity, null, mark("allow"), mark("paid"));
        // The order ends with an unpaid toast: only the allow callback fired, never paid.
        Services.idleUntil(() -> toast().endsWith("未支付~"), 10);
        assertEquals(List.of("allow"), seen);
    }

    /**
     * For example, a signed-out call that first refuses and then asks to sign in returns
     * "no,login".
     */
    private String check(VipInfo info, Runnable call) {
        seen.clear();
        UserLiveKt.getVipInfo().setValue(info);
        call.run();
        return String.join(",", seen);
    }

    /**
     * Every info built here prices ai_image at 10 points, which the point gates and counters below
     * rely on.
     */
    private static VipInfo info(String level, Integer status, boolean audit, String freeCount, int free, int vipPoint) {
        return new VipInfo(level, status, 0, freeCount, audit, free, vipPoint,
                List.of(new VipInfo.PointConfig("ai_image", 10)));
    }

    @Test
    public void blocksFollowVipInfo() {
        UseLevel text = () -> "ai_text";
        VipInfo audit = info(null, null, true, "{}", 0, 0);
        VipInfo valid = info("1", 0, false, "{}", 0, 10);
        VipInfo expired = info("1", 1, false, "{}", 0, 100);
        // Before any token is set, the user counts as signed out: the gate refuses and then asks
        // to sign in.
        assertEquals("no,login", check(valid, () -> WStandardKt.blockVerifyUse(text, mark("no"), mark("ok"))));

        NetConfig.getInstance().setTokenAndUserId("t", "u");
        // Audit mode and a level-1 VIP with status 0 pass; status 1 or no level sends the user to
        // the VIP page with 0.
        for (VipInfo i : List.of(audit, valid)) assertEquals("ok", check(i, () -> WStandardKt.blockVip(mark("ok"))));
        assertEquals("vip0", check(expired, () -> WStandardKt.blockVip(mark("ok"))));
        assertEquals("vip0", check(info(null, null, false, "{}", 0, 0), () -> WStandardKt.blockVip(mark("ok"))));

        assertEquals("ok", check(audit, () -> WStandardKt.blockVerifyUse(text, mark("no"), mark("ok"))));
        // An expired VIP with no free uses is refused and sent to the VIP page with 0.
        assertEquals("no,vip0", check(expired, () -> WStandardKt.blockVerifyUse(text, mark("no"), mark("ok"))));
        // A free-use count of 1 for ai_text lets the call through, while 0 refuses it and opens
        // the VIP page with 1.
        assertEquals("ok", check(info(null, null, false, "{\"ai_text\":1}", 0, 0), () -> WStandardKt.blockVerifyUse(text, mark("no"), mark("ok"))));
        assertEquals("no,vip1", check(info(null, null, false, "{\"ai_text\":0}", 0, 0), () -> WStandardKt.blockVerifyUse(text, mark("no"), mark("ok"))));

        String code = "ai_image";
        assertEquals("ok", check(audit, () -> WStandardKt.blockVerifyUseCode(code, mark("no"), mark("ok"))));
        // Exactly 10 free points covers the cost of 10. At 9, a non-VIP is sent to vip0 even with
        // 100 VIP points, because those count only for VIPs.
        assertEquals("ok", check(info(null, null, false, "{}", 10, 0), () -> WStandardKt.blockVerifyUseCode(code, mark("no"), mark("ok"))));
        assertEquals("vip0", check(info(null, null, false, "{}", 9, 100), () -> WStandardKt.blockVerifyUseCode(code, mark("no"), mark("ok"))));
        assertEquals("vip1", check(expired, () -> WStandardKt.blockVerifyUseCode(code, mark("no"), mark("ok"))));
        // A valid VIP with 9 VIP points goes to vip2 despite 100 free points, while 10 VIP points
        // (the valid info) pass.
        assertEquals("vip2", check(info("1", 0, false, "{}", 100, 9), () -> WStandardKt.blockVerifyUseCode(code, mark("no"), mark("ok"))));
        assertEquals("ok", check(valid, () -> WStandardKt.blockVerifyUseCode(code, mark("no"), mark("ok"))));
    }

    @Test
    public void gateSignsInThenDecidesOnTheNewUsersState() {
        // Signs in only to capture this account's token and id, then signs out.
        smsLogin("13900005104", "1234"); // an account with free uses, known to the backend
        NetConfig config = NetConfig.getInstance();
        String token = config.getToken(), id = config.userId();
        config.logout();
        UserLiveKt.getVipInfo().setValue(info("1", 1, false, "{}", 0, 0)); // the previous user's expired VIP
        // The sign-in hook restores the captured account and fires the library's login callback,
        // as a real sign-in page would.
        LoginUtils.INSTANCE.setToLogin(() -> { // a sign-in page that signs the account in and calls back
            config.setTokenAndUserId(token, id);
            LoginUtils.INSTANCE.getLoginCallback().invoke();
            return Unit.INSTANCE;
        });
        WStandardKt.blockVerifyUse(() -> "ai_text", mark("no"), mark("ok"));
        Services.idleUntil(() -> seen.size() > 1, 10);
        // The stale expired VIP info is not used after sign-in; the call goes through on the new
        // user's own free uses.
        assertEquals(List.of("no", "ok"), seen); // refused while signed out, then the new user's own use
    }

    @Test
    public void pointsAndFreeUsesTakeTheCountersFromTheReply() {
        smsLogin("13900005103", "1234");
        VipInfo info = UserLiveKt.getVipInfo().getValue();
        int atBackend = info.getFreePoint();
        // With the local count set to 1000, the 10-point cost is taken at once (990); the reply
        // then replaces it with the backend's count, atBackend − 10.
        info.setFreePoint(1000);
        WStandardKt.uploadPoints("ai_image");
        assertEquals(990, info.getFreePoint()); // spent here first
        Services.idleUntil(() -> info.getFreePoint() == atBackend - 10, 10); // then the backend's count

        // Free uses live as JSON in freeCount; after consumeUse, the ai_text entry ends one lower,
        // as taken from the reply.
        int uses = JUtils.INSTANCE.parse(info.getFreeCount(), Integer.class, "ai_text");
        WStandardKt.consumeUse(() -> "ai_text");
        Services.idleUntil(() -> Integer.valueOf(uses - 1).equals(JUtils.INSTANCE.parse(info.getFreeCount(), Integer.class, "ai_text")), 10);
    }

    @Test
    public void couponCountsDownAndClears() {
        List<Integer> states = new ArrayList<>();
        CouponUtils coupon = new CouponUtils(RuntimeEnvironment.getApplication(), mark("get"), mark("buy"), (s, t) -> {
            states.add(s);
            return Unit.INSTANCE;
        });
        coupon.doGetCoupon();
        // doGetCoupon reports START and then UPDATE before it returns.
        assertEquals(List.of(CouponUtils.State.START, CouponUtils.State.UPDATE), states);
        Services.idleUntil(() -> states.size() > 4, 5);
        // The time parts join into minutes, seconds and hundredths, so "09","58","50" reads 95850,
        // inside the range that allows 0 to 5 seconds of counting down.
        long left = Long.parseLong(String.join("", coupon.time()));
        assertTrue(left < 100000 && left > 95000); // 10:00.00 counting down
        // A second instance built afterwards also sees the coupon, so the coupon is kept outside
        // the first object.
        assertTrue(new CouponUtils(RuntimeEnvironment.getApplication(), mark("get"), mark("buy"), (s, t) -> Unit.INSTANCE).isHasCoupon());

        coupon.clearCoupon();
        assertEquals(CouponUtils.State.END, (int) states.get(states.size() - 1));
        assertFalse(coupon.isHasCoupon());
        coupon.destroy();

        // The stored end time is in hundredths of a second, so now/10 + 20 lets the coupon run out
        // 0.2 s from now.
        MMKVUtils.INSTANCE.put("vip_coupon_time", TimeUtils.getNowMills() / 10 + 20);
        states.clear();
        CouponUtils shortOne = new CouponUtils(RuntimeEnvironment.getApplication(), mark("get"), mark("buy"), (s, t) -> {
            states.add(s);
            return Unit.INSTANCE;
        });
        shortOne.start();
        Services.idleUntil(() -> states.contains(CouponUtils.State.END), 5);
        assertFalse(shortOne.isHasCoupon());
    }

    @Test
    public void sensitiveTextIsInvalidOtherTextPasses() {
        // Each call is awaited before the next, so seen's order matches the inputs: the violent
        // text is invalid and the cat text passes to block.
        WStandardKt.blockSensitive("两人血腥打斗", "key", true, mark("invalid"), mark("block"));
        Services.idleUntil(() -> seen.size() == 1, 10);
        WStandardKt.blockSensitive("一只可爱的小猫", "key", true, mark("invalid"), mark("block"));
        Services.idleUntil(() -> seen.size() == 2, 10);
        assertEquals(List.of("invalid", "block"), seen);
    }
}
