/*
 * Plain holder for a user's nickname and VIP flag.
 */
package app.user.model;

public class Profile {

    public String nickname;
    public boolean vip;
}
