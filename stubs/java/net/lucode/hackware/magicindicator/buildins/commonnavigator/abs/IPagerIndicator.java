// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library era), which the registry does not serve.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

/** Mark under the titles. Implementations are Views laid over the title row. */
public interface IPagerIndicator {
    /** The row whose children are the title views, in the indicator's coordinates. */
    void setTitleContainer(ViewGroup titleContainer);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
