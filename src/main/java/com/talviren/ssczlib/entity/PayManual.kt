package com.talviren.ssczlib.entity

/**
 * payConfig has name and type, plus nullable bank, account, card, remark and qrCode strings;
 * formConfig is a nullable list of name/value/title/type entries.
 */
class PayManual(val payConfig: PayConfigBean, val formConfig: List<FormConfigBean>?) {
    class PayConfigBean(val name: String, val bankName: String?, val bankBranch: String?, val bankAccount: String?,
                        val bankCard: String?, val remark: String?, val qrCode: String?, val type: String)

    class FormConfigBean(val name: String, val value: String, val title: String, val type: String)
}
