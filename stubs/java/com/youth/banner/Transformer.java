// Stand-in for youth5201314 banner 1.x (com.youth.banner), which the registry does not serve.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Page animations for Banner.setBannerAnimation. */
public class Transformer {
    /** Plain sliding pages. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Plain slide: undo anything another transformer may have left on a reused page.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
    }
}
