package com.dalvilio.cloudmobile.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ServersListFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
    public final ServersListFragment outer;
    public ServersListFragment$1(ServersListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // The swipe-to-refresh gesture delegates straight to the fragment's own refresh.
        outer.refresh();
    }
}
