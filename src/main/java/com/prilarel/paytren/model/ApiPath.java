/*
 * Keeps three strings from the constructor and returns them unchanged. No setter exists, so a row
 * stays as built.
 */
package com.prilarel.paytren.model;

/**
 * A participant row (id, name, status); also a hidden-string holder: decode returns its argument
 * unchanged.
 */
public class ApiPath {

    String path, name, status;

    public ApiPath(String path, String name, String status) {
        this.path = path;
        this.name = name;
        this.status = status;
    }

    /**
     * getPath returns the first constructor argument as given.
     */
    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public static String decode(String s) {
        return s;
    }
}
