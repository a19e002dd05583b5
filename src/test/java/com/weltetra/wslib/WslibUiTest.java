/*
 * Robolectric tests that start the app's activities (MainActivity, HomeAct, MineAct) and check,
 * through their views, the behaviour wslib gives them: intent extras pick and fill fragments,
 * click handlers run, Bus events reach a fragment only while it lives, and the action bar's back
 * view finishes the page. They also check the Alert popups, MenuLayout, the MagicIndicator line
 * helper, NumberRollingView, CouponUtils pay rows and LocationUtils. The helpers app, frag and
 * mineAct build activities and find their fragments. The tap helper clicks a view in the newest
 * dialog and checks that the dialog closed. Several tests first set shared static state, such as
 * the work_list preference, PayUtils.methods and LocationUtils fields, so their results depend on
 * doing that before acting.
 */
package com.weltetra.wslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.melnomex.manjusc.bean.WorkEvent;
import com.melnomex.manjusc.model.workBean;
import com.melnomex.manjusc.ui.HomeAct;
import com.melnomex.manjusc.ui.MainActivity;
import com.melnomex.manjusc.ui.MineAct;
import com.melnomex.manjusc.ui.frag.AboutFrag;
import com.melnomex.manjusc.ui.frag.GenerateFrag;
import com.melnomex.manjusc.ui.frag.MineFrag;
import com.melnomex.manjusc.ui.frag.OpinionFrag;
import com.melnomex.manjusc.ui.frag.WorkFrag;
import com.melnomex.manjusc.utils.SharedPreferencesUtil;
import com.weltetra.wslib.ui.popup.Alert;
import com.weltetra.wslib.widget.MenuLayout;
import com.weltetra.wslib.widget.NumberRollingView;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The wslib page framework, Bus, widgets and popups, driven through the app's pages. */
@RunWith(RobolectricTestRunner.class)
public class WslibUiTest {
    /**
     * The Robolectric application is the context for intents, and its shadow records started
     * activities and granted permissions.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Looks only at the fragments this activity's own support fragment manager holds, not at child
     * fragments, and returns the first one of the given class. When there is none it throws an
     * AssertionError naming the class, so a page that was never added fails with a clear message
     * instead of a null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T frag(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    /**
     * setup runs create, start, resume and visible, so the returned activity is resumed and its
     * fragment's views exist. Each call in this class passes MineAct.ABOUT.
     */
    private static MineAct mineAct(int type) {
        Intent intent = new Intent(app(), MineAct.class).putExtra("type", type);
        return Robolectric.buildActivity(MineAct.class, intent).setup().get();
    }

    // --- pages: @RouterArg, clickIds/@OnClick, Bus, WActionBar ---

    @Test
    public void homeActTypeExtraPicksGenerateFragShowingContent() {
        // With the GENERATE type, HomeAct must add a GenerateFrag, and the content extra must show
        // unchanged in that fragment's contentTv once setup returns.
        Intent intent = new Intent(app(), HomeAct.class).putExtra("type", HomeAct.GENERATE)
                .putExtra("content", "少年踏上旅程");
        HomeAct home = Robolectric.buildActivity(HomeAct.class, intent).setup().get();
        assertEquals("少年踏上旅程", frag(home, GenerateFrag.class).getViewBind().contentTv.getText().toString());
    }

    @Test
    public void clickOnClickIdReachesOnClickMethod() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric does not launch the activity that the click starts. It only records the
        // intent, which the test reads back and builds by hand with its extras.
        frag(main, MineFrag.class).requireView().findViewById(R.id.opinion).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MineAct.class.getName(), next.getComponent().getClassName());

        MineAct mine = Robolectric.buildActivity(MineAct.class, next).setup().get();
        frag(mine, OpinionFrag.class).requireView().findViewById(R.id.submit).performClick();
        // Submitting with the feedback field left empty must show this toast. Its text is read
        // from the toast view's android.R.id.message child.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("请输入反馈内容~",
                ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void busEventReachesWorkFragUntilItsViewIsDestroyed() {
        // The controller is kept so the same activity can later be paused, stopped and destroyed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WorkFrag work = frag(controller.get(), WorkFrag.class);
        RecyclerView list = work.requireView().findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());

        // Storing one workBean under work_list and posting WorkEvent(0) must make WorkFrag reload.
        // The count is checked right after post with no looper idle, so delivery and the adapter
        // refresh must finish before post returns.
        SharedPreferencesUtil.INSTANCE.putList("work_list",
                Collections.singletonList(new workBean("1", "剧", "/none.mp4", "2024-01-01", "文", 1)));
        Bus.INSTANCE.post(new WorkEvent(0));
        assertEquals(1, list.getAdapter().getItemCount());

        // Once destroyed, the fragment must be off the default EventBus. A second post after
        // emptying work_list must then leave the count at 1, because no reload reaches the dead
        // view.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(work));
        SharedPreferencesUtil.INSTANCE.putList("work_list", Collections.emptyList());
        Bus.INSTANCE.post(new WorkEvent(0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void actionBarBackFinishesActivity() {
        MineAct about = mineAct(MineAct.ABOUT);
        // isFinishing turns true as soon as finish() is called, so no looper idle is needed before
        // the check.
        frag(about, AboutFrag.class).requireView().findViewById(R.id.ws_action_back).performClick();
        assertTrue(about.isFinishing());
    }

    // --- popups ---

    private static void tap(int id) {
        // Clicks the view with the given id in the most recently shown dialog. It then runs the
        // main looper so that posted dismiss work finishes, and asserts that the dialog was
        // showing before and is gone after, so a click that leaves the dialog open fails the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertCallsBackCancelAndConfirm() {
        Activity activity = mineAct(MineAct.ABOUT);
        List<Object> got = new ArrayList<>();
        // Alert.show passes an int to its callback. Cancel must give 0 and confirm 1, which is
        // where the expected list [0, 1, "confirm"] comes from.
        Alert.Companion.show(activity, "确定?", act -> { got.add(act); return Unit.INSTANCE; });
        tap(R.id.cancel);
        Alert.Companion.show(activity, "确定?", act -> { got.add(act); return Unit.INSTANCE; });
        tap(R.id.confirm);
        // showDef takes separate cancel and confirm callbacks. Only confirm is tapped, so "cancel"
        // must never be added.
        Alert.Companion.showDef(activity, "退出?", "标题",
                () -> { got.add("cancel"); return Unit.INSTANCE; },
                () -> { got.add("confirm"); return Unit.INSTANCE; });
        tap(R.id.confirm);
        assertEquals(Arrays.asList(0, 1, "confirm"), got);
    }

    @Test
    public void privacyConfirmCallsBackTrueAndIsSkippedOnceAccepted() {
        Activity activity = mineAct(MineAct.ABOUT);
        List<Boolean> got = new ArrayList<>();
        Alert.Companion.showPrivacy(activity, null, null, null, null, ok -> { got.add(ok); return Unit.INSTANCE; });
        Dialog privacy = ShadowDialog.getLatestDialog();
        tap(R.id.confirm);
        // tap only runs tasks that are already due. Advancing 600 ms of looper time lets a delayed
        // callback run before got is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList(true), got);

        // After acceptance, a second call must open no new dialog, so the latest dialog is still
        // the first one. It must also call back true at once, with no looper idle.
        Alert.Companion.showPrivacy(activity, null, null, null, null, ok -> { got.add(ok); return Unit.INSTANCE; });
        assertSame(privacy, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(true, true), got);
    }

    // --- widgets ---

    @Test
    public void menuLayoutSwitchesSelectedMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.findViewById(R.id.home);
        View mine = main.findViewById(R.id.mine);
        // Home starts selected. The listener is set after startup, so that first selection is
        // never recorded.
        assertTrue(home.isSelected());
        List<String> calls = new ArrayList<>();
        main.getViewBind().menu.setMenuListener(new MenuLayout.MenuListener() {
            @Override
            public void menuSelect(MenuLayout layout, MenuLayout.Menu menu, int index) {
                calls.add("select" + index);
            }

            @Override
            public void menuClick(MenuLayout layout, MenuLayout.Menu menu, int index) {
                calls.add("click" + index);
            }
        });
        // Mine sits at index 2. Its first tap must select it (select2), and a tap on the already
        // selected menu must report click2 instead of selecting it again.
        mine.performClick();
        mine.performClick();
        assertEquals(Arrays.asList("select2", "click2"), calls);
        assertTrue(mine.isSelected());
        assertFalse(home.isSelected());
    }

    @Test
    public void magicIndicatorLineBuildsTitlesFromConfig() {
        Activity activity = mineAct(MineAct.ABOUT);
        ViewPager2 pager = new ViewPager2(activity);
        // Three empty full-size pages, so the pager's item count matches the three titles below.
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                page.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return new RecyclerView.ViewHolder(page) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        IndicatorTitle named = () -> "推荐";
        IndicatorConfig config = new IndicatorConfig();
        // The titles mix a String, an IndicatorTitle and a string resource id. line must turn each
        // into text: the String as it stands, the IndicatorTitle through its method, and the int
        // through getString.
        config.setTitles(Arrays.asList("热门", named, R.string.about_title));
        config.setViewPager(pager);
        MagicIndicator indicator = new MagicIndicator(activity);
        WStandardKt.line(indicator, config, null, null);

        // line must install a CommonNavigator whose title views are TextViews, one per title.
        CommonNavigator navigator = (CommonNavigator) indicator.getNavigator();
        TextView[] titles = new TextView[3];
        for (int i = 0; i < 3; i++) titles[i] = (TextView) navigator.getPagerTitleView(i);
        assertEquals(Arrays.asList("热门", "推荐", activity.getString(R.string.about_title)),
                Arrays.asList(titles[0].getText().toString(), titles[1].getText().toString(),
                        titles[2].getText().toString()));

        // Clicking the third title must move the pager to item 2. The selected title then takes
        // colors[1] and the others colors[0]; the int casts unbox the Integer entries for
        // assertEquals.
        titles[2].performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals((int) config.getColors().get(1), titles[2].getCurrentTextColor());
        assertEquals((int) config.getColors().get(0), titles[0].getCurrentTextColor());
    }

    @Test
    public void numberRollingViewKeepsTheLatestNumber() {
        NumberRollingView view = new NumberRollingView(mineAct(MineAct.ABOUT));
        // The first call starts a rolling change (third argument true). The second, plain call
        // arrives while that still runs. After 600 ms of looper time the view must show 50, so the
        // rolling animation must not overwrite the later value when it ticks or ends.
        view.setContent("200", "100", true);
        view.setContent("50", "50", false); // a plain update while the count still rolls
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("50", view.getText().toString());
    }

    @Test
    public void onlyAvailablePayMethodRowStaysEnabled() {
        Activity activity = mineAct(MineAct.ABOUT);
        LinearLayout root = new LinearLayout(activity);
        // Each row holds two TextViews and an ImageView, one row for each PayMethod set below and
        // in the same order.
        for (int i = 0; i < 2; i++) {
            LinearLayout row = new LinearLayout(activity);
            row.addView(new TextView(activity));
            row.addView(new TextView(activity));
            row.addView(new ImageView(activity));
            root.addView(row);
        }
        // The private static methods list is replaced by reflection. With these field values the
        // first row (wx) is expected to be hidden and the second (zfb) to stay enabled.
        ReflectionHelpers.setStaticField(PayUtils.class, "methods",
                List.of(new PayUtils.PayMethod("wx", "1", "0"), new PayUtils.PayMethod("zfb", "0", "0")));
        List<String> chosen = new ArrayList<>();
        CouponUtils.Companion.bindPayMethod(root, false, 1, 0, m -> { chosen.add(m.getPayType()); return Unit.INSTANCE; });
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        assertTrue(root.getChildAt(1).isEnabled());
        // Clicking the enabled row must pass its PayMethod to the callback. Exactly one "zfb" is
        // then expected in chosen.
        root.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("zfb"), chosen);
    }

    @Test
    public void locationLooksUpOnceAfterReturningFromSettings() {
        ActivityController<MineAct> ac = Robolectric.buildActivity(MineAct.class,
                new Intent(app(), MineAct.class).putExtra("type", MineAct.ABOUT)).setup();
        // Reflection reads LocationUtils' private manager, then clears isLastLocation and
        // location, so a result left by an earlier test cannot satisfy this one.
        LocationManager lm = ReflectionHelpers.callInstanceMethod(LocationUtils.INSTANCE, "getManager");
        ReflectionHelpers.setStaticField(LocationUtils.class, "isLastLocation", false);
        ReflectionHelpers.setStaticField(LocationUtils.class, "location", null);
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are granted but both providers are off. start must therefore ask, in a
        // dialog, to open the location settings instead of looking a location up.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        List<Location> got = new ArrayList<>();
        LocationUtils.INSTANCE.start(l -> { got.add(l); return Unit.INSTANCE; });
        tap(R.id.confirm); // 打开: the location settings
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turning GPS on and then pausing and resuming the activity acts like coming back from
        // settings. This must give exactly one location callback.
        ac.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        // A second return must not start another lookup, so the count stays at 1.
        ac.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
    }
}
