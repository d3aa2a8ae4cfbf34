/*
 * Holds a session's id, token and session key, plus a verified flag that starts false and changes
 * only through setVerified. getSessionKey, getSessionKeyValue and getAreaCode all return the
 * session key, and getToken and getTokenValue both return the token.
 */
package com.prilarel.paytren.model;

public class Session {
    String id;
    String sessionKey;
    String token;
    boolean verified = false;

    public String getSessionKey() {
        return this.sessionKey;
    }

    /**
     * Arguments come as id, token, session key; passing the key second would swap it with the
     * token without a compiler error.
     */
    public Session(String id, String token, String session_key){
        this.id = id;
        this.token = token;
        this.sessionKey = session_key;
    }

    public String getToken() {
        return this.token;
    }

    public boolean getVerified(){
        return this.verified;
    }

    public String getSessionKeyValue(){
        return this.sessionKey;
    }

    public String getTokenValue(){
        return this.token;
    }

    public String getId() {
        return this.id;
    }

    public void setVerified(boolean value){
        this.verified = value;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x53);
            } else {
                chars[i] = (char) (chars[i] ^ 0x48);
            }
        }
        return new String(chars);
    }

    public String getAreaCode() {
        return sessionKey;
    }
}
