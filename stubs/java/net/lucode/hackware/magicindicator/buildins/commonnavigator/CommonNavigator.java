// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library era), which the registry does not serve.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar: the adapter's title views in a horizontal row with the adapter's indicator laid over it.
 * In adjust mode the titles share the width equally; otherwise they keep their own width and the
 * row scrolls sideways.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private IPagerIndicator indicator;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean is) {
        adjustMode = is;
        if (adapter != null) {
            build();
        }
    }

    public void setAdapter(CommonNavigatorAdapter navigatorAdapter) {
        adapter = navigatorAdapter;
        build();
    }

    private void build() {
        removeAllViews();
        titles.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int width = adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            row.addView((View) title, lp);
            titles.add(title);
        }

        FrameLayout content = new FrameLayout(context);
        content.addView(row, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        indicator = adapter.getIndicator(context);
        if (indicator != null) {
            indicator.setTitleContainer(row);
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (adjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // In scroll mode the row never scrolls by itself; the library's navigator scrolls to
            // keep the selected title in view.
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (count > 0) {
            onPageSelected(Math.min(selected, count - 1));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titles.get(i).onLeave(i, count, positionOffset);
            } else if (i == position + 1) {
                titles.get(i).onEnter(i, count, positionOffset);
            } else {
                titles.get(i).onLeave(i, count, 1f);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titles.get(i).onSelected(i, count);
            } else {
                titles.get(i).onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing to do: titles and indicator follow onPageScrolled and onPageSelected.
    }
}
