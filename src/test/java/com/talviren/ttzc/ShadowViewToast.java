package com.talviren.ttzc;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast without a view, on every SDK. The app targets SDK 28,
 * where a device's Toast.makeText gives the platform's text view (commonlib ToastUtils styles it):
 * this shadow gives that view, as the platform builds it. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowViewToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Starts from Robolectric's own toast, so its shadow handles showing and the text as
        // before; only the view is added.
        Toast toast = ShadowToast.makeText(context, text, duration);
        // commonlib ToastUtils reads getView(), which would otherwise be null here.
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
