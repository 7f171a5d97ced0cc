package com.talviren.commonlib.base

import android.view.View
import com.trello.rxlifecycle2.components.support.RxFragment

/** Base of the library fragments: RxLifecycle binding (bindUntilEvent(FragmentEvent.DESTROY)). */
open class BaseFragment : RxFragment() {
    /** The fragment's view; only between onCreateView and onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
