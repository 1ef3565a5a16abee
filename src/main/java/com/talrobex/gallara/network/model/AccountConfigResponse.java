package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

import java.util.List;

/**
 * Wraps the account list in the shared errno/msg/data envelope, so check isSuccess() before
 * reading mConfigs.
 */
public class AccountConfigResponse extends BaseResponse<AccountConfigResponse.AccountData> {
    public static class AccountData {
        /**
         * Null when the list is absent, so callers must null-check before iterating.
         */
        @c_2("list")
        public List<AccountConfig> mConfigs;
    }

    public static class AccountConfig {

        /**
         * A long here, while AccountInfo.remainNumber is an int.
         */
        @c_2("remain_number")
        public long remainNumber;

        @c_2("account_name")
        public String name;

        @c_2("account_price")
        public String nowPrice;


        @c_2("buy_limit")
        public int buyLimit;

        @c_2("en_tag")
        public String type;

        @c_2("account_h5url")
        public String webUrl;
    }
}
