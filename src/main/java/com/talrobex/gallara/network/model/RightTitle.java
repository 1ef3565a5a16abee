/*
 * Gson model of a title with an attached Jump, whose int type and string target come from the
 * nested jump object; getJump returns null when that object is absent from the JSON.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

public class RightTitle {
    @SerializedName("title")
    public String title;

    @SerializedName("jump")
    public Jump jump;

    public Jump getJump() {
        return jump;
    }

    public String getTitle() {
        return title;
    }

    public static class Jump {
        @SerializedName("type")
        public int type;

        @SerializedName("target")
        public String target;

        public String getTarget() {
            return target;
        }

        public int getType() {
            return type;
        }
    }
}
