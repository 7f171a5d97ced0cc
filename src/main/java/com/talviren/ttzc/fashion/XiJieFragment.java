/*
 * Shows one column's articles in a vertical list loaded in two pages of 20. The first page is
 * requested when the view is first built, and its adapter gets a load-more listener that requests
 * the second page once the user scrolls to the end. The second page is appended only if the first
 * came back full, after which load-more is closed and a no-data footer is shown. Each request goes
 * through RxHelper with a LoadingObserver and loading dialog, and a tap on any row opens
 * WebActivity with that row's id, title and link.
 */
package com.talviren.ttzc.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talviren.ttzc.R;
import com.talviren.ttzc.activity.WebActivity;
import com.talviren.ttzc.adapter.XiJieAdapter;
import com.talviren.ttzc.bean.ResponeXiJie;
import com.talviren.ttzc.network.LoadingDialogHelper;
import com.talviren.ttzc.network.LoadingObserver;
import com.talviren.ttzc.network.RetrofitClient;
import com.talviren.ttzc.network.RxHelper;

import java.util.List;

public class XiJieFragment extends Fragment {
    private View rootView,emptyView;
    private RecyclerView xiJieRecycler;
    /**
     * Page 1 posts are kept because the page 2 handler rebuilds the list from them; page 2 can
     * only be requested after page 1 has set them, since the load-more listener is added in the
     * same step.
     */
    private List<ResponeXiJie.DataBean.PostsBean> firstPagePosts,secondPagePosts;
    private XiJieAdapter xiJieAdapter;

    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once and cached; the first page is requested only on this first creation.
        if ( null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_shishangthird, container,false);
            xiJieRecycler = (RecyclerView) rootView.findViewById(R.id.recy_xijie);
            LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
            xiJieRecycler.setLayoutManager(llManager);
            // Inflated with no parent, so it stays detached until it is added as the adapter's
            // footer after page 2; with no parent, the layout root's own layout params are not
            // applied.
            emptyView = getLayoutInflater().inflate(R.layout.default_no_data,null,false);
            loadFirstPage();
        }
        // A View can have only one parent, so the cached view is removed from its earlier
        // container before being returned.
        ViewGroup rootViewGroup = (ViewGroup) rootView.getParent();
        if (null != rootViewGroup) {
            rootViewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    public void loadFirstPage() {
        RxHelper.subscribe(RetrofitClient.getService().getXiJiePage1(),
                new LoadingObserver<ResponeXiJie>(getActivity(), LoadingDialogHelper.createLoadingDialog(getActivity())) {
                    @Override
                    protected void onSuccess(ResponeXiJie t) {
                        handleFirstPage(t);
                    }

                    protected void handleFirstPage(ResponeXiJie responeXiJie) {
                        if (null != responeXiJie) {
                            firstPagePosts = responeXiJie.getData().getPosts();
                            // The adapter is created on the page 1 list and replaces any earlier
                            // adapter on the RecyclerView.
                            xiJieAdapter = new XiJieAdapter(R.layout.adapter_xijie, firstPagePosts);
                            xiJieRecycler.setAdapter(xiJieAdapter);
                            xiJieAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    String xinwen_url = xiJieAdapter.getData().get(position).getUrl();
                                    intent.putExtra("id",""+xiJieAdapter.getData().get(position).getId());
                                    intent.putExtra("title",xiJieAdapter.getData().get(position).getTitle());
                                    intent.putExtra("link",xinwen_url);
                                    startActivity(intent);
                                }
                            });
                            // Load-more stays active until loadMoreEnd is called in the page 2
                            // handler; until then each request for more fires another page 2 call.
                            xiJieAdapter.setOnLoadMoreListener(new com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    loadSecondPage();
                                }
                            });
                        }
                    }

                    // Same error path as the page 2 call: the toast appears only while attached to
                    // an activity, then LoadingObserver's onError runs.
                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "服务器走丢了，请稍等一下,正在加紧修复中!", Toast.LENGTH_SHORT).show();
                        }
                        super.onError(e);
                    }
                });
    }

    /**
     * Fetches items 20 to 39 (limit 20, offset 20) and shows its own loading dialog.
     */
    public void loadSecondPage() {
        RxHelper.subscribe(RetrofitClient.getService().getXiJiePage2(),
                new LoadingObserver<ResponeXiJie>(getActivity(), LoadingDialogHelper.createLoadingDialog(getActivity())) {
                    @Override
                    protected void onSuccess(ResponeXiJie t) {
                        handleSecondPage(t);
                    }

                    protected void handleSecondPage(ResponeXiJie mResponeXiJie) {
                        if (null != mResponeXiJie) {
                            secondPagePosts = mResponeXiJie.getData().getPosts();
                            // Page 2 is appended to the page-1 adapter, only when page 1 came back
                            // full, with 20 items, the request limit. A shorter page 1 means the
                            // column had fewer than 20 items, so this block is skipped and the list
                            // keeps page 1.
                            if (firstPagePosts.size() >= 20) {
                                // The data is reset to page 1 and page 2 is appended after it, so
                                // with two full pages the list holds 20 + 20 = 40 rows in order.
                                xiJieAdapter.setNewData(firstPagePosts);
                                xiJieAdapter.addData(secondPagePosts);
                                // Marks load-more finished so the adapter stops calling
                                // onLoadMoreRequested; the footer added next shows under the last
                                // row.
                                xiJieAdapter.loadMoreEnd();
                                xiJieAdapter.addFooterView(emptyView);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // A toast is shown, unless the user has left and the fragment has no
                    // activity, before the error is handed on to LoadingObserver.
                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "服务器走丢了，请稍等一下,正在加紧修复中!", Toast.LENGTH_SHORT).show();
                        }
                        super.onError(e);
                    }
                });
    }
}
