/*
 * Binds a title to a support-library Fragment and an optional Bundle of arguments. The fragment
 * can be swapped later through setFragment, while the title and the arguments stay as given.
 */
package com.prilarel.paytren.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentItem {
    String title;
    Fragment fragment;
    Bundle arguments;

    public Bundle getArguments() {
        return arguments;
    }

    public FragmentItem(String title, Fragment fragment, Bundle arguments){
        this.title = title;
        this.fragment = fragment;
        this.arguments = arguments;
    }

    /**
     * Leaves arguments null, so getArguments returns null for items built with this constructor.
     */
    public FragmentItem(String title, Fragment fragment){
        this.title = title;
        this.fragment = fragment;
    }

    /**
     * Replaces only the stored reference; the title and the arguments are unchanged.
     */
    public void setFragment(Fragment newFragment){
        this.fragment = newFragment;
    }

    public Fragment getFragment(){
        return this.fragment;
    }

    public  String getTitle(){
        return this.title;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x74);
            } else {
                chars[i] = (char) (chars[i] ^ 0x3A);
            }
        }
        return new String(chars);
    }
}
