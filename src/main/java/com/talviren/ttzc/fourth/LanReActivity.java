/*
 * Fits one column into PostListActivity: title() supplies the bar text, page(int) chooses one of
 * two page requests, and adapter() wraps the posts in this column's adapter using the shared
 * adapter_xiebao row.
 */
package com.talviren.ttzc.fourth;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talviren.ttzc.R;
import com.talviren.ttzc.activity.PostListActivity;
import com.talviren.ttzc.adapter.LanReAdapter;
import com.talviren.ttzc.bean.ResponePosts;
import com.talviren.ttzc.network.RetrofitClient;

import java.util.List;

import io.reactivex.Observable;

public class LanReActivity extends PostListActivity {

    @Override
    protected String title() {
        return "懒热美妆";
    }

    @Override
    protected Observable<? extends ResponePosts> page(int page) {
        // Only 1 selects page one; 2 or any other number selects page two.
        return page == 1 ? RetrofitClient.getService().getLanRePage1() : RetrofitClient.getService().getLanRePage2();
    }

    @Override
    protected BaseQuickAdapter adapter(List posts) {
        return new LanReAdapter(R.layout.adapter_xiebao, posts);
    }
}
