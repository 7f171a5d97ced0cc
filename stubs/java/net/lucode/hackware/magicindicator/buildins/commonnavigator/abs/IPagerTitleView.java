// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library era), which the registry does not serve.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** One tab title. Implementations are Views. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The page is scrolling away; leavePercent goes from 0 (still selected) to 1 (gone). */
    void onLeave(int index, int totalCount, float leavePercent);

    /** The page is scrolling in; enterPercent goes from 0 (away) to 1 (selected). */
    void onEnter(int index, int totalCount, float enterPercent);
}
