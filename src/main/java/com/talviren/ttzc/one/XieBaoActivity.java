/*
 * Gives PostListActivity one column: title() is the bar text, page(int) selects one of two page
 * requests, and adapter() wraps the posts in this column's adapter with the shared adapter_xiebao
 * row.
 */
package com.talviren.ttzc.one;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talviren.ttzc.R;
import com.talviren.ttzc.activity.PostListActivity;
import com.talviren.ttzc.adapter.XieBaoAdapter;
import com.talviren.ttzc.bean.ResponePosts;
import com.talviren.ttzc.network.RetrofitClient;

import java.util.List;

import io.reactivex.Observable;

public class XieBaoActivity extends PostListActivity {

    @Override
    protected String title() {
        return "鞋包";
    }

    @Override
    protected Observable<? extends ResponePosts> page(int page) {
        // Only 1 selects the first page; 2 or any other number selects the second.
        return page == 1 ? RetrofitClient.getService().getXieBaoPage1() : RetrofitClient.getService().getXieBaoPage2();
    }

    @Override
    protected BaseQuickAdapter adapter(List posts) {
        return new XieBaoAdapter(R.layout.adapter_xiebao, posts);
    }
}
