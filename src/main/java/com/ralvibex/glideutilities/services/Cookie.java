/*
 * Holds one cookie string, which is null until setCookie is called.
 */
package com.ralvibex.glideutilities.services;

public class Cookie {
    String cookie;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
