package com.talviren.ssczlib.entity

/**
 * Reply of getQrCode: a nullable list of qrcode_url and name pairs.
 */
class SszcQrCodeResp(val qrcodeResult: List<QrcodeResultBean>?) {
    class QrcodeResultBean(val qrcode_url: String, val name: String)
}
