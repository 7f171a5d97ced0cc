/*
 * Plugs one column into PostListActivity: title() supplies the bar text, page(int) picks one of
 * two page requests, and adapter() binds the posts to this column's adapter with the shared
 * adapter_xiebao row.
 */
package com.talviren.ttzc.one;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talviren.ttzc.R;
import com.talviren.ttzc.activity.PostListActivity;
import com.talviren.ttzc.adapter.ShengHouAdapter;
import com.talviren.ttzc.bean.ResponePosts;
import com.talviren.ttzc.network.RetrofitClient;

import java.util.List;

import io.reactivex.Observable;

public class MoreActivity extends PostListActivity {

    @Override
    protected String title() {
        return "生活";
    }

    @Override
    protected Observable<? extends ResponePosts> page(int page) {
        // Page 1 maps to the first request; 2 or any other number maps to the second.
        return page == 1 ? RetrofitClient.getService().getShengHouPage1() : RetrofitClient.getService().getShengHouPage2();
    }

    @Override
    protected BaseQuickAdapter adapter(List posts) {
        return new ShengHouAdapter(R.layout.adapter_xiebao, posts);
    }
}
