package com.symerio.miaosha.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.bean.base.CommonResponseBody;

import java.util.List;

/**
 * A fragment showing one paged server list with pull to refresh. getFragmentView builds the view
 * and sets containerView; the list view is handed to addListViewToContainer. Subclasses with a
 * bean type get a SwipeRefreshLayout holding the ListView R.id.list_view instead of a
 * PullToRefreshListView.
 */
public abstract class RefreshingListBaseFragment<T> extends Fragment implements RefreshingListViewWrap.ListOwner {

    protected ViewGroup containerView;
    protected LayoutInflater inflater;

    private final RefreshingListViewWrap listViewWrap = new RefreshingListViewWrap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return getFragmentView();
    }

    public abstract View getFragmentView();

    public abstract void addListViewToContainer(View listView);

    public abstract List<T> getViewListData();

    public abstract View getCovertView(int position);

    public abstract void initCovertView(View convertView, int position);

    /**
     * The request path of the list.
     */
    public abstract String getRequestType();

    /**
     * The params of the first page; later pages change "page" (or "offset") in them.
     */
    public abstract RequestParams getRequestParams();

    public boolean isRequestNeedSignParams() {
        return false;
    }

    /**
     * Whether reloadFragmentListData fetches the list even when it already holds items.
     */
    public boolean isNeedLoadDataFromNetWork() {
        return true;
    }

    public Class<T> getBeanType() {
        return null;
    }

    public String getEmptyString() {
        return "暂无数据";
    }

    public View getEmptyFooterView() {
        return RefreshingListViewWrap.inflateEmptyFooterView(inflater, getEmptyString());
    }

    @SuppressWarnings("unchecked")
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
        listViewWrap.attach(containerView, getBeanType() != null);
        listViewWrap.load(true);
    }

    /**
     * Puts the list into a (new) fragment view; it is fetched again unless it holds items and
     * isNeedLoadDataFromNetWork is false.
     */
    public void reloadFragmentListData() {
        if (isNeedLoadDataFromNetWork() || getViewListData().isEmpty()) {
            loadListData();
        } else {
            listViewWrap.attach(containerView, getBeanType() != null);
        }
    }

    public void reFreshingListData() {
        listViewWrap.load(true);
    }

    public void updateListView() {
        listViewWrap.update();
    }

    public boolean isActivityAttached() {
        return isAdded();
    }

    public Activity getAttachActivity() {
        return isAdded() ? getActivity() : null;
    }
}
