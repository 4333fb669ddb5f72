/*
 * Plain holder for one remembered login, a phone number and a stored password; both start as "" so
 * an unset field reads as "" rather than null.
 */
package com.dalverex.Jp.config;

/**
 * 历史登录帐号 (password is kept AES-encrypted, "" when not remembered)
 */
public class AccountBean {
    private String phone = "";
    private String password = "";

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
}
