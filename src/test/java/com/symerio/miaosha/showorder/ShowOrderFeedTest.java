/*
 * Tests the show-order feed on tab index 2 of main: its rows, likes, comments, and the featured
 * detail screens opened directly from intents. The static field main and the helpers openFeed,
 * feed and row are shared with PublishOrderTest. Row views are built from the adapter rather than
 * read from the screen. Pull-to-refresh reloads are checked against changes made directly to the
 * stub server state.
 */
package com.symerio.miaosha.showorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.ShowOrderListItemCommentActivity;
import com.symerio.miaosha.activity.photoviewer.PhotoListViewerActivitiy;
import com.symerio.miaosha.activity.showorder.FeaturedOrderCommentActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.showorder.CommenWebviewContentActivity;
import com.symerio.miaosha.fragment.showorder.ShowOrderFeaturedDetailContentActivity;
import com.symerio.stubserver.StubState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feed, likes, comments, and the featured screens nothing opens. Rows: 3003, 3002, 3001. */
public class ShowOrderFeedTest extends AppTestBase {
    /**
     * Static, so PublishOrderTest's imports see the same instance; it is set by openFeed, which
     * must run before feed is called.
     */
    static MainActivity main;

    /** Main → 晒单 tab; returns the feed's list once loaded. */
    static PullToRefreshListView openFeed() {
        main = openMain(2);
        return feed();
    }

    /**
     * The feed list is the first child of the tab's list container.
     */
    static PullToRefreshListView feed() {
        View feed = main.getSupportFragmentManager().findFragmentByTag("tab_show_order").getView();
        return (PullToRefreshListView) ((ViewGroup) feed.findViewById(R.id.list_view_container)).getChildAt(0);
    }

    /**
     * Offsets by the header count and builds a fresh view (null convertView), so each call
     * reflects the adapter's current data.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void feedShowsPostsAndOpensPhotosAndBuy() {
        PullToRefreshListView ptr = openFeed();
        ListView list = ptr.getRefreshableView();
        View r = row(list, 2);
        assertEquals("小仙", text(r, R.id.showorder_list_user_name));
        assertEquals("T恤很舒服", text(r, R.id.showorder_list_user_comment));
        assertEquals("已成功返现1.5元", text(r, R.id.showorder_list_cash_back));
        assertEquals("3", text(r, R.id.showorder_list_action_priase_text));
        assertEquals("2", text(r, R.id.showorder_list_action_comment_text));
        ViewGroup thumbs = (ViewGroup) r.findViewById(R.id.showorder_list_publish_img_container);
        assertEquals(View.GONE, thumbs.getChildAt(2).getVisibility());
        assertEquals("即将返现5元", text(row(list, 1), R.id.showorder_list_cash_back));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.showorder_list_cash_back).getVisibility());

        thumbs.getChildAt(1).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoListViewerActivitiy.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the index of the tapped thumbnail and the array of all of this post's
        // images.
        assertEquals(1, viewer.getIntExtra("extra_show_img_index", -1));
        assertEquals(2, viewer.getStringArrayExtra("extra_selected_images").length);

        row(list, 1).findViewById(R.id.showorder_list_action_buy_container).performClick();
        Intent kill = shadowOf(main).getNextStartedActivity();
        assertEquals(KillDetailActivity.class.getName(), kill.getComponent().getClassName());
        // Row 1's buy opens kill 1; row 2's buy opens a web page activity instead.
        assertEquals(1, kill.getIntExtra("kill_detail_id", 0));
        r.findViewById(R.id.showorder_list_action_buy_container).performClick();
        assertEquals(TxxWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Adds a comment on the server only; the count changes after the pull-down reload.
        server.state().show(3001).comments.add(new StubState.Comment());
        pullDown(ptr);
        assertEquals("3", text(row(list, 2), R.id.showorder_list_action_comment_text));
    }

    @Test
    public void likeRaisesCountOncePerUser() {
        PullToRefreshListView ptr = openFeed();
        ListView list = ptr.getRefreshableView();
        row(list, 1).findViewById(R.id.showorder_list_action_priase_container).performClick();
        // Liking while logged out opens login and leaves the server count at 1.
        assertLogin(main);
        assertEquals(1, server.state().show(3002).zanCount);

        login();
        row(list, 1).findViewById(R.id.showorder_list_action_priase_container).performClick();
        settle();
        View r = row(list, 1);
        assertEquals("2", text(r, R.id.showorder_list_action_priase_text));
        ImageView icon = (ImageView) r.findViewById(R.id.showorder_list_action_priase_btn);
        // After the like the icon uses the pressed drawable, as checked by its resource id.
        assertEquals(R.drawable.showorder_list_action_priase_pressed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(2, server.state().show(3002).zanCount);

        pullDown(ptr);
        r = row(list, 1);
        assertEquals("2", text(r, R.id.showorder_list_action_priase_text));
        // After reload the count stays 2 and the like area has no click listener, so the same user
        // can't like twice.
        assertFalse(r.findViewById(R.id.showorder_list_action_priase_container).hasOnClickListeners());
    }

    @Test
    public void commentShowsAtTopAndIsStored() {
        ListView feed = openFeed().getRefreshableView();
        // Row 0 is post 3003, which has no comments yet.
        row(feed, 0).findViewById(R.id.showorder_list_action_comment_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShowOrderListItemCommentActivity act = Robolectric.buildActivity(ShowOrderListItemCommentActivity.class, intent).setup().get();
        settle();
        assertEquals("快来抢占沙发吧!", text(act.findViewById(android.R.id.content), R.id.listview_empty_footer_view_title));
        assertEquals("裙子很好看，推荐", text(act.getListView(), R.id.showorder_list_user_comment));

        EditText box = (EditText) act.findViewById(R.id.comment_content);
        box.setText("同款");
        act.findViewById(R.id.comment_send_btn).performClick();
        // Sending while logged out opens login and keeps the typed text.
        assertLogin(act);
        assertEquals("同款", box.getText().toString());

        login();
        box.setText("   ");
        act.findViewById(R.id.comment_send_btn).performClick();
        settle();
        // Whitespace-only text sends nothing: the list has no rows besides headers and footers.
        assertEquals(0, act.getListView().getAdapter().getCount() - act.getListView().getHeaderViewsCount() - act.getListView().getFooterViewsCount());

        box.setText("同款");
        act.findViewById(R.id.comment_send_btn).performClick();
        // The new comment shows at row 0 before any settle, and reaches the server after it.
        assertEquals("同款", text(row(act.getListView(), 0), R.id.showorder_list_user_comment));
        settle();
        assertEquals(1, server.state().show(3003).comments.size());
        assertEquals("同款", server.state().show(3003).comments.get(0).content);
    }

    @Test
    public void featuredScreensOpenPageAndComment() {
        // Built directly with its three extras: the post id, the shop page URL and the page the
        // detail web view loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOrderFeaturedDetailContentActivity.class)
                .putExtra("show_order_featured_content_activity_id", 3002)
                .putExtra("show_order_featured_content_activity_url", "http://127.0.0.1:8080/page/item?kill=1")
                .putExtra("kill_help_activity_load_url", "http://127.0.0.1:8080/page/show?id=3002");
        ShowOrderFeaturedDetailContentActivity detail = Robolectric.buildActivity(ShowOrderFeaturedDetailContentActivity.class, intent).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8080/page/show?id=3002", shadowOf(web).getLastLoadedUrl());

        detail.findViewById(R.id.show_order_detail_look_btn).performClick();
        Intent shop = shadowOf(detail).getNextStartedActivity();
        CommenWebviewContentActivity page = Robolectric.buildActivity(CommenWebviewContentActivity.class, shop).setup().get();
        assertEquals("http://127.0.0.1:8080/page/item?kill=1", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        detail.findViewById(R.id.show_order_comment_btn).performClick();
        // Commenting asks for login first; after login the same button opens the comment screen.
        assertLogin(detail);
        login();
        detail.findViewById(R.id.show_order_comment_btn).performClick();
        Intent commentIntent = shadowOf(detail).getNextStartedActivity();
        FeaturedOrderCommentActivity comment = Robolectric.buildActivity(FeaturedOrderCommentActivity.class, commentIntent).setup().get();
        EditText box = (EditText) comment.findViewById(R.id.account_recharge_input_box);
        // Blank text is rejected with a toast and nothing is sent.
        box.setText("  ");
        comment.findViewById(R.id.send_btn).performClick();
        assertEquals("请输入有效内容", ShadowToast.getTextOfLatestToast());
        box.setText("想买");
        comment.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals("想买", server.state().show(3002).comments.get(0).content);
        assertTrue(comment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // Returning RESULT_OK to the detail screen reloads its web view exactly once.
        shadowOf(detail).receiveResult(commentIntent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    static void assertLogin(Activity from) {
        // Consumes the next started intent, which must be the register screen with the login
        // action.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("login_action", intent.getStringExtra("action"));
    }
}
