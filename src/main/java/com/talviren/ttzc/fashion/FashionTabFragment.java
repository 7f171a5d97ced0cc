/*
 * Builds a two-tab screen whose pages are child fragments in a ViewPager, with a MagicIndicator
 * title strip above them. onCreateView inflates the layout only once, caches it in rootView, finds
 * the indicator and pager, then calls initTabs. initTabs passes one title list to setupViewPager,
 * which fills the pager, and to setupIndicator, which builds the titles and the underline and
 * binds them to the pager. Both setup steps read the viewPager and indicator fields, so those must
 * be assigned before initTabs runs.
 */
package com.talviren.ttzc.fashion;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ttzc.R;
import com.talviren.ttzc.adapter.FragmentListAdapter;
import com.talviren.ttzc.media.HealthFragment;
import com.talviren.ttzc.media.MeitiFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 首页
 */
public class FashionTabFragment extends Fragment {
    /**
     * Kept across view recreations so that inflation and tab setup happen once per fragment
     * instance, not each time the view is rebuilt.
     */
    private View rootView;//根布局的View

     MagicIndicator indicator ;
     ViewPager viewPager ;

    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Pages handed to the pager adapter; cleared before refilling so a second setup call does not
     * add duplicate pages.
     */
    List<Fragment> fragments = new ArrayList<>();

    public FashionTabFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and sets up tabs; later calls return the cached view with
        // its existing adapter and pages.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shishangtwo, container, false);
            indicator=(MagicIndicator)rootView.findViewById(R.id.indicator_shouye);
            viewPager=(ViewPager)rootView.findViewById(R.id.vp_shouye);
            initTabs();

        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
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


    /**
     * 初始化标签页
     */
    public void initTabs() {

        // Title order fixes page order: position 0 becomes MeitiFragment and position 1
        // HealthFragment.
        List<String> titles = Arrays.asList("美体时尚", "健康时尚");
        setupViewPager(titles);
        setupIndicator(titles);

    }

    /**
     * 初始化Adapter并填充数据
     *
     * @param titles
     */
    private void setupViewPager(List<String> titles) {

        fragments.clear();
        // Only positions 0 and 1 create a page, so any extra title would add no fragment.
        for (int i = 0; i < titles.size(); i++) {

            if (i==0){
                fragments.add(new MeitiFragment());
            }
           else if (i==1){
                fragments.add(new HealthFragment());
            }
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);


        // With two titles the limit is 2 - 1 = 1, so both pages are created and kept alive
        // together and each runs its own load when first created.
        viewPager.setOffscreenPageLimit(titles.size() - 1);

    }


    /**
     * 初始化Indicator
     *
     * @param titles
     */
    private void setupIndicator(final List<String> titles) {
        indicator.setBackgroundColor(Color.parseColor("#ffffff"));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields zero titles instead of throwing.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView ctpt = new ColorTransitionPagerTitleView(context);
                // Unselected titles are grey and the selected one is purple; the view blends
                // between them as the pager scrolls.
                ctpt.setNormalColor(Color.parseColor("#A9A9A9"));
                ctpt.setSelectedColor(Color.parseColor("#D46BFF"));
                ctpt.setText(titles.get(index));
                ctpt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is captured per title, so tapping a title jumps to the page at the
                        // same position.
                        viewPager.setCurrentItem(index);
                    }
                });
                return ctpt;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The underline matches the width of the title text rather than the whole tab.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setColors(Color.parseColor("#D46BFF"));
                return linePagerIndicator;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        indicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, keeping title
        // colours and the underline in step with swipes.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(indicator, viewPager);
    }

}
