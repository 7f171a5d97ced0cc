package com.talviren.commonlib.base

import android.os.Bundle
import android.view.View
import com.talviren.commonlib.utils.ActivityStack
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Base of the library screens: RxLifecycle binding, the app's activity stack and the title bar's buttons. */
open class BaseActivity : RxAppCompatActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on creation so ActivityStack.finishAll can close this screen too.
        ActivityStack.getInstance().add(this)
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy, so no subscription added here outlives the screen.
        disposables.clear()
        // Removed here so the stack never keeps a destroyed screen.
        ActivityStack.getInstance().remove(this)
        super.onDestroy()
    }

    /** Disposed when the screen is destroyed. */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** The title bar's back button. */
    open fun titleLeftBtnClick(view: View) {
        finish()
    }

    /** The title bar's right button; screens that show one override this. */
    open fun titleRightBtnClick(view: View) {
    }
}
