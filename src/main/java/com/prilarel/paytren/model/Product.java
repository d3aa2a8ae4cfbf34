/*
 * Catalogue entry built by one of two constructors: the eight-argument one chains to the
 * seven-argument one and then adds status, and several fields answer to two getter names.
 */
package com.prilarel.paytren.model;

/**
 * A product or operator from the server's product list; also a hidden-string holder: decode
 * returns its argument unchanged.
 */
public class Product {

    String id, code, operator, name, denom, price, type, status;

    public Product(
            String id, String code, String operator, String name, String denom, String price, String type) {
        this.id = id;
        this.code = code;
        this.operator = operator;
        this.name = name;
        this.denom = denom;
        this.price = price;
        this.type = type;
    }

    public Product(
            String id, String code, String operator, String name, String denom, String price, String type,
            String status) {
        // Chaining keeps the seven shared assignments in one place; with the shorter constructor
        // status stays null, and no getter reads it in either case.
        this(id, code, operator, name, denom, price, type);
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /**
     * getProductCode mirrors getCode, and getOperatorName below returns name rather than operator,
     * so the operator field is reached only through getOperator.
     */
    public String getProductCode() {
        return code;
    }

    public String getOperator() {
        return operator;
    }

    public String getName() {
        return name;
    }

    public String getOperatorName() {
        return name;
    }

    public String getDenom() {
        return denom;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public static String decode(String s) {
        return s;
    }
}
