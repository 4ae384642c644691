/*
 * Robolectric tests for the settings screen and the pages it opens, plus the FAQ, feedback,
 * balance, help and suggestion screens. Most tests open the main screen on tab index 3 and click a
 * view of the fragment tagged "tab_my", using the helpers my and start. Each test then checks the
 * outcome in three places: the preference helper psip, the toasts and dialogs Robolectric records,
 * and the intents the activity starts. Activities are never launched for real; the test takes the
 * recorded intent and builds the target activity from it, so extras arrive as the app set them.
 */
package com.symerio.miaosha.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.MiaoShaLocalStorageUtil;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.GuideActivity;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.fragment.my.AboutActivity;
import com.symerio.miaosha.fragment.my.BalanceActivity;
import com.symerio.miaosha.fragment.my.FragmentMyWallet;
import com.symerio.miaosha.fragment.my.HelpActivity;
import com.symerio.miaosha.fragment.my.SettingActivity;
import com.symerio.miaosha.fragment.my.SuggestionActivity;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Settings, the FAQ page, feedback, and the other version's wallet screens. */
public class SettingsTest extends AppTestBase {
    /**
     * Preference helper that the push toggle, the guide screen and logout write to; the tests read
     * its getters after clicking to see what each click stored.
     */
    private final ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();

    @Test
    public void settingsFromMyTogglePushHelpUpdateAbout() {
        // Seeds the switch as on, so the first click below must turn it off and the second must
        // turn it back on.
        psip.addMessageSwitch(true);
        // Clicking the left image of the My tab starts the settings screen; the cast fails the
        // test if some other activity was started.
        SettingActivity settings = (SettingActivity) start(openMain(3), R.id.imageView_left);
        View toggle = settings.findViewById(R.id.message_switch);
        toggle.performClick();
        assertFalse(psip.getMessageSwitch());
        // Each click updates two things together: the stored switch and the push client's paused
        // flag.
        assertTrue(MiPushClient.pushPaused);
        toggle.performClick();
        assertTrue(psip.getMessageSwitch());
        assertFalse(MiPushClient.pushPaused);

        settings.findViewById(R.id.setting_help_item).performClick();
        // The help row starts the guide screen, and the intent carries the flag marking it as
        // opened from My.
        Intent guideIntent = shadowOf(settings).getNextStartedActivity();
        assertTrue(guideIntent.getBooleanExtra(GuideActivity.IS_FROM_FRAGMENT_MY, false));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        // Back on a guide opened this way finishes it, and the need-start preference stays false.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
        assertFalse(psip.getNeedStart());

        settings.findViewById(R.id.setting_app_check_update_item).performClick();
        // Checking for updates only shows a toast with the expected text.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_app_about_item).performClick();
        // The about screen is built from the intent that settings started, and it shows version
        // 1.0.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesImageCache() throws IOException {
        // The file is written before the activity is built because the cache size label is filled
        // in during setup; 4096 bytes makes the label differ from the empty value.
        File cached = new File(new MiaoShaLocalStorageUtil().getImageCacheDir(), "img.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View item = settings.findViewById(R.id.setting_clear_cache_item);
        // "0.0KB" is what the label shows for an empty cache, so a different value proves the file
        // was counted.
        assertNotEquals("0.0KB", ((TextView) item.findViewById(R.id.item_detail)).getText().toString());
        item.performClick();
        // One click both deletes the cached file and refreshes the label.
        assertEquals("0.0KB", ((TextView) item.findViewById(R.id.item_detail)).getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void logoutNeedsConfirmation() {
        // Logging in first gives a non-empty access key, so clearing it on logout can be seen.
        login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_exit_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel only dismisses the dialog; the key must still be there.
        dialog.findViewById(R.id.activity_with_draw_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(psip.getAccessKey().isEmpty());

        settings.findViewById(R.id.setting_exit_btn).performClick();
        // Logout is clicked again because the first dialog is gone, and this time the confirm
        // button is pressed. It clears the key and finishes settings.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.activity_with_draw_ok_btn).performClick();
        assertTrue(psip.getAccessKey().isEmpty());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void faqOpensHelpPageUnderItsTitle() {
        // The FAQ row opens a help activity whose title and loaded web page URL are checked.
        Activity help = start(openMain(3), R.id.question_item);
        assertEquals("常见问题", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertEquals("http://api.shop.example/static/page/QA.html",
                shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void feedbackCarriesCachedPhone() {
        login();
        MainActivity main = openMain(3);
        assertEquals(PHONE, UserInfoPreUtil.getInstance().getUserPhone());
        my(main).findViewById(R.id.suggest_item).performClick();
        assertEquals(ConversationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A fresh FeedbackAgent reads the stored user info, so this proves the click saved the
        // phone as the feedback contact.
        assertEquals(PHONE, new FeedbackAgent(main).getUserInfo().getContact().get("phone"));
    }

    @Test
    public void otherVersionScreensOpen() {
        login();
        // The wallet class is built as an activity; its balance row starts the balance screen.
        FragmentMyWallet wallet = Robolectric.buildActivity(FragmentMyWallet.class).setup().get();
        wallet.findViewById(R.id.item_balance).performClick();
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        // Settles so the balance list has its loaded rows before the first entry is read.
        settle();
        ListView list = (ListView) balance.findViewById(android.R.id.list);
        // Position getHeaderViewsCount() is the first data row, skipping any list headers.
        TextView first = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_value);
        assertEquals("-9.9", first.getText().toString());
        // These screens are only checked to build and stay unfinished when opened without extras.
        assertFalse(Robolectric.buildActivity(HelpActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(SuggestionActivity.class).setup().get().isFinishing());
    }

    /**
     * Returns the root view of the fragment tagged "tab_my"; if no fragment has that tag the call
     * throws and the test fails.
     */
    private static View my(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab_my").getView();
    }

    /** Clicks a view of My and starts the activity it asks for. */
    private static Activity start(MainActivity main, int viewId) {
        // Click, take the intent it recorded, load the activity class named by its component, and
        // build that class from the same intent. A class that can't be found becomes an
        // AssertionError, so the test fails instead of needing a checked exception.
        my(main).findViewById(viewId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
