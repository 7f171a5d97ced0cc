// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library era), which the registry does not serve.
package net.lucode.hackware.magicindicator.abs;

/** What MagicIndicator shows; receives the ViewPager's page events. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
