/*
 * The title comes from XML at inflation, and setTitleText replaces it later; the right text is set
 * only from XML.
 */
package com.talviren.commonlib.weight.title

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.talviren.commonlib.R
import com.talviren.commonlib.base.BaseActivity

/**
 * The screens' title bar: back on the left (BaseActivity.titleLeftBtnClick), the title, and an optional right
 * button (app:c_rightText; BaseActivity.titleRightBtnClick).
 */
class TitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private val tvTitle: TextView

    init {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.c_title_view, this, true)
        // A background given in XML has already been applied by the superclass constructor and is
        // kept; only a view without one gets the default colour.
        if (background == null) setBackgroundResource(R.color.c_title_bg)
        tvTitle = findViewById(R.id.cTitleText)
        val tvRight = findViewById<TextView>(R.id.cTitleRight)
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        tvTitle.text = a.getString(R.styleable.TitleView_c_titleText)
        a.getString(R.styleable.TitleView_c_rightText)?.let {
            tvRight.text = it
            tvRight.visibility = View.VISIBLE
        }
        // The TypedArray must be recycled, so every attribute is read before this line.
        a.recycle()
        // The as? cast gives null for any context that is not a BaseActivity, so clicks then do
        // nothing.
        findViewById<View>(R.id.cTitleLeft).setOnClickListener { (context as? BaseActivity)?.titleLeftBtnClick(it) }
        tvRight.setOnClickListener { (context as? BaseActivity)?.titleRightBtnClick(it) }
    }

    fun setTitleText(title: String?) {
        tvTitle.text = title
    }
}
