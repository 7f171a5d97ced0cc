/*
 * Makes smoothScrollToPosition on a RecyclerView run a custom LinearSmoothScroller that moves at a
 * fixed speed and lines the target item up with the start of the list. Every other layout
 * behaviour comes from LinearLayoutManager.
 */
package com.talviren.ssczlib.module.game.widget;

import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * recycleview控制滚动速度
 */

public class ScrollLinearLayoutManager extends LinearLayoutManager {
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager, so the scroll direction follows its orientation
                // and layout direction.
                return ScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 0.03f;//每像素滚动所需的毫秒数
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;//置顶SNAP_TO_START，底部SNAP_TO_END
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    protected ScrollLinearLayoutManager() {
        super(null);
    }

}
