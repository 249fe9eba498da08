/*
 * Holds the reply of the mobile/existe call that APIInterface.existe returns, as plain fields with
 * getters and setters.
 */
package com.nortenix.services;

public class ResultExiste {
    /**
     * These fields are package-private, so code in com.nortenix.services can also read them
     * directly.
     */
    int existe;
    String emailNut;
    String logo;
    String url;
    String avatar;

    public int getExiste() {
        return existe;
    }

    public String getEmailNut() {
        return emailNut;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setExiste(int val) {
        existe = val;
    }

    public void setEmailNut(String val) {
        emailNut = val;
    }

    public void setLogo(String val) {
        logo = val;
    }

    public void setUrl(String val) {
        url = val;
    }

    public void setAvatar(String val) {
        avatar = val;
    }
}
