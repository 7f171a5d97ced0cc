/*
 * Plugs one column into PostListActivity: title() gives the bar text, page(int) picks one of two
 * page requests, and adapter() binds the posts to this column's adapter using the shared
 * adapter_xiebao row.
 */
package com.talviren.ttzc.fourth;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talviren.ttzc.R;
import com.talviren.ttzc.activity.PostListActivity;
import com.talviren.ttzc.adapter.ShuMaJiaAdapter;
import com.talviren.ttzc.bean.ResponePosts;
import com.talviren.ttzc.network.RetrofitClient;

import java.util.List;

import io.reactivex.Observable;

public class ShuMaJiaActivity extends PostListActivity {

    @Override
    protected String title() {
        return "数码家电";
    }

    @Override
    protected Observable<? extends ResponePosts> page(int page) {
        // Page 1 gets the first request; 2 or any other number gets the second one.
        return page == 1 ? RetrofitClient.getService().getShuMaJiaPage1() : RetrofitClient.getService().getShuMaJiaPage2();
    }

    @Override
    protected BaseQuickAdapter adapter(List posts) {
        return new ShuMaJiaAdapter(R.layout.adapter_xiebao, posts);
    }
}
