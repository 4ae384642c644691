package com.symerio.miaosha.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.bean.base.CommonResponseBody;

import java.util.List;

/**
 * A top-bar screen showing one paged server list with pull to refresh. The subclass sets
 * containerView after super.onCreate and then calls loadListData; the list view is handed to
 * addListViewToContainer, and its rows come from getCovertView/initCovertView over getViewListData.
 */
public abstract class RefreshingListBaseActivity extends TopBarBaseActivity implements RefreshingListViewWrap.ListOwner {

    private static final Object LIST_HEADER_VIEW_TAG = "list_header_view";

    protected ViewGroup containerView;
    protected LayoutInflater inflater;
    protected Context context;

    private final RefreshingListViewWrap listViewWrap = new RefreshingListViewWrap(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        inflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
    }

    public abstract void addListViewToContainer(View listView);

    public abstract View getCovertView(int position);

    public abstract void initCovertView(View convertView, int position);

    /**
     * The request path of the list.
     */
    public abstract String getRequestType();

    public abstract List getViewListData();

    /**
     * The params of the first page; later pages change "page" (or "offset") in them.
     */
    public abstract RequestParams getRequestParams();

    public boolean isRequestNeedSignParams() {
        return false;
    }

    public String getEmptyString() {
        return "暂无数据";
    }

    public View getEmptyFooterView() {
        return RefreshingListViewWrap.inflateEmptyFooterView(inflater, getEmptyString());
    }

    public void addAll(CommonResponseBody resultBody) {
        getViewListData().addAll(resultBody.getList());
    }

    /**
     * Called after each list request, whatever its outcome.
     */
    public void notifyLoadListEnd() {
        listViewWrap.end();
    }

    public void loadListData() {
        listViewWrap.attach(containerView, false);
        listViewWrap.load(true);
    }

    public void reFreshingListData() {
        listViewWrap.load(true);
    }

    public void updateListView() {
        listViewWrap.update();
    }

    public void removeFooterView() {
        listViewWrap.removeFooterView();
    }

    public ListView getListView() {
        return listViewWrap.getListView();
    }

    public boolean isListViewRefreshing() {
        return listViewWrap.isRefreshing();
    }

    /**
     * The tag of header views added to the list.
     */
    public Object getListHeaderViewTag() {
        return LIST_HEADER_VIEW_TAG;
    }
}
