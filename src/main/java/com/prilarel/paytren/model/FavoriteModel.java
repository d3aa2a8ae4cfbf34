/*
 * Mutable holder for one favourite entry: an int icon, a title, a fragment string, a position and
 * a type, all of which have setters. @Keep stops code shrinking from removing or renaming the
 * class. getFragmentName returns title and getContainerName returns fragment, so each gives the
 * same value as getTitle or getFragment. decode is a static helper that does not touch these
 * fields.
 */
package com.prilarel.paytren.model;

import android.support.annotation.Keep;

@Keep
public class FavoriteModel {


    String fragment, title;
    int icon;
    /**
     * Position and type are set in the constructor but can be changed afterwards through their
     * setters.
     */
    int position;
    int type;

    public int getIcon() {
        return icon;
    }

    public FavoriteModel(int icon, String title, String fragment,int position,int type) {
        this.icon = icon;
        this.title = title;
        this.fragment = fragment;
        this.position=position;
        this.type=type;
    }

    public int getPosition(){
        return position;

    }

    public String getFragment() {
        return fragment;
    }


    public void setType(int type){
        this.type=type;
    }

    public void setPosition(int position){
        this.position=position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // A null argument throws NullPointerException here; an empty one returns "".
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // Parity is counted from the last character, so a one-character string uses only the
            // first key. Running the output through decode again restores the input.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 57));
            }else{
                sb.append((char)(arr[idx] ^ 84));
            }
        }

        return sb.toString();

    }

    public String getFragmentName() {
        return title;
    }

    public String getContainerName() {
        return fragment;
    }
}
