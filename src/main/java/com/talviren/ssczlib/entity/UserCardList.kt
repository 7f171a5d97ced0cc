package com.talviren.ssczlib.entity

/**
 * Reply of getCardList: a nullable list of cards, each with an Int cardid.
 */
class UserCardList(val cardList: List<CardListBean>?) {
    class CardListBean(val cardid: Int, val bank_account: String, val bank_cardno: String, val bank_code: String)
}
