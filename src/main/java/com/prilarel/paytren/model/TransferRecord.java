/*
 * Immutable record of seven strings set in the constructor, each with its own getter. Two further
 * names reuse fields: getPrice returns kind and getCoverUrl returns owner, so they always match
 * getKind and getOwner. decode is a static helper that uses no instance state.
 */
package com.prilarel.paytren.model;

public class TransferRecord {
    String title, source;
    String target,kind,owner,date;
    String rank;

    public TransferRecord(String title, String source, String target, String kind, String owner, String date, String rank) {
        this.title = title;
        this.source = source;
        this.target = target;
        this.kind = kind;
        this.owner = owner;
        this.date = date;
        this.rank = rank;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getKind() {
        return kind;
    }

    public String getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }

    public String getDate() {
        return date;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // Parity counts from the end. For length 3, positions 2 and 0 take the first key and
            // position 1 the second.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 36));
            }else{
                sb.append((char)(arr[idx] ^ 70));
            }
        }

        return sb.toString();

    }

    public String getPrice() {
        return kind;
    }

    public String getCoverUrl() {
        return owner;
    }
}
