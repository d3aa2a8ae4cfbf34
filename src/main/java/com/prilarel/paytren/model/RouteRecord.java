/*
 * Record of eleven strings filled by the constructor. Only notes can change afterwards, through
 * setNotes. Every field except ref has a getter. decode is a static helper unrelated to the
 * fields.
 */
package com.prilarel.paytren.model;

public class RouteRecord {
    String code,ref;
    String name,kind;
    String title,region;
    String notes,zone;
    String owner,status,type;

    /**
     * The parameter order (code, name, title, region, zone, kind, status, ref, notes, owner, type)
     * differs from the field declaration order, so callers must follow this signature rather than
     * the field list.
     */
    public RouteRecord(String code,  String name,String title, String region, String zone, String kind, String status,String ref, String notes, String owner, String type) {
        this.code = code;
        this.name = name;
        this.title = title;
        this.region = region;
        this.zone = zone;
        this.kind = kind;
        this.status = status;
        this.ref = ref;
        this.notes = notes;
        this.owner = owner;
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public String getCode() {
        return code;
    }

    public String getRegion() {
        return region;
    }

    public String getName() {
        return name;
    }

    /**
     * The only setter, which makes notes the only field that can change after construction.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getZone() {
        return zone;
    }

    public String getNotes() {
        return notes;
    }

    public String getType() {
        return type;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // Parity is measured from the last character. For length 4, positions 3 and 1 take the
            // first key and 2 and 0 the second; decoding the result again returns the input.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 12));
            }else{
                sb.append((char)(arr[idx] ^ 64));
            }
        }

        return sb.toString();

    }


}
