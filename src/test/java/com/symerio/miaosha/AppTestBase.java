package com.symerio.miaosha;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;
import com.symerio.stubserver.StubServer;
import com.symerio.stubserver.StubState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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
