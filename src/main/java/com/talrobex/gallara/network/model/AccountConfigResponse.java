/*
 * Gson model for a response whose data object wraps a list of account configurations: BaseResponse
 * supplies the code, message and data envelope, AccountData holds the list under the list key, and
 * each AccountConfig maps one entry's JSON keys to fields.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountConfigResponse extends BaseResponse<AccountConfigResponse.AccountData> {
    public static class AccountData {
        @SerializedName("list")
        public List<AccountConfig> mConfigs;
    }

    public static class AccountConfig {

        @SerializedName("remain_number")
        public long remainNumber;

        @SerializedName("account_name")
        public String name;

        /**
         * The price arrives as a string, so any arithmetic on it needs parsing first.
         */
        @SerializedName("account_price")
        public String nowPrice;


        @SerializedName("buy_limit")
        public int buyLimit;

        @SerializedName("en_tag")
        public String type;

        @SerializedName("account_h5url")
        public String webUrl;
    }
}
