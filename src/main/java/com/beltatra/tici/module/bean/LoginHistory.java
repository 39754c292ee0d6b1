/*
 * Mutable bean: a new instance is an enabled saved account with no phone or password until they
 * are set.
 */
package com.beltatra.tici.module.bean;

/**
 * One saved account: its phone and password. Type 1 is a saved account and type 2 the list's
 * add-account row; an entry is enabled unless the list is being managed.
 */
public class LoginHistory {
    private String phone;
    private String password;
    /**
     * Defaults to 1, so only the add-account row needs setType(2).
     */
    private int type = 1;
    private boolean enable = true;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
