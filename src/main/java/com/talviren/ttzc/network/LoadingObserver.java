/*
 * Base RxJava observer that ties a loading dialog to a request. The constructor shows the dialog
 * and makes cancelling it dispose the subscription saved in onSubscribe. Each item goes to the
 * subclass's onSuccess, and the dialog is dismissed on completion or error, with errors logged.
 */
package com.talviren.ttzc.network;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class LoadingObserver<T> implements Observer<T> {
    private Context context;
    private Dialog dialog;
    private final int count = 0;
    private Disposable disposable;

    public LoadingObserver(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
        if (this.dialog != null) {
            this.dialog.show();
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog disposes the subscription, so the subclass receives no
                    // further callbacks.
                    disposable.dispose();
                }
            });
        }
    }

    protected abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onNext(T t) {
        // Every emitted item is handed straight to onSuccess.
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Logger.d(e.getMessage());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Logger.d("网络异常，请稍后再试");
    }

    @Override
    public void onComplete() {
        // Dismissed only while still showing, so finishing after a cancel does not dismiss twice.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
