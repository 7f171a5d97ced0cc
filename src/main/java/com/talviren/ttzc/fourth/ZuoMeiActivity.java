/*
 * Fits one column into PostListActivity: title() is the bar text, page(int) picks one of two page
 * requests, and adapter() binds the posts to this column's adapter using the shared adapter_xiebao
 * row.
 */
package com.talviren.ttzc.fourth;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talviren.ttzc.R;
import com.talviren.ttzc.activity.PostListActivity;
import com.talviren.ttzc.adapter.ZuoMeiAdapter;
import com.talviren.ttzc.bean.ResponePosts;
import com.talviren.ttzc.network.RetrofitClient;

import java.util.List;

import io.reactivex.Observable;

public class ZuoMeiActivity extends PostListActivity {

    @Override
    protected String title() {
        return "做美生活";
    }

    @Override
    protected Observable<? extends ResponePosts> page(int page) {
        // Page 1 gets the first request; any other number, such as 2, gets the second.
        return page == 1 ? RetrofitClient.getService().getZuoMeiPage1() : RetrofitClient.getService().getZuoMeiPage2();
    }

    @Override
    protected BaseQuickAdapter adapter(List posts) {
        return new ZuoMeiAdapter(R.layout.adapter_xiebao, posts);
    }
}
