/*
 * Custom title bar view that inflates its own layout into itself, then wires a back area that
 * closes the hosting activity and a right-hand text that reports taps to an optional listener.
 * Callers set the title, the right-hand text and the back area's visibility through the setters
 * after construction.
 */
package com.talviren.ttzc.support;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ttzc.R;

public class TitleBar extends RelativeLayout{

    LinearLayout backLayout;
    ImageView backIcon;
    TextView backText;
    TextView titleText;
    TextView moreText;
    OnIconClickListener iconClickListener;
    /**
     * Needs a Context that is an Activity, because the back touch handler casts it; any other
     * Context throws ClassCastException on the first release over the back area.
     */
    public TitleBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        backLayout = findViewById(R.id.ll_bar_back);
        backIcon = findViewById(R.id.iv_bar_back);
        backText = findViewById(R.id.tv_bar_back);
        titleText = findViewById(R.id.tv_bar_title);
        moreText = findViewById(R.id.tv_bar_more);
        backLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == R.id.ll_bar_back ){
                    if(backLayout.getVisibility() == View.VISIBLE) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((Activity) context).finish();
                        }
                    }
                }
                // Returning true consumes every touch on the back area, so only the ACTION_UP of a
                // gesture acts, and only while the area is visible.
                return true;
            }
        });

        moreText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == R.id.tv_bar_more){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        // Taps made before setOnIconClickListener is called, or after it is given
                        // null, are still consumed and simply dropped.
                        if(iconClickListener != null){
                            iconClickListener.onIconClick(v);
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setOnIconClickListener(OnIconClickListener listener){
        iconClickListener = listener;
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    public void setMoreTitle(String title){ moreText.setText(title);}

    /**
     * Takes a View visibility constant such as View.GONE; the back touch handler checks this
     * visibility before it finishes the activity.
     */
    public void setBackLayoutVisible(int visible){
        backLayout.setVisibility(visible);
    }

    public interface OnIconClickListener{
        void onIconClick(View v);
    }

}
