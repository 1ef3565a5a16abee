/*
 * Gson model pairing a user's uid with an auth token, with a plain setter for each.
 */
package app.user.model;

import com.google.gson.annotations.SerializedName;

public class Credentials {
    @SerializedName("uid")
    public String uid;
    @SerializedName("token")
    public String token;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
