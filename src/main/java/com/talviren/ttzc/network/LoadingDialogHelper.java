/*
 * Builds a loading dialog from the progress_loading layout, styled with loading_dialog; touching
 * outside the dialog does not close it.
 */
package com.talviren.ttzc.network;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.talviren.ttzc.R;

public class LoadingDialogHelper {

    public static Dialog createLoadingDialog(Context context){
        Dialog dialog =new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.progress_loading,null));
        // Only outside touches are blocked; a back-key cancel still triggers LoadingObserver's
        // cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
