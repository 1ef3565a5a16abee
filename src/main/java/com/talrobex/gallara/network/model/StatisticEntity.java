/*
 * Gson model of one statistic event: an action name, a cache flag, a type string and extra string
 * parameters under ext.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticEntity {

    @SerializedName("action")
    public String action;

    @SerializedName("cache")
    public boolean isCache;

    @SerializedName("type")
    public String type;

    @SerializedName("ext")
    public List<String> param;
}
