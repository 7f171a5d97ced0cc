package com.talviren.ssczlib.network

import android.app.ProgressDialog
import android.content.Context
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.session.UserSession
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of one request. Code 0 goes to [onResultReceived] / [onData], any other code to
 * [onServerError] (10 and 501 mean the login has expired, which also clears the local session).
 * With a context and [showLoading], a loading dialog shows until the request ends.
 */
abstract class HttpResultObserver<T> @JvmOverloads constructor(context: Context? = null, showLoading: Boolean = true) : Observer<HttpRootResult<T>> {

    /**
     * The dialog needs a context; observers built without one run with no dialog.
     */
    private val loading: ProgressDialog? = if (context != null && showLoading) ProgressDialog(context) else null

    override fun onSubscribe(d: Disposable) {
        loading?.show()
    }

    override fun onNext(value: HttpRootResult<T>) {
        // onComplete still follows the data, so onFinish always runs after onData.
        if (value.code == 0) {
            onResultReceived(value)
            return
        }
        // The session is cleared before onServerError, so overrides already see the user logged
        // out.
        if (value.code == 10 || value.code == 501) UserSession.logout()
        onServerError(value.code, value.msg ?: "")
    }

    /** The whole result of a successful (code 0) request. */
    open fun onResultReceived(value: HttpRootResult<T>) {
        onData(value.data)
    }

    abstract fun onData(value: T)

    open fun onServerError(code: Int, msg: String) {
        // shouldShowToast() silences both this and the network-failure toast.
        if (shouldShowToast()) ToastUtils.showShort(msg)
    }

    open fun shouldShowToast(): Boolean = true

    override fun onError(e: Throwable) {
        // RxJava calls only one of onError and onComplete, so the dialog closes and onFinish runs
        // exactly once.
        hideLoading()
        onRequestFailed(e)
        onFinish()
    }

    /** The request failed without a reply. */
    open fun onRequestFailed(e: Throwable) {
        if (shouldShowToast()) ToastUtils.showShort("网络请求失败")
    }

    override fun onComplete() {
        hideLoading()
        onFinish()
    }

    /** Runs once the request has ended, with or without success. */
    open fun onFinish() {}

    private fun hideLoading() {
        if (loading != null && loading.isShowing) loading.dismiss()
    }
}
