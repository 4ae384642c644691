package com.symerio.miaosha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.symerio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher would, in Robolectric: the stub server, then the manifest's MAIN/LAUNCHER
 * activity, then each activity that the app itself starts (a screen that starts none is left with Back, as a user
 * leaves the guide). Saves a PNG of each screen, and of each tab of a tabbed screen, under target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        StubServer server = StubServer.start(8080);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            for (int screens = 0; next != null && screens < 10; screens++) {
                Activity activity = start(next);
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null && !activity.isFinishing()) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    settle();
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            server.stop();
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        int count = tabs == null ? 1 : tabs.getTabWidget().getTabCount();
        for (int i = 0; i < count; i++) {
            if (tabs != null) {
                tabs.setCurrentTab(i);
                settle();
            }
            save(activity, cls.getSimpleName() + (tabs == null ? "" : "-tab" + i));
        }
        return activity;
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /** Lets loopj's callbacks, posted to the main looper from its threads, run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
