// Stand-in for youth5201314 banner 1.x (com.youth.banner), which the registry does not serve.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a ViewPager with one page per image (made and filled by the image loader), a
 * bottom bar with the current title (style CIRCLE_INDICATOR_TITLE_INSIDE) and one dot per image,
 * and auto-play that moves to the next page every delayTime ms, wrapping to the first.
 * Configure with the setters, then call start().
 */
public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout bar;
    private final TextView titleView;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int style = BannerConfig.CIRCLE_INDICATOR;
    private int indicatorGravity = BannerConfig.CENTER;
    private ImageLoaderInterface<?> imageLoader;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private boolean playing;
    private OnBannerListener listener;
    private int pageCount;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 1) {
                // From the last page this jumps back to page 0 without animation; the library
                // keeps sliding forward through extra wrap-around pages.
                int next = (viewPager.getCurrentItem() + 1) % pageCount;
                viewPager.setCurrentItem(next, next != 0);
            }
            schedule();
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(6);
        bar.setPadding(pad, pad, pad, pad);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        dots.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(dots, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // There is no touch handling: the library stops auto-play while the banner is touched and
        // restarts it on release, whereas this stub only restarts the wait when a page is
        // selected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
                schedule();
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        style = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface<?> loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images = imageUrls == null ? new ArrayList<>() : imageUrls;
        return this;
    }

    public Banner setBannerTitles(List<String> bannerTitles) {
        titles = bannerTitles == null ? new ArrayList<String>() : bannerTitles;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + transformer, e);
        }
        return this;
    }

    public Banner setDelayTime(int delay) {
        delayTime = delay;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener bannerListener) {
        listener = bannerListener;
        return this;
    }

    /** Builds the pages, titles and dots from the settings above and shows the first image. */
    public Banner start() {
        if (imageLoader == null) {
            throw new IllegalStateException("Banner: setImageLoader before start");
        }
        List<View> pages = new ArrayList<>();
        dots.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View page = makePage(imageLoader, images.get(i));
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            pages.add(page);
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            dots.addView(dot, lp);
        }
        pageCount = pages.size();

        // Only CIRCLE_INDICATOR_TITLE_INSIDE shows a title; any other value, including the
        // library's number and title styles (2 to 4), gets dots only.
        boolean withTitle = style == BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE;
        titleView.setVisibility(withTitle ? VISIBLE : GONE);
        bar.setBackgroundColor(withTitle ? 0x44000000 : Color.TRANSPARENT);
        bar.setGravity(Gravity.CENTER_VERTICAL | (withTitle ? Gravity.END : dotsGravity()));
        dots.setVisibility(pageCount > 1 ? VISIBLE : GONE);

        viewPager.setAdapter(new PageAdapter(pages));
        showPage(0);
        if (autoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        playing = true;
        schedule();
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }

    /** (Re)starts the wait for the next page, so each page stays delayTime ms after it shows. */
    private void schedule() {
        handler.removeCallbacks(nextPage);
        if (playing && autoPlay && pageCount > 1) {
            handler.postDelayed(nextPage, delayTime);
        }
    }

    private void showPage(int position) {
        titleView.setText(position < titles.size() ? titles.get(position) : "");
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    // LEFT = 5, CENTER = 6, RIGHT = 7 in the library's numbering.
    private int dotsGravity() {
        if (indicatorGravity == 5) {
            return Gravity.START;
        }
        if (indicatorGravity == 7) {
            return Gravity.END;
        }
        return Gravity.CENTER_HORIZONTAL;
    }

    private <V extends View> View makePage(ImageLoaderInterface<V> loader, Object path) {
        V view = loader.createImageView(getContext());
        loader.displayImage(getContext(), path, view);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static class PageAdapter extends PagerAdapter {
        private final List<View> pages;

        PageAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
