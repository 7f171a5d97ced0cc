package com.talviren.ttzclib.net

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ttzclib.entity.http.HttpRootResult
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of a K3 backend response: code 200 hands the data to onSuccess, any other code goes to
 * onError(code, message). With showLoading a progress dialog shows until the request ends.
 */
abstract class HttpObserver<T> @JvmOverloads constructor(
    private val context: Context? = null,
    private val showLoading: Boolean = false
) : Observer<HttpRootResult<T>> {

    private var loading: ProgressDialog? = null

    override fun onSubscribe(d: Disposable) {
        // A non-Activity or finishing context cannot host a dialog, so no loading dialog is shown
        // then.
        if (showLoading && context is Activity && !context.isFinishing) {
            loading = ProgressDialog.show(context, null, "加载中...")
        }
    }

    override fun onNext(value: HttpRootResult<T>) {
        // Only code 200 counts as success. A non-200 reply does not dismiss the dialog; onComplete
        // does.
        if (value.code == 200) {
            onSuccess(value.data)
        } else {
            onError(value.code, value.msg ?: "")
        }
    }

    abstract fun onSuccess(value: T)

    /** A not-logged-in answer opens the login when the request needs one. */
    open fun onError(code: Int, message: String) {
        // Every code, 401 included, still toasts the message. The login screen opens only for 401
        // when isLoginRequired and there is a context.
        if (code == NOT_LOGGED_IN && isLoginRequired() && context != null) {
            LoginActivity.startActivity(context)
        }
        ToastUtils.showShort(message)
    }

    /**
     * Transport and parsing failures get a fixed toast. They never reach onError(code, message),
     * so overrides there do not see them.
     */
    override fun onError(e: Throwable) {
        dismissLoading()
        ToastUtils.showShort("网络请求失败")
    }

    override fun onComplete() {
        dismissLoading()
    }

    /**
     * Override to false for requests that work logged out, so a 401 only toasts.
     */
    open fun isLoginRequired(): Boolean = true

    private fun dismissLoading() {
        // Dismissed only while still showing, and cleared so a second end event does nothing.
        loading?.takeIf { it.isShowing }?.dismiss()
        loading = null
    }
}

/** The K3 backend's code for a request without a logged-in user. */
private const val NOT_LOGGED_IN = 401
