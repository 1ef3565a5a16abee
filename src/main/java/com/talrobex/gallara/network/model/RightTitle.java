package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

/**
 * Title text plus an optional jump action. jump is null when the field is absent.
 */
public class RightTitle {
    @c_2("title")
    public String title;

    @c_2("jump")
    public Jump jump;

    public Jump getJump() {
        return jump;
    }

    public String getTitle() {
        return title;
    }

    /**
     * type selects how target is interpreted. The getters return the fields unchanged.
     */
    public static class Jump {
        @c_2("type")
        public int type;

        @c_2("target")
        public String target;

        public String getTarget() {
            return target;
        }

        public int getType() {
            return type;
        }
    }
}
