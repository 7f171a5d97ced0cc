/*
 * Attaches a TextWatcher to the given EditText that rewrites the text from inside onTextChanged:
 * it cuts digits beyond two decimal places, turns a lone "." into "0.", and reduces a leading zero
 * not followed by "." to "0". Each setText call fires the watcher again with the rewritten text.
 */
package com.talviren.ssczlib.module.chongzhi.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框 value 小数点保留两位
 */
public class DecimalInputLimiter {

    public static void limitDecimals(EditText editText) {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counts the characters after the first dot: "12.345" has its dot at index 2 and
                // length 6, so 6-1-2=3 exceeds 2 and the text becomes "12.34".
                if (s.toString().contains(".") && (s.length() - 1 - s.toString().indexOf(".")) > 2) {

                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);

                    editText.setText(s);
                    editText.setSelection(s.length());
                }

                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // "05" is cut to "0", while "0.5" and "0" are kept.
                if (s.toString().startsWith("0")&& s.toString().trim().length()>1 ){
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        editText.addTextChangedListener(textWatcher);
    }

}
