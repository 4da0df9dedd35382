/*
 * Carries login-form state. The first constructor sets only enabled and the second only username
 * and remember, so unset flags stay false.
 */
package ru.garnono.lk.model;

public class AuthParams {
    public String username;
    public Boolean remember = false;
    public Boolean enabled = false;

    public AuthParams(Boolean enabled){
        this.enabled = enabled;
    }

    public AuthParams(String username, Boolean remember){
        this.username = username;
        this.remember = remember;
    }
}
