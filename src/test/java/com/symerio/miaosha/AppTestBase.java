package com.symerio.miaosha;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symerio.miaosha.activity.MainActivity;

import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;
import com.symerio.stubserver.StubServer;
import com.symerio.stubserver.StubState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app's code in Robolectric against the stub server, on the port of the app's api_base_url setting.
 * Each test starts logged out; the preference singletons outlive Robolectric's per-test application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800138000";
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logOut() {
        ProjectSettingInfoPreUtl.getInstance().clearLoginInfo();
        UserInfoPreUtil.getInstance().clearUserInfo();
    }

    /** Logs the seeded user in as the bind step does: its keys stored. */
    protected static StubState.User login() {
        StubState.User user = server.state().user(PHONE);
        ProjectSettingInfoPreUtl.getInstance().addAccessKey(user.accessKey);
        ProjectSettingInfoPreUtl.getInstance().addSecretKey(user.secretKey);
        return user;
    }

    /** Starts the main screen as the guide or splash screen leaves it, lets it load, and switches to the tab. */
    protected static MainActivity openMain(int tab) {
        ProjectSettingInfoPreUtl.getInstance().addNeedStart(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(); // home loads (and caches the profile when logged in) before the tab is tapped
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        settle();
        return main;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first pull-to-refresh list in root, depth first. */
    protected static PullToRefreshListView list(View root) {
        if (root instanceof PullToRefreshListView) {
            return (PullToRefreshListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            PullToRefreshListView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger pulls the list down from its top and lets go. */
    protected static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 60, 1000, 1000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        settle();
    }

    /** Lets loopj's callbacks, posted to the main looper from its threads, run. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
