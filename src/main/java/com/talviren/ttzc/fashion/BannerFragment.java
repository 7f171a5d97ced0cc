/*
 * Builds a home tab with an auto-playing image carousel above two article lists, one horizontal
 * and one vertical, each filled from its own network request. The view tree is built once and
 * cached, so the carousel setup and both requests run only the first time onCreateView is called.
 * Each request is subscribed through RxHelper with a LoadingObserver that shows a loading dialog.
 * On success a new adapter is attached, and a tap on a row opens WebActivity with that row's id,
 * title and link. Two header rows open separate list screens, and onStart and onStop start and
 * stop the carousel.
 */
package com.talviren.ttzc.fashion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talviren.commonlib.utils.ImageLoadManager;
import com.talviren.ttzc.R;
import com.talviren.ttzc.activity.WebActivity;
import com.talviren.ttzc.adapter.ShengHouAdapter;
import com.talviren.ttzc.adapter.XieBaoAdapter;
import com.talviren.ttzc.bean.ResponeShengHou;
import com.talviren.ttzc.bean.ResponeXieBao;
import com.talviren.ttzc.network.LoadingDialogHelper;
import com.talviren.ttzc.network.LoadingObserver;
import com.talviren.ttzc.network.RetrofitClient;
import com.talviren.ttzc.network.RxHelper;
import com.talviren.ttzc.one.MoreActivity;
import com.talviren.ttzc.one.XieBaoActivity;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends Fragment implements OnBannerListener {
    private View rootView;
    private Banner banner;
    /**
     * Parallel lists: the title at index i captions the image at index i, so both must grow
     * together.
     */
    private ArrayList<String> imagePaths,imageTitles;
    private RecyclerView shengHouRecycler,xieBaoRecycler;
    private List<ResponeShengHou.DataBean.PostsBean> shengHouPosts;
    private ShengHouAdapter shengHouAdapter;
    private List<ResponeXieBao.DataBean.PostsBean> xieBaoPosts;
    private XieBaoAdapter xieBaoAdapter;
    private RelativeLayout moreLayout,xieBaoLayout;

    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is null only on the first call; the view and everything under it is then built
        // and kept, so later calls reuse it and skip the banner setup and both network loads.
        if ( null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_shishangone, container,false);
            banner = (Banner) rootView.findViewById(R.id.banner);
            shengHouRecycler = (RecyclerView) rootView.findViewById(R.id.recy_shenghou);
            LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
            // Horizontal scrolling for the first list; the second list keeps LinearLayoutManager's
            // default vertical orientation.
            llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            shengHouRecycler.setLayoutManager(llManager);
            xieBaoRecycler = (RecyclerView) rootView.findViewById(R.id.recy_xiebao);
            LinearLayoutManager llManager2 = new LinearLayoutManager(getActivity());
            xieBaoRecycler.setLayoutManager(llManager2);
            //more
            moreLayout = (RelativeLayout) rootView.findViewById(R.id.rel_one);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MoreActivity.class);
                    startActivity(intent);
                }
            });
            xieBaoLayout = (RelativeLayout) rootView.findViewById(R.id.rel_two);
            xieBaoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), XieBaoActivity.class);
                    startActivity(intent);
                }
            });
            // Runs after banner is looked up above; initBanner calls methods on it, so this order
            // matters.
            initBanner();
            loadShengHou();
            loadXieBao();
        }
        // A reused view may still be attached to the container of an earlier creation; a View can
        // have only one parent, so it is removed first, or adding it again would throw
        // IllegalStateException.
        ViewGroup rootViewGroup = (ViewGroup) rootView.getParent();
        if (null != rootViewGroup) {
            rootViewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initBanner() {
        imagePaths = new ArrayList<>();
        // The lists are still empty when logged here; entries are added below.
        Log.e("--------------","-------list_path-----"+imagePaths);
        //banner图片标题
        imageTitles = new ArrayList<>();
        Log.e("--------------","-------list_title-----"+imageTitles);
        // Five images with five matching titles, added pairwise to keep the indexes aligned.
        imagePaths.add("http://img1.selfimg.com.cn/Lvogue807/2018/10/12/1539338003_4RKWnL.jpg");
        imageTitles.add("衣服时尚");
        imagePaths.add("http://img1.selfimg.com.cn/Lvogue807/2018/11/09/1541744149_E7czhb.jpg");
        imageTitles.add("T台展示");
        imagePaths.add("http://img1.selfimg.com.cn/Lvogue807/2018/10/16/1539674224_CVe5OQ.jpg");
        imageTitles.add("丝巾系法");
        imagePaths.add("http://img2.selfimg.com.cn/vogue250X250/2018/12/12/1544628326_SyAe2q.jpg");
        imageTitles.add("穿着打扮");
        imagePaths.add("http://img0.selfimg.com.cn/vogue250X250/2018/12/10/1544451296_20NFst.jpg");
        imageTitles.add("夏季女装");
        //设置轮播样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        banner.setImages(imagePaths);
        //设置轮播动画
        banner.setBannerAnimation(Transformer.Default);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(this.imageTitles);
        //设置轮播间隔并开启自动轮播
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER).setOnBannerListener(this).start();
    }

    /**
     * A click on a slide is only logged with its position index; no screen is opened.
     */
    @Override
    public void OnBannerClick(int position) {
        Log.i("tag", "你点了第" + position + "张轮播图");
    }

    //轮播器开始处自动轮播状态
    @Override
    public void onStart() {
        super.onStart();
        // banner is assigned in onCreateView, which runs before onStart, so it is set here;
        // auto-play resumes each time the fragment becomes visible.
        banner.startAutoPlay();
    }

    //轮播器结束处停止轮播
    @Override
    public void onStop() {
        super.onStop();
        // Stopping here keeps the carousel from advancing while the fragment is not visible.
        banner.stopAutoPlay();
    }

    /**
     * Requests the short preview (limit 5) and fills the horizontal list; LoadingObserver is given
     * the activity and a fresh loading dialog for this request.
     */
    public void loadShengHou() {
        RxHelper.subscribe(RetrofitClient.getService().getShengHouPreview(),
                new LoadingObserver<ResponeShengHou>(getActivity(), LoadingDialogHelper.createLoadingDialog(getActivity())) {
                    @Override
                    protected void onSuccess(ResponeShengHou t) {
                        handleResponse(t);
                    }

                    protected void handleResponse(ResponeShengHou responeShengHou) {
                        Log.e("--------------","-------responeBanner-----"+responeShengHou);
                        // A null response leaves the list without an adapter, so nothing is shown.
                        if (null != responeShengHou) {
                            shengHouPosts = responeShengHou.getData().getPosts();
                            // A new adapter is built on each successful response and replaces any
                            // earlier one on the RecyclerView.
                            shengHouAdapter = new ShengHouAdapter(R.layout.adapter_shenghou, shengHouPosts);
                            shengHouRecycler.setAdapter(shengHouAdapter);
                            shengHouAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    // The item is read back from the adapter at the clicked
                                    // position, so the extras describe the tapped row; the id is
                                    // sent in string form, and the title and link as given.
                                    String xinwen_url = shengHouAdapter.getData().get(position).getUrl();
                                    intent.putExtra("id",""+shengHouAdapter.getData().get(position).getId());
                                    intent.putExtra("title",shengHouAdapter.getData().get(position).getTitle());
                                    intent.putExtra("link",xinwen_url);
                                    startActivity(intent);
                                }
                            });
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

    /**
     * Same flow as loadShengHou for the vertical list, with a preview limit of 6 and
     * XieBaoAdapter.
     */
    public void loadXieBao() {
        RxHelper.subscribe(RetrofitClient.getService().getXieBaoPreview(),
                new LoadingObserver<ResponeXieBao>(getActivity(), LoadingDialogHelper.createLoadingDialog(getActivity())) {
                    @Override
                    protected void onSuccess(ResponeXieBao t) {
                        handleResponse(t);
                    }

                    protected void handleResponse(ResponeXieBao responeXieBao) {
                        Log.e("--------------","-------responeBanner-----"+responeXieBao);
                        if (null != responeXieBao) {
                            xieBaoPosts = responeXieBao.getData().getPosts();
                            xieBaoAdapter = new XieBaoAdapter(R.layout.adapter_xiebao, xieBaoPosts);
                            xieBaoRecycler.setAdapter(xieBaoAdapter);
                            xieBaoAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    String xinwen_url = xieBaoAdapter.getData().get(position).getUrl();
                                    intent.putExtra("id",""+xieBaoAdapter.getData().get(position).getId());
                                    intent.putExtra("title",xieBaoAdapter.getData().get(position).getTitle());
                                    intent.putExtra("link",xinwen_url);
                                    startActivity(intent);
                                }
                            });
                        }
                    }

                    // Error handling matches the first list: the toast appears only when an
                    // activity is attached, then LoadingObserver's own onError runs.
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
     * Bridges the banner and ImageLoadManager: the banner hands each entry of imagePaths over as
     * an Object, and it is cast back to String, which holds because only URL strings were added.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            loadImage(context,path,imageView);
        }

        public void loadImage(Context context, Object path, ImageView resultView) {
            ImageLoadManager.with(context)
                    .load((String)path)
                    .into(resultView);
        }
    }
}
