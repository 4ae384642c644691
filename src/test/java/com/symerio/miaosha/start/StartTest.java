/*
 * Drives the app's start path under Robolectric. Each test seeds the first-run flag in the
 * preference helper and launches splash. It then follows the started intents one activity at a
 * time with follow, which checks the target class before building the activity from that exact
 * intent. The first-run test goes splash, guide, main twice: once leaving the guide by Back, once
 * by its visible start button. It then checks the report service start and the four tab fragments.
 * The other tests go straight from splash to main, show that main started alone hands off to
 * splash, and time the double-Back exit.
 */
package com.symerio.miaosha.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.GuideActivity;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.SplashActivity;
import com.symerio.miaosha.fragment.FragmentKill;
import com.symerio.miaosha.fragment.FragmentMy;
import com.symerio.miaosha.fragment.FragmentShowOrder;
import com.symerio.miaosha.fragment.FragmentWorthBuy;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starting the app, the first-run guide, the main screen's tabs and its double-Back exit. */
public class StartTest extends AppTestBase {

    /**
     * One helper instance shared by all tests; each test writes the first-run flag before launch,
     * because that flag alone decides whether splash goes to the guide or to main.
     */
    private final ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();

    /** Starts the activity the given one started, with the app's own intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the oldest queued started intent off the shadow's queue, so a second call on the
        // same activity returns the next one, not this one again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the captured intent rather than a fresh one keeps any extras the app put
        // on it; setup runs create, start and resume.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        return activity;
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly instead of dispatching, so only the activity's own Back
        // handling runs and no key-up follows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The guide's only shown start button (on page 3). */
    private static View startButton(GuideActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        View start = null;
        // Each pager child is one inflated guide page; the loop fails if more than one start
        // button is visible and returns null when none is.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start);
            if (button.getVisibility() == View.VISIBLE) {
                assertEquals(null, start);
                start = button;
            }
        }
        return start;
    }

    @Test
    public void firstRunShowsThreeGuidePagesThenBackOrStartOpensMainWithFourTabs() {
        psip.addIsFirstIn(true);
        psip.addNeedStart(false);
        SplashActivity splash = launch();
        // Splash finishes in the same setup pass that starts the guide.
        assertTrue(splash.isFinishing());
        GuideActivity guide = follow(splash, GuideActivity.class);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Back on the guide acts like finishing it: the first-run flag is cleared, the guide
        // finishes and main is started.
        back(guide);
        assertFalse(psip.getIsFirstIn());
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Re-arms the flag that the Back path just cleared, so the second launch reaches the guide
        // again.
        psip.addIsFirstIn(true);
        guide = follow(launch(), GuideActivity.class);
        startButton(guide).performClick();
        assertFalse(psip.getIsFirstIn());
        // Clears services started earlier in the test, so getNextStartedService below returns the
        // one this main start triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        MainActivity main = follow(guide, MainActivity.class);
        assertFalse(main.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReportService.class.getName(), service.getComponent().getClassName());
        assertEquals("service_report_all_pay_result_not_login_action", service.getStringExtra("service_report_action"));
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] tags = {"tab_kill", "tab_worth_buy", "tab_show_order", "tab_my"};
        Class<?>[] fragments = {FragmentKill.class, FragmentWorthBuy.class, FragmentShowOrder.class, FragmentMy.class};
        // tags[i] pairs with fragments[i]; each fragment is looked up by its tag only after
        // switching to its tab.
        for (int i = 0; i < tags.length; i++) {
            tabs.setCurrentTab(i);
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).getClass());
        }
    }

    @Test
    public void laterRunGoesStraightToMainAndMainAloneBouncesToSplash() {
        psip.addIsFirstIn(false);
        MainActivity main = follow(launch(), MainActivity.class);
        assertFalse(main.isFinishing());
        // A later run clears the need-start flag once main is up.
        assertFalse(psip.getNeedStart());

        // Main built without going through splash finishes itself and starts splash instead.
        MainActivity alone = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertTrue(alone.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        psip.addIsFirstIn(false);
        MainActivity main = follow(launch(), MainActivity.class);
        // The first press only shows the exit toast; main stays open.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2.1 s, past the two-second window, makes the next press count as a first press
        // again; the wait is real time, so this test takes over two seconds.
        Thread.sleep(2100);
        // Resets toasts so the check below sees the toast from this second press, not the earlier
        // one.
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press comes right after the last one, inside the window, so main finishes.
        back(main);
        assertTrue(main.isFinishing());
    }
}
