/*
 * Shows extension pages in a ViewPager switched by a radio group. onCreate must set the layout
 * before setupTabs because the synthetic view references look up views in that layout.
 */
package com.talviren.ttzclib.module.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.talviren.commonlib.base.BaseActivity
import com.talviren.ttzclib.R
import com.talviren.ttzclib.module.extension.member.ExtensionPagerAdapter
import kotlinx.android.synthetic.main.activity_extension.*

class ExtensionActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ExtensionActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extension)

        setupTabs()
    }

    private fun setupTabs() {
        val adapter = ExtensionPagerAdapter(supportFragmentManager)
        vpExtension.adapter = adapter
        // Keeps up to three pages on each side of the current one alive.
        vpExtension.offscreenPageLimit = 3

        // Each tab id maps to a page index from 0 to 3. Any other id maps to null, and the page is
        // left as it is.
        rgExtension.setOnCheckedChangeListener { _, checkedId ->
            val position = when(checkedId){
                R.id.tab1 -> 0
                R.id.tab2 -> 1
                R.id.tab3 -> 2
                R.id.tab4 -> 3
                else -> null
            }
            position?.let {
                vpExtension.currentItem = it
            }
        }
    }
}
