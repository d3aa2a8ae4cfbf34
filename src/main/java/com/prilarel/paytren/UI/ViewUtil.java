/*
 * Static helpers that move a list element to a new index, compute half of a view's laid-out width
 * or height, and XOR-decode strings with two alternating keys.
 */
package com.prilarel.paytren.UI;

import android.view.View;

import java.util.List;

public class ViewUtil {
    public static void moveListItem(List list, int fromPosition, int toPosition) {
        // The element is removed before it is inserted, so toPosition counts in the shortened
        // list: moving 0 to 2 in [a, b, c] gives [b, c, a].
        Object obj = list.remove(fromPosition);
        list.add(toPosition, obj);
    }

    public static float halfWidth(View view) {
        // Integer division happens before the conversion to float, so a width of 101 gives 50.0,
        // not 50.5.
        return Math.abs((view.getRight() - view.getLeft()) / 2);
    }

    public static float halfHeight(View view) {
        return Math.abs((view.getBottom() - view.getTop()) / 2);
    }

    // XOR-decodes from the end, alternating two keys per character
    public static String xorDecode(String s){
        char[] chars = new char[s.length()];
        for (int i = s.length()-1; i >= 0; i--) {
            // The last character gets 0x42 and its partner gets 0x28, working in pairs from the
            // end.
            chars[i] = (char) (s.charAt(i) ^ 0x42);
            if (--i < 0)
                break;
            chars[i] = (char) (s.charAt(i) ^ 0x28);
        }
        return new String(chars);
    }
}
