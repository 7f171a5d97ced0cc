/*
 * Shows six category tiles and opens a matching list screen when one is tapped. The fragment
 * itself is the click listener for every tile, and onClick picks the target activity by the tapped
 * view's id. The view is inflated once, cached in rootView and detached from any old parent before
 * being returned, so the listeners are set only on first creation.
 */
package com.talviren.ttzc.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talviren.ttzc.R;
import com.talviren.ttzc.fourth.JuJiaActivity;
import com.talviren.ttzc.fourth.LanReActivity;
import com.talviren.ttzc.fourth.LiWuActivity;
import com.talviren.ttzc.fourth.ShuMaJiaActivity;
import com.talviren.ttzc.fourth.ZhiNanActivity;
import com.talviren.ttzc.fourth.ZuoMeiActivity;

public class CategoryFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * One field per tile; each is registered with this fragment as its click listener in
     * onCreateView.
     */
    private RelativeLayout juJiaLayout,liWuLayout,shuMaJiaLayout,zhiNanLayout,
            zuoMeiLayout,lanReLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is null only on the first call, when the layout is inflated and the tiles are
        // wired.
        if ( null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_shishangfourth, container,false);
            //居家家居
            juJiaLayout = (RelativeLayout) rootView.findViewById(R.id.rel_one);
            juJiaLayout.setOnClickListener(this);
            //礼物日记
            liWuLayout = (RelativeLayout) rootView.findViewById(R.id.rel_two);
            liWuLayout.setOnClickListener(this);
            //数码家电
            shuMaJiaLayout = (RelativeLayout) rootView.findViewById(R.id.rel_third);
            shuMaJiaLayout.setOnClickListener(this);
            //至美指南
            zhiNanLayout = (RelativeLayout) rootView.findViewById(R.id.rel_fourth);
            zhiNanLayout.setOnClickListener(this);
            //做美生活
            zuoMeiLayout = (RelativeLayout) rootView.findViewById(R.id.rel_fifth);
            zuoMeiLayout.setOnClickListener(this);
            //懒热美妆
            lanReLayout = (RelativeLayout) rootView.findViewById(R.id.rel_sex);
            lanReLayout.setOnClickListener(this);
            initData();
        }
        // Detaches the cached view from the container it was last added to, since a View may have
        // only one parent.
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

    /**
     * Each case builds an explicit intent for one category activity and starts it from the hosting
     * activity; the ids match the six tiles registered in onCreateView, and any other id falls to
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Switching on R.id values compiles because in an application module they are constant
        // fields.
        switch (v.getId()) {
            case R.id.rel_one:
                intent = new Intent(getActivity(), JuJiaActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_two:
                intent = new Intent(getActivity(), LiWuActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_third:
                intent = new Intent(getActivity(), ShuMaJiaActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_fourth:
                intent = new Intent(getActivity(), ZhiNanActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_fifth:
                intent = new Intent(getActivity(), ZuoMeiActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_sex:
                intent = new Intent(getActivity(), LanReActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void initData() {

    }

}
