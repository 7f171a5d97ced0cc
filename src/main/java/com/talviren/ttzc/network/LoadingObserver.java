package com.talviren.ttzc.network;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import b.a.h_2;

public abstract class LoadingObserver<T> implements h_2<T> {
    private Context context;
    private Dialog dialog;
    private final int count = 0;
    private b.a.b.b_2 disposable;

    public LoadingObserver(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
        if (this.dialog != null) {
            this.dialog.show();
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    disposable.a();
                }
            });
        }
    }

    protected abstract void onSuccess(T t);

    @Override
    public void a(b.a.b.b_2 disposable) {
        this.disposable = disposable;
    }

    @Override
    public void a_(T t) {
        onSuccess(t);
    }

    @Override
    public void a(Throwable e) {
        com.c.a.b_2.a(e.getMessage());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        com.c.a.b_2.a("网络异常，请稍后再试", new Object[0]);
    }

    @Override
    public void c_() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
