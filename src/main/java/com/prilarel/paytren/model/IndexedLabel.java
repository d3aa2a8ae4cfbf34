/*
 * Immutable triple of an index, a count and a label, read through getters, plus a static decode
 * helper that uses no instance state.
 */
package com.prilarel.paytren.model;

public class IndexedLabel {
    int index,count;
    String label;

    public IndexedLabel(int index, int count, String label) {
        this.index = index;
        this.count = count;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException at toCharArray.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // For a length of 3, positions 2 and 0 take the first key and position 1 the second;
            // applying decode twice returns the original.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 57));
            }else{
                sb.append((char)(arr[idx] ^ 100));
            }
        }

        return sb.toString();

    }
}
