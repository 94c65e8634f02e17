package com.renvivik.model;

import java.io.Serializable;

/**
 * Settings of the web synchronization, kept in {@link com.renvivik.tools.Config} under
 * "netConfig". The url is a base ending in "/", to which the pages' paths are added.
 */
public class NetworkConfig implements Serializable {

    private String url = "";
    private String userName = "";
    private String password = "";
    private boolean synchronize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }
}
