/*
 * Plain holder for an offer's purchase limit, old and current prices and remaining stock, all set
 * through its constructor; JsonItem gives key strings for these four values, and toString prints
 * them as one line of text.
 */
package com.talrobex.gallara.network.model;

import androidx.annotation.NonNull;

public class AccountInfo {
    /**
     * 限购数量 例如 1
     */
    public int buyLimit;
    /**
     * 原价
     */
    public String oldPrice;
    /**
     * 现价
     */
    public String nowPrice;
    /**
     * 剩余可售数量
     */
    public int remainNumber;

    /**
     * Takes values in field order: limit, old price, current price, remaining count.
     */
    public AccountInfo(int buyLimit, String oldPrice, String nowPrice, int remainNumber) {
        this.buyLimit = buyLimit;
        this.oldPrice = oldPrice;
        this.nowPrice = nowPrice;
        this.remainNumber = remainNumber;
    }

    public interface JsonItem {

        String BUY_LIMIT = "buy_limit";
        String OLD_PRICE = "old_price";
        String NOW_PRICE = "now_price";
        String REMAIN_NUMBER = "remain_number";
    }

    @NonNull
    @Override
    public String toString() {
        return "buyLimit " + buyLimit + " oldPrice " + oldPrice + " nowPrice " + nowPrice + " soldOut " + remainNumber;
    }
}
