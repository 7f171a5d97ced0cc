/*
 * Shows a list of posts from the getMeiTiPage1 request and opens WebActivity for whichever post is
 * tapped. On first creation the view is inflated, the RecyclerView gets a vertical
 * LinearLayoutManager, and loadData starts the request. A LoadingObserver shows a loading dialog
 * during the request and dismisses it on completion or error. A successful response is bound to a
 * MeiTiAdapter using the adapter_meiti row layout, and a tap sends the post's id, title and url to
 * WebActivity as extras.
 */
package com.talviren.ttzc.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talviren.ttzc.R;
import com.talviren.ttzc.adapter.MeiTiAdapter;
import com.talviren.ttzc.activity.WebActivity;
import com.talviren.ttzc.bean.ResponeMeiTi;
import com.talviren.ttzc.network.LoadingDialogHelper;
import com.talviren.ttzc.network.LoadingObserver;
import com.talviren.ttzc.network.RetrofitClient;
import com.talviren.ttzc.network.RxHelper;

import java.util.List;

public class MeitiFragment extends Fragment {

    private View rootView;//根布局的View

    private RecyclerView recyclerView;
    /**
     * Holds the latest posts from the server; overwritten each time a load succeeds.
     */
    private List<ResponeMeiTi.DataBean.PostsBean> posts;

    private MeiTiAdapter adapter;

    public MeitiFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and loading run only for the first view, so later calls return the cached view
        // without sending the request again.
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_meiti, container, false);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_meiti);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            loadData();


        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void loadData() {
        RxHelper.subscribe(RetrofitClient.getService().getMeiTiPage1(),
                new LoadingObserver<ResponeMeiTi>(getActivity(), LoadingDialogHelper.createLoadingDialog(getContext())) {
                    @Override
                    protected void onSuccess(ResponeMeiTi response) {
                        showPosts(response);
                    }

                    protected void showPosts(ResponeMeiTi response) {

                        // When the response is null, no adapter is set and the list stays empty.
                        if (response != null) {
                            posts = response.getData().getPosts();

                            // This page uses the adapter_meiti row layout for the same post type.
                            adapter = new MeiTiAdapter(R.layout.adapter_meiti, posts);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter, View view, int position) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);

                                    // Data for the tapped row is taken from the adapter at click
                                    // time, indexed by the clicked position.
                                    String url = adapter.getData().get(position).getUrl();
                                    // The id is sent as a String through concatenation with "".
                                    intent.putExtra("id", adapter.getData().get(position).getId() + "");
                                    intent.putExtra("title", adapter.getData().get(position).getTitle());
                                    intent.putExtra("link", url);
                                    startActivity(intent);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast needs an attached activity, so it is skipped after the
                        // fragment is detached.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "服务器走丢了，正在加紧修复中，请你耐心等待一下!", Toast.LENGTH_SHORT).show();
                        }
                        // Calling super lets LoadingObserver close the dialog and log the failure.
                        super.onError(e);
                    }
                }
        );
    }


}
