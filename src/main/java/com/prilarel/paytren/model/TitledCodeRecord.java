/*
 * Mutable bag of five strings with no explicit constructor, so every field is null until a setter
 * runs. title, label, code and value each have a getter and a setter; detail can be set but has no
 * getter here. decode is a static helper that does not touch these fields.
 */
package com.prilarel.paytren.model;

public class TitledCodeRecord {

    String title,detail;
    String code,label,value;

    public String getTitle() {
        return title;
    }

    public void setLabel(String label){
        this.label=label;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code){
        this.code=code;
    }

    public String getLabel(){
        return label;
    }

    public String getCode(){
        return code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException at toCharArray.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // For length 2, position 1 takes the first key and position 0 the second; decoding the
            // output again restores the input.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 113));
            }else{
                sb.append((char)(arr[idx] ^ 82));
            }
        }

        return sb.toString();

    }

}
