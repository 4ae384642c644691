package com.symerio.miaosha.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.base.CommonResponseBody;

import java.util.List;

/**
 * The paged, pull-to-refresh list behind RefreshingListBaseActivity and RefreshingListBaseFragment.
 * The first page is page 0 (offset 0 for lists paged by offset); scrolling to the end loads the
 * next one until a page comes back with fewer than PAGE_SIZE items. A pull or a scroll while a
 * load runs is ignored.
 */
class RefreshingListViewWrap implements PullToRefreshBase.OnRefreshListener<ListView>,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * What the list screens implement.
     */
    interface ListOwner {
        void addListViewToContainer(View listView);

        View getCovertView(int position);

        void initCovertView(View convertView, int position);

        String getRequestType();

        RequestParams getRequestParams();

        boolean isRequestNeedSignParams();

        List getViewListData();

        void addAll(CommonResponseBody resultBody);

        View getEmptyFooterView();

        void notifyLoadListEnd();
    }

    /**
     * The server's page size.
     */
    private static final int PAGE_SIZE = 10;

    private final ListOwner owner;
    /**
     * The PullToRefreshListView, or the SwipeRefreshLayout holding the list (R.id.list_view).
     */
    private View listView;
    private ListView contentView;
    private BaseAdapter adapter;
    private View footerView;
    private boolean isLoading;
    private boolean hasMore;
    private int page;

    RefreshingListViewWrap(ListOwner owner) {
        this.owner = owner;
    }

    static View inflateEmptyFooterView(LayoutInflater inflater, String emptyString) {
        View footer = inflater.inflate(R.layout.common_listview_empty_footer_item, null);
        ((TextView) footer.findViewById(R.id.listview_empty_footer_view_title)).setText(emptyString);
        return footer;
    }

    /**
     * Hands a new list view to the owner unless the current one already sits in container.
     */
    void attach(ViewGroup container, boolean isSwipeRefresh) {
        if (listView != null && listView.getParent() == container) {
            return;
        }
        Context context = container.getContext();
        if (isSwipeRefresh) {
            SwipeRefreshLayout layout = new SwipeRefreshLayout(context);
            contentView = new ListView(context);
            contentView.setId(R.id.list_view);
            contentView.setOnScrollListener(this);
            layout.addView(contentView);
            layout.setOnRefreshListener(this);
            listView = layout;
        } else {
            PullToRefreshListView refreshListView = (PullToRefreshListView) LayoutInflater.from(context)
                    .inflate(R.layout.common_pullrefresh_listview, null);
            refreshListView.setOnRefreshListener(this);
            refreshListView.setOnScrollListener(this);
            contentView = refreshListView.getRefreshableView();
            listView = refreshListView;
        }
        footerView = null;
        // Headers added by the owner go in before the adapter.
        owner.addListViewToContainer(listView);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return owner.getViewListData().size();
            }

            @Override
            public Object getItem(int position) {
                return owner.getViewListData().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = owner.getCovertView(position);
                }
                owner.initCovertView(convertView, position);
                return convertView;
            }
        };
        contentView.setAdapter(adapter);
    }

    /**
     * Loads the first page, whose items replace the list, or the next page.
     */
    void load(final boolean isFirstPage) {
        if (isLoading || listView == null) {
            return;
        }
        RequestParams params = owner.getRequestParams();
        if (!isFirstPage) {
            if (params.has("offset")) {
                params.put("offset", owner.getViewListData().size());
            } else {
                params.put("page", page + 1);
            }
        }
        isLoading = true;
        new CommonRequestWrap(listView.getContext(), owner.getRequestType(), params, owner.isRequestNeedSignParams(),
                new CommonRequestWrapDelegateAbstractImpl() {
                    @Override
                    public void requestServerSuccess(CommonResponseBody responseBody) {
                        List items = responseBody.getList();
                        if (isFirstPage) {
                            owner.getViewListData().clear();
                            page = 0;
                        } else {
                            page++;
                        }
                        hasMore = items != null && items.size() >= PAGE_SIZE;
                        if (items != null) {
                            owner.addAll(responseBody);
                        }
                        update();
                    }

                    @Override
                    public void requestServerEnd(ProgressDialog progressDialog) {
                        isLoading = false;
                        owner.notifyLoadListEnd();
                    }
                }).getRequest();
    }

    void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends the refresh indicator and shows the empty footer while the list is empty.
     */
    void end() {
        if (listView instanceof PullToRefreshListView) {
            ((PullToRefreshListView) listView).onRefreshComplete();
        } else if (listView != null) {
            ((SwipeRefreshLayout) listView).setRefreshing(false);
        }
        if (!owner.getViewListData().isEmpty()) {
            removeFooterView();
        } else if (footerView == null && contentView != null) {
            footerView = owner.getEmptyFooterView();
            contentView.addFooterView(footerView, null, false);
        }
    }

    void removeFooterView() {
        if (footerView != null) {
            contentView.removeFooterView(footerView);
            footerView = null;
        }
    }

    ListView getListView() {
        return contentView;
    }

    boolean isRefreshing() {
        if (listView instanceof PullToRefreshListView) {
            return ((PullToRefreshListView) listView).isRefreshing();
        }
        return listView != null && ((SwipeRefreshLayout) listView).isRefreshing();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        load(true);
    }

    @Override
    public void onRefresh() {
        load(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && firstVisibleItem + visibleItemCount >= totalItemCount && !owner.getViewListData().isEmpty()) {
            load(false);
        }
    }
}
