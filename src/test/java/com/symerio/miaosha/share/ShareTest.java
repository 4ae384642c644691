/*
 * Tests the share dialog on the invite and kill screens for each target: QQ friend, QQ zone,
 * WeChat friend, WeChat timeline and Weibo. Each SDK entry point keeps its last request in a
 * static field (Tencent.lastShareParams, WXAPIFactory.lastReq, WeiboShareSDK.lastRequest), and the
 * tests assert on those fields. Whether a target's app is installed is set through the shadow
 * package manager. Weibo also depends on a token stored with AccessTokenKeeper: with no token it
 * runs SSO first. WeChat and Weibo build their request after loading an image in the background,
 * so those asserts go through waitFor.
 */
package com.symerio.miaosha.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.my.InviteFriendActivity;
import com.symerio.miaosha.sina.AccessTokenKeeper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

public class ShareTest extends AppTestBase {
    /**
     * Passed as the invite screen's extra and expected back unchanged as the QQ target URL.
     */
    private static final String INVITE_URL = "http://127.0.0.1:8080/page/invite?code=XIAOXIAN";

    @Before
    public void forgetShares() {
        // These static fields outlive a single test, so they are reset before each one; otherwise
        // an earlier share could pass a later null check or waitFor.
        Tencent.lastShareParams = null;
        WXAPIFactory.lastReq = null;
        WeiboShareSDK.lastRequest = null;
    }

    /** Opened as 我的 → 邀请好友 opens it, the invite button shares the invite URL. */
    @Test
    public void inviteSharesInviteUrl() {
        // Without the QQ package the share stops at an install toast, as
        // missingAppToastsAndSendsNothing shows.
        install("com.tencent.mobileqq");
        InviteFriendActivity a = invite(INVITE_URL);
        assertFalse(a.isFinishing());
        assertEquals("邀请好友", ((TextView) a.findViewById(R.id.title)).getText().toString());

        share(a, R.id.invite_friend_btn, R.id.share_to_qq_friend);
        Bundle p = Tencent.lastShareParams;
        // A QQ friend share carries req_type 1; the QQ zone share further down carries 0.
        assertEquals(1, p.getInt("req_type"));
        assertEquals("我送大家购物券啦!", p.getString("title"));
        assertEquals(INVITE_URL, p.getString("targetUrl"));
        assertTrue(p.getString("summary").contains("5元购物券"));
        assertTrue(p.getString("imageUrl").endsWith("invite_friend.jpg"));
    }

    /** The kill page's top-bar share sends the kill to each of the five targets' SDKs. */
    @Test
    public void killSharesToEveryTarget() {
        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        install("com.sina.weibo");
        // Opens kill 2 by its id extra; the settle lets its details load before sharing.
        Activity a = Robolectric.buildActivity(KillDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                KillDetailActivity.class).putExtra(KillDetailActivity.KILL_DETAIL_ID, 2)).setup().get();
        settle();
        // Drops any activity starts made while loading, so the later check for a
        // started-for-result activity sees only what the Weibo share did.
        shadowOf(a).clearNextStartedActivities();
        String title = "淘小仙超值秒杀进行中，快来抢呀！";

        share(a, R.id.imageView_right, R.id.share_to_qq_friend);
        assertEquals(1, Tencent.lastShareParams.getInt("req_type"));
        assertEquals(title, Tencent.lastShareParams.getString("title"));
        assertEquals("蓝牙耳机", Tencent.lastShareParams.getString("summary"));
        assertTrue(Tencent.lastShareParams.getString("imageUrl").endsWith("/img/red.png"));

        share(a, R.id.imageView_right, R.id.share_to_qq_circle);
        assertEquals(0, Tencent.lastShareParams.getInt("req_type"));
        assertEquals(title, Tencent.lastShareParams.getString("title"));
        // The zone share sends imageUrl as a string list, whereas the friend share sends a single
        // string.
        assertTrue(Tencent.lastShareParams.getStringArrayList("imageUrl").get(0).endsWith("/img/red.png"));

        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        int[] rows = {R.id.share_to_wx_friend, R.id.share_to_wx_circle};
        for (int i = 0; i < 2; i++) {
            // Reset on every pass, so waitFor waits for this scene's request and not the one left
            // by the previous pass.
            WXAPIFactory.lastReq = null;
            share(a, R.id.imageView_right, rows[i]);
            waitFor(() -> WXAPIFactory.lastReq != null);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
            assertEquals(scenes[i], req.scene);
            assertEquals(title, req.message.title);
            assertEquals("蓝牙耳机", req.message.description);
            assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("pkgname=com.symerio.miaosha"));
            // Non-empty thumbnail bytes show the image finished loading before the request was
            // sent.
            assertTrue(req.message.thumbData.length > 0);
        }

        AccessTokenKeeper.writeAccessToken(a, com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(token()));
        share(a, R.id.imageView_right, R.id.share_to_sina_weibo);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        waitFor(() -> WeiboShareSDK.lastRequest != null);
        SendMultiMessageToWeiboRequest w = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
        assertTrue(w.multiMessage.textObject.text.startsWith("淘小仙，做有情怀的网购返利神器！"));
        assertTrue(w.multiMessage.imageObject.imageData.length > 0);
    }

    /** A target whose app is missing shows the code's toast and reaches no SDK. */
    @Test
    public void missingAppToastsAndSendsNothing() {
        // No package is installed here, so every target must refuse.
        InviteFriendActivity a = invite(INVITE_URL);
        int[] rows = {R.id.share_to_qq_friend, R.id.share_to_qq_circle, R.id.share_to_wx_friend,
                R.id.share_to_wx_circle, R.id.share_to_sina_weibo};
        // Indexed in step with rows: both QQ rows share one toast, both WeChat rows another.
        String[] toasts = {"请先安装QQ客户端", "请先安装QQ客户端", "请先安装微信客户端", "请先安装微信客户端", "请先安装新浪微博客户端"};
        for (int i = 0; i < rows.length; i++) {
            share(a, R.id.invite_friend_btn, rows[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Settles before the null checks so any background work has had its turn to post a
        // request.
        settle();
        assertNull(Tencent.lastShareParams);
        assertNull(WXAPIFactory.lastReq);
        assertNull(WeiboShareSDK.lastRequest);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** Weibo without a stored token: SSO first (a cancelled one shares nothing), then the share follows by itself. */
    @Test
    public void weiboSignsInFirstThenShares() {
        // Weibo is installed but has no stored token, so sharing must start SSO first.
        install("com.sina.weibo");
        InviteFriendActivity a = invite(INVITE_URL);
        ShadowActivity sa = shadowOf(a);

        share(a, R.id.invite_friend_btn, R.id.share_to_sina_weibo);
        ShadowActivity.IntentForResult sso = sa.getNextStartedActivityForResult();
        assertEquals(SsoHandler.REQUEST_CODE_SSO_AUTH, sso.requestCode);
        assertEquals("com.sina.weibo", sso.intent.getComponent().getPackageName());
        // A cancelled SSO result must send nothing and store no valid token.
        sa.receiveResult(sso.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(WeiboShareSDK.lastRequest);
        assertFalse(AccessTokenKeeper.readAccessToken(a).isSessionValid());

        share(a, R.id.invite_friend_btn, R.id.share_to_sina_weibo);
        sso = sa.getNextStartedActivityForResult();
        sa.receiveResult(sso.intent, Activity.RESULT_OK, new Intent().putExtras(token()));
        waitFor(() -> WeiboShareSDK.lastRequest != null);
        assertEquals("wb-token", AccessTokenKeeper.readAccessToken(a).getToken());
        assertNull(sa.getNextStartedActivityForResult());
        assertNotNull(((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.textObject);
    }

    /** Invite without a cached invite URL: the screen closes at once. */
    @Test
    public void noInviteUrlCloses() {
        // A null URL extra makes the invite screen finish during setup.
        assertTrue(invite(null).isFinishing());
    }

    /**
     * Always puts the extra, even when url is null, then builds and sets up the screen.
     */
    private static InviteFriendActivity invite(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class);
        intent.putExtra("invite_friend_url", url);
        return Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
    }

    private static void install(String pkg) {
        // Registers a package with only its name set, so the app's installed-app check finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Token extras in the shape Oauth2AccessToken.parseAccessToken and the SSO result read;
     * expires_in is in seconds, 86400 being one day.
     */
    private static Bundle token() {
        Bundle b = new Bundle();
        b.putString("access_token", "wb-token");
        b.putString("uid", "1001");
        b.putString("expires_in", "86400");
        return b;
    }

    /** Taps the screen's share button, then a row of the share dialog, which closes. */
    private static void share(Activity a, int button, int row) {
        // Asserts that the button opened the dialog and that picking a row dismissed it, so a row
        // that doesn't close the dialog fails here.
        a.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(row).performClick();
        assertFalse(dialog.isShowing());
    }

    /** WeChat and Weibo load the image in an AsyncTask before they hand the message on. */
    private static void waitFor(BooleanSupplier done) {
        // Settles at most 100 times, stopping as soon as the condition holds; the final assert
        // fails the test if it never did.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(done.getAsBoolean());
    }
}
