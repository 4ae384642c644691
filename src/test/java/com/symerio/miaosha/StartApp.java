package com.symerio.miaosha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        for (int screens = 0; next != null && screens < 10; screens++) {
            Activity activity = start(next);
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null && !activity.isFinishing()) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                settle();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        int count = tabs == null ? 1 : moveTabIndicators(tabs);
        for (int i = 0; i < count; i++) {
            if (tabs != null) {
                tabs.setCurrentTab(i);
                settle();
            }
            save(activity, cls.getSimpleName() + (tabs == null ? "" : "-tab" + i));
        }
        return activity;
    }

    /** Robolectric's TabHost shadow puts each tab's indicator into the TabHost itself: put them into its TabWidget. */
    private static int moveTabIndicators(TabHost tabs) {
        for (int i = tabs.getChildCount() - 1; i > 0; i--) {
            View indicator = tabs.getChildAt(i);
            tabs.removeViewAt(i);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabs.getTabWidget().addView(indicator, 0);
        }
        return tabs.getTabWidget().getTabCount();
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
}
