// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library era), which the registry does not serve.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * A line along the bottom edge under the selected title, sliding and changing colour with the pager.
 * MODE_MATCH_EDGE: as wide as the title view; MODE_WRAP_CONTENT: as wide as the title's text.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final float lineHeight;
    private int mode = MODE_MATCH_EDGE;
    private List<Integer> colors;
    private ViewGroup titleContainer;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int lineMode) {
        // Only modes 0 and 1 are accepted; the library also has MODE_EXACTLY (2) for a fixed-width
        // line, which this stub rejects with an exception.
        if (lineMode != MODE_MATCH_EDGE && lineMode != MODE_WRAP_CONTENT) {
            throw new IllegalArgumentException("mode " + lineMode + " not supported.");
        }
        mode = lineMode;
        invalidate();
    }

    public void setColors(Integer... lineColors) {
        colors = Arrays.asList(lineColors);
        invalidate();
    }

    @Override
    public void setTitleContainer(ViewGroup container) {
        titleContainer = container;
        invalidate();
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        position = pagePosition;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int pagePosition) {
        position = pagePosition;
        offset = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleContainer == null || titleContainer.getChildCount() == 0) {
            return;
        }
        int count = titleContainer.getChildCount();
        int current = Math.max(0, Math.min(position, count - 1));
        int next = Math.min(current + 1, count - 1);
        float[] from = edges(titleContainer.getChildAt(current));
        float[] to = edges(titleContainer.getChildAt(next));
        float left = from[0] + (to[0] - from[0]) * offset;
        float right = from[1] + (to[1] - from[1]) * offset;
        if (colors != null && !colors.isEmpty()) {
            int c1 = colors.get(current % colors.size());
            int c2 = colors.get(next % colors.size());
            paint.setColor((Integer) evaluator.evaluate(offset, c1, c2));
        }
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }

    private float[] edges(View title) {
        float left = title.getLeft();
        float right = title.getRight();
        if (mode == MODE_WRAP_CONTENT && title instanceof TextView) {
            TextView text = (TextView) title;
            float width = text.getPaint().measureText(text.getText(), 0, text.getText().length());
            float center = (left + right) / 2f;
            left = center - width / 2f;
            right = center + width / 2f;
        }
        return new float[]{left, right};
    }
}
