// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library era), which the registry does not serve.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** Tab title whose text colour is the selected colour when selected, blending while pages scroll. */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    /**
     * In this stub, selection and deselection set the full selected or normal colour at once. In
     * MagicIndicator, this class leaves onSelected and onDeselected empty and changes the colour
     * only through onEnter and onLeave.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
        setTextColor((Integer) evaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
        setTextColor((Integer) evaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
}
