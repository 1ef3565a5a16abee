/*
 * Response whose data is a plain list of string IDs; the two constants hold ID values in that same
 * string form.
 */
package com.talrobex.gallara.network.model;

import java.util.List;

public class PayMethodsResponse extends BaseResponse<List<String>> {
    public static final String ID_WECHAT = "1001";
    public static final String ID_AILIPAY = "1002";
}
