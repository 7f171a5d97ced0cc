/*
 * Lists one column's posts; subclasses supply the title, the page request and the adapter.
 * onCreate loads page 1, then creates the adapter and wires its item clicks and load-more.
 * Load-more fetches page 2 once, then ends loading and adds a "no data" footer. Each load goes
 * through load, which shows a loading dialog and toasts on error, then hands the posts to a Page
 * callback.
 */
package com.talviren.ttzc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talviren.ttzc.R;
import com.talviren.ttzc.bean.ResponePosts;
import com.talviren.ttzc.network.LoadingDialogHelper;
import com.talviren.ttzc.network.LoadingObserver;
import com.talviren.ttzc.network.RxHelper;
import com.talviren.ttzc.support.TitleBar;

import java.util.List;

import io.reactivex.Observable;

/**
 * One column's posts under a title bar: page 1, then page 2 when the list is scrolled to its end,
 * then the end footer. A tapped post opens in WebActivity.
 */
public abstract class PostListActivity extends AppCompatActivity {
    private BaseQuickAdapter<ResponePosts.DataBean.PostsBean, BaseViewHolder> adapter;

    /**
     * Text shown in the title bar.
     */
    protected abstract String title();

    /**
     * Request for one page of posts; it is only ever called with 1 and 2.
     */
    protected abstract Observable<? extends ResponePosts> page(int page);

    /**
     * Builds the adapter around the first page of posts.
     */
    protected abstract BaseQuickAdapter<ResponePosts.DataBean.PostsBean, BaseViewHolder> adapter(List<ResponePosts.DataBean.PostsBean> posts);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(title());
        final RecyclerView list = findViewById(R.id.recy_posts);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is only created when page 1 arrives; if that request fails, the list stays
        // without an adapter.
        load(1, new Page() {
            @Override
            void show(List<ResponePosts.DataBean.PostsBean> posts) {
                adapter = adapter(posts);
                list.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                        // The post is read from the adapter's data, which also holds the page-2
                        // rows appended later.
                        ResponePosts.DataBean.PostsBean post = adapter.getData().get(position);
                        Intent intent = new Intent(PostListActivity.this, WebActivity.class);
                        // Concatenating with "" makes the id a String extra whatever getId
                        // returns.
                        intent.putExtra("id", "" + post.getId());
                        intent.putExtra("title", post.getTitle());
                        intent.putExtra("link", post.getUrl());
                        startActivity(intent);
                    }
                });
                adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Load-more always asks for page 2; there is no page counter.
                        load(2, new Page() {
                            @Override
                            void show(List<ResponePosts.DataBean.PostsBean> posts) {
                                adapter.addData(posts);
                                // loadMoreEnd tells the adapter there is no more data, so no
                                // further load-more requests follow.
                                adapter.loadMoreEnd();
                                // The list is passed as the parent only for layout params;
                                // attachToRoot is false.
                                adapter.addFooterView(getLayoutInflater().inflate(R.layout.default_no_data, list, false));
                            }
                        });
                    }
                });
            }
        });
    }

    private void load(int page, final Page then) {
        // The wildcard Observable is cast to match RxHelper.subscribe's parameter type.
        RxHelper.subscribe((Observable<ResponePosts>) page(page),
                new LoadingObserver<ResponePosts>(this, LoadingDialogHelper.createLoadingDialog(this)) {
                    @Override
                    protected void onSuccess(ResponePosts response) {
                        then.show(response.getData().getPosts());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast comes first, then super.onError runs LoadingObserver's own
                        // error handling.
                        Toast.makeText(PostListActivity.this, "服务器走丢了，请稍等一下,正在加紧修复中!", Toast.LENGTH_SHORT).show();
                        super.onError(e);
                    }
                });
    }

    /**
     * Lets each load decide what to do with its posts: set up the adapter, or append and end.
     */
    private abstract static class Page {
        abstract void show(List<ResponePosts.DataBean.PostsBean> posts);
    }
}
