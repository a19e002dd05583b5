/*
 * Robolectric tests for the mine tab, the about and feedback pages, four dialog classes and ad
 * event reporting. Mine pages are reached either through the main screen's tab or by starting
 * MineAct with a type extra after a main screen has been built. Ad behaviour is switched by the
 * zszm.config and zszm.whitelist system properties, which the tests that set them clear in a
 * finally block. It is checked through the list of events the ad wrapper records as uploaded.
 */
package com.melnomex.manjusc;

import static com.melnomex.manjusc.ResultWorksTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.melnomex.manjusc.ads.Constants;
import com.melnomex.manjusc.ui.MainActivity;
import com.melnomex.manjusc.ui.MineAct;
import com.melnomex.manjusc.ui.activity.WebActivity;
import com.melnomex.manjusc.ui.dialog.InputLableDialog;
import com.melnomex.manjusc.ui.dialog.TipDialog;
import com.melnomex.manjusc.ui.dialog.Title2Dialog;
import com.melnomex.manjusc.ui.dialog.TitleDialog;
import com.milaVo.AdsResultSlotItem;
import com.milaVo.OnAdResultListener;
import com.milaVo.ZszmAdNativeWrapper;
import com.milaVo.Gromore.ZszmGromoreAdNativeWrapper;
import com.zszmsdk.ZszmPropertiesUtils;
import com.zszmsdk.commonView.ZszmLoadingDialog;
import com.zszmsdk.webservice.CustomerWebService;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The mine, about and feedback screens, the app's four dialogs and the main screen's interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds a TextView in an activity, a dialog or a plain view, so one helper serves all three
     * kinds of root.
     */
    private static String text(Object root, int id) {
        TextView v = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return v.getText().toString();
    }

    private static MineAct mine(int type) {
        // MineAct is opened on top of a main screen that has already been set up.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineAct.class).putExtra("type", type);
        MineAct act = Robolectric.buildActivity(MineAct.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    @Test
    public void mineCacheUpdateAndAgreementPages() throws Exception {
        // Writes 3000 zero bytes into the cache so the size row has a known value: 3000 / 1024 =
        // 2.93, shown with three decimals as 2.930KB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "junk.bin"))) {
            out.write(new byte[3000]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2.930KB", text(main.findViewById(R.id.cache), R.id.ws_title_sub));
        // Tapping the row clears the cache, reports the freed size in a dialog and resets the row
        // to 0.000B.
        main.findViewById(R.id.cache).performClick();
        assertEquals("已清理2.930KB", text(ShadowDialog.getLatestDialog(), R.id.message));
        assertEquals("0.000B", text(main.findViewById(R.id.cache), R.id.ws_title_sub));

        main.findViewById(R.id.update).performClick();
        // The update check keeps a loading dialog up until the up-to-date toast appears, then
        // hides it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ZszmLoadingDialog && loading.isShowing());
        Services.idleUntil(() -> "当前为最新版本~".equals(lastToast()), 10);
        assertFalse(loading.isShowing());

        int[] rows = {R.id.user, R.id.privacy};
        // For each row: the expected web extra, the page title and the asset file. The asset's own
        // title tag must match the action bar title.
        String[][] pages = {{"customerService", "用户协议", "user_agreement.html"}, {"privacyService", "隐私政策", "privacy_policy.html"}};
        for (int i = 0; i < 2; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][0], intent.getStringExtra("TitleWeb"));
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(pages[i][1], text(web, R.id.ws_action_title));
            assertEquals("file:///android_asset/" + pages[i][2], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            String page = new String(app.getAssets().open(pages[i][2]).readAllBytes(), "UTF-8");
            assertTrue(page.contains("<title>" + pages[i][1] + "</title>"));
        }
    }

    @Test
    public void aboutShowsAppAndDeviceIdOnSixthTap() {
        Constants.INSTANCE.setNumber(0);
        MineAct act = mine(MineAct.ABOUT);
        assertEquals("漫剧生成", text(act, R.id.name));
        assertEquals("V 1.0.0", text(act, R.id.version));
        // Five taps on the icon show no toast; the sixth shows the device ID.
        for (int i = 0; i < 5; i++) act.findViewById(R.id.icon).performClick();
        assertNull(ShadowToast.getLatestToast());
        act.findViewById(R.id.icon).performClick();
        assertEquals(ZszmPropertiesUtils.getDeviceId(app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackChecksInputsAndKeepsIt() {
        MineAct act = mine(MineAct.OPINION);
        // Submit checks the content first, then the contact. Each empty field gives its own toast
        // and stops the submission.
        act.findViewById(R.id.submit).performClick();
        assertEquals("请输入反馈内容~", lastToast());
        ((EditText) act.findViewById(R.id.input)).setText("生成很快");
        act.findViewById(R.id.submit).performClick();
        assertEquals("请输入联系方式~", lastToast());
        ((EditText) act.findViewById(R.id.phone)).setText("13800000000");
        act.findViewById(R.id.submit).performClick();
        // A valid submission finishes the page, and the sent advice joins contact and content in
        // one string.
        Services.idleUntil(act::isFinishing, 10);
        assertEquals("反馈信息提交成功", lastToast());
        List<String> sent = CustomerWebService.getSentAdvice();
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.contains("联系方式:13800000000, 反馈内容:生成很快"));
    }

    @Test
    public void dialogsShowTextsAndCallListeners() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        // Every confirm and cancel lambda appends to got, so the final list records which
        // callbacks fired and in what order.
        Title2Dialog title2 = new Title2Dialog(act, "提示", " 内容 ", "好", "不",
                s -> { got.add(s); return Unit.INSTANCE; }, () -> { got.add("cancel2"); return Unit.INSTANCE; });
        title2.show();
        assertEquals("提示| 内容 |好|不", text(title2, R.id.tvTitle) + "|" + text(title2, R.id.tv_content)
                + "|" + text(title2, R.id.btnConfirm) + "|" + text(title2, R.id.btnCancel));
        // Confirm passes the content trimmed of its surrounding spaces, as the expected list
        // shows.
        title2.findViewById(R.id.btnConfirm).performClick();
        TitleDialog title = new TitleDialog(act, "删除确认", "确定吗", "确定", "取消",
                s -> { got.add(s); return Unit.INSTANCE; }, () -> { got.add("cancel"); return Unit.INSTANCE; });
        title.show();
        title.findViewById(R.id.btnCancel).performClick();
        TipDialog tip = new TipDialog(act, "温馨提示", "有敏感词", "知道了", () -> { got.add("tip"); return Unit.INSTANCE; });
        tip.show();
        assertEquals("温馨提示|有敏感词|知道了",
                text(tip, R.id.tvTitle) + "|" + text(tip, R.id.content_tv) + "|" + text(tip, R.id.btnConfirm));
        tip.findViewById(R.id.btnConfirm).performClick();
        InputLableDialog input = new InputLableDialog(act, "命名", "请输入名称", "保存", "放弃",
                s -> { got.add(s); return Unit.INSTANCE; }, () -> { got.add("cancel3"); return Unit.INSTANCE; });
        input.show();
        EditText field = input.findViewById(R.id.etInput);
        assertEquals("命名|请输入名称|保存|放弃", text(input, R.id.tvTitle) + "|" + field.getHint()
                + "|" + text(input, R.id.btnConfirm) + "|" + text(input, R.id.btnCancel));
        field.setText("旧");
        // The delete icon empties the field. Confirming later passes the entered name trimmed of
        // spaces.
        input.findViewById(R.id.ivDel).performClick();
        assertEquals("", field.getText().toString());
        field.setText("  新名字 ");
        input.findViewById(R.id.btnConfirm).performClick();
        assertEquals(List.of("内容", "cancel", "tip", "新名字"), got);
        // Each button tapped above also dismisses its dialog.
        for (Dialog d : new Dialog[] {title2, title, tip, input}) assertFalse(d.isShowing());
    }

    private static List<String> newAdEvents(int from) {
        List<String> all = ZszmAdNativeWrapper.getInstance().getUploadedEvents();
        List<String> states = new ArrayList<>();
        // Keeps only events recorded since index from, each cut before the platform marker that
        // follows its type, such as CP|EVENT_AD_CLOSE_TYPE.
        for (String e : all.subList(from, all.size())) states.add(e.substring(0, e.indexOf("|GROMORE|")));
        return states;
    }

    @Test
    public void mainStartShowsInterstitialUnlessWhitelisted() {
        System.setProperty("zszm.config", "cpMain=Y");
        try {
            // Counting the events before the launch keeps the check independent of events that
            // earlier tests left in the shared list.
            int before = ZszmAdNativeWrapper.getInstance().getUploadedEvents().size();
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper();
            // With cpMain=Y, starting the main screen reports a request, an EVENT_AD_UPFIT_TYPE
            // event and a close, all tagged CP.
            assertEquals(List.of("CP|EVENT_AD_REQUEST_TYPE", "CP|EVENT_AD_UPFIT_TYPE", "CP|EVENT_AD_CLOSE_TYPE"),
                    newAdEvents(before));

            // With the whitelist property set, App.onCreate is run again so the flag takes effect,
            // and the next main screen reports no ad events.
            System.setProperty("zszm.whitelist", "true");
            ((App) app).onCreate();
            before = ZszmAdNativeWrapper.getInstance().getUploadedEvents().size();
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper();
            assertEquals(List.of(), newAdEvents(before));
        } finally {
            System.clearProperty("zszm.config");
            System.clearProperty("zszm.whitelist");
        }
    }

    /** A second reward ad loaded before the first one closes: each ad shows, rewards and closes, all reported. */
    @Test
    public void twoRewardAdsInARowEachReportTheirEvents() {
        Activity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        int before = ZszmAdNativeWrapper.getInstance().getUploadedEvents().size();
        List<String> got = new ArrayList<>();
        // Both loads are issued before the looper runs, so the second ad loads while the first has
        // not yet been shown.
        for (String n : new String[] {"1", "2"}) {
            ZszmGromoreAdNativeWrapper.getInstance().loadRewardVideoAd(act,
                    new AdsResultSlotItem(AdsResultSlotItem.PLATFORM_GROMORE, "gromore_jl"), new OnAdResultListener() {
                        public void onError(int code, String msg) { got.add(n + "error" + code); }
                        public void onAdLoadFinish(AdsResultSlotItem item) { got.add(n + "load"); }
                        public void onAdShow() { got.add(n + "show"); }
                        public void adsRewards() { got.add(n + "reward"); }
                        public void onAdClose() { got.add(n + "close"); }
                    });
        }
        ShadowLooper.idleMainLooper();
        // Both load callbacks come first. Then each ad shows, rewards and closes in turn, and the
        // second starts only after the first has closed.
        assertEquals(List.of("1load", "2load", "1show", "1reward", "1close", "2show", "2reward", "2close"), got);
        List<String> one = List.of("JL|EVENT_AD_UPFIT_TYPE", "JL|EVENT_AD_REWARD_TYPE", "JL|EVENT_AD_CLOSE_TYPE");
        // Two request events come first, then the three events of each ad in order.
        List<String> all = new ArrayList<>(List.of("JL|EVENT_AD_REQUEST_TYPE", "JL|EVENT_AD_REQUEST_TYPE"));
        all.addAll(one);
        all.addAll(one);
        assertEquals(all, newAdEvents(before));
    }
}
