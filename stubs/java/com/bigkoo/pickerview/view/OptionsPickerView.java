// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves: the options are
// shown as a one-column list dialog; a tap reports its index as options1.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> options = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> options) {
        this.options = options == null ? new ArrayList<T>() : options;
    }

    public void show() {
        String[] items = new String[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> listener.onOptionsSelect(which, 0, 0, null))
                .show();
    }
}
