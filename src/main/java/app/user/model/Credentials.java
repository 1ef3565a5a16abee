package app.user.model;

import b.d.a.z.c_2;

public class Credentials {
    @c_2("uid")
    public String uid;
    @c_2("token")
    public String token;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
