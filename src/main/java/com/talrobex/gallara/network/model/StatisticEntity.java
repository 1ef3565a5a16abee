package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

import java.util.List;

/**
 * ext values arrive as a list of strings in param.
 */
public class StatisticEntity {

    @c_2("action")
    public String action;

    @c_2("cache")
    public boolean isCache;

    @c_2("type")
    public String type;

    @c_2("ext")
    public List<String> param;
}
