/*
 * Opens MainActivity on tab 1 and checks that the worth-buy tab shows three category tabs and two
 * guide rows served by the stub server. It then adds a guide on the server, pulls the list to
 * refresh, and clicks a row to check the web view intent it starts. row() lays out the list so its
 * row views exist before they are read.
 */
package com.symerio.miaosha.worthbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.stubserver.StubState;

import org.junit.Test;

/** The 值得买 tab's category tabs, guide rows, pull to refresh and a row opening the shopping web view. */
public class WorthBuyTest extends AppTestBase {

    @Test
    public void worthBuyTabListsCategoriesAndGuides() {
        MainActivity main = openMain(1);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_title_view);
        assertEquals(3, tabs.getChildCount());
        assertEquals("时尚女装", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("鞋靴箱包", ((TextView) tabs.getChildAt(2)).getText().toString());

        PullToRefreshListView pull = list(main.findViewById(R.id.view_pager));
        ListView list = pull.getRefreshableView();
        View row = row(list, 0);
        assertEquals("淘宝", text(row, R.id.textView_from));
        assertEquals("雪纺连衣裙", text(row, R.id.textView_title));
        assertEquals("￥39.9", text(row, R.id.textView_curprice));
        assertEquals("返现2.5元", text(row, R.id.textView_cashback_tag));
        // The ListView's adapter also counts header and footer views, so they are subtracted to
        // get the guides alone.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // A new guide in category 1, put first on the server so it becomes row 0 after the
        // refresh.
        StubState.Guide g = new StubState.Guide();
        g.id = 9;
        g.cid = 1;
        g.title = "新款风衣";
        g.source = "天猫";
        g.price = 99;
        g.urlToBuy = "http://127.0.0.1:8080/page/item?guide=9";
        server.state().guides.add(0, g);
        pullDown(pull);
        assertEquals("新款风衣", text(row(list, 0), R.id.textView_title));

        // After the refresh, row 1 is the former first row, guide 1. That is why the bean's root
        // URL ends in guide=1 and item_id is 1.
        row(list, 1).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(TxxWebViewActivity.class.getName(), web.getComponent().getClassName());
        TxxWebViewActionBean bean = web.getParcelableExtra("txx_action_bean");
        assertEquals("action_for_worth_buy", bean.getActionMethod());
        assertTrue(bean.getRootUrl().endsWith("/page/item?guide=1"));
        assertEquals(1, bean.getExtraMap().get("item_id"));
    }

    private static View row(ListView list, int position) {
        // Rows exist as children only after layout. The exact 480 by 3000 size leaves room for
        // several rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        // getChildAt counts visible children, so this holds only while the list is scrolled to its
        // top.
        return list.getChildAt(list.getHeaderViewsCount() + position);
    }
}
