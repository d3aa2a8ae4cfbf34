/*
 * Booking passenger built from twelve positional strings, with several getter names mapped onto
 * the same fields so callers using either name see one value; only salutation, the two names and
 * phone can change afterwards.
 */
package com.prilarel.paytren.model;

/** A passenger of a ticket order; also a hidden-string holder: decode returns its argument unchanged. */
public class Passenger {

    /**
     * Only photoPath has an initializer, so it starts as the empty string; the constructor never
     * assigns it and no setter exists, so it keeps that value unless package code writes the
     * field.
     */
    String type, index, salutation, firstName, lastName, birthDate, idNumber, phone, nationality,
            passportNumber, passportExpiry, passportCountry, photoPath = "";

    /**
     * All twelve parameters are Strings in a fixed order, so passing lastName before firstName
     * compiles but swaps the names.
     */
    public Passenger(
            String type, String index, String salutation, String firstName, String lastName,
            String birthDate, String idNumber, String phone, String nationality, String passportNumber,
            String passportExpiry, String passportCountry) {
        this.type = type;
        this.index = index;
        this.salutation = salutation;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.idNumber = idNumber;
        this.phone = phone;
        this.nationality = nationality;
        this.passportNumber = passportNumber;
        this.passportExpiry = passportExpiry;
        this.passportCountry = passportCountry;
    }

    public String getType() {
        return type;
    }

    /**
     * Same field as getType; the two names are interchangeable.
     */
    public String getPassengerType() {
        return type;
    }

    public String getIndex() {
        return index;
    }

    public String getSalutation() {
        return salutation;
    }

    /**
     * getTitle and getSuffix both return salutation, so one setSalutation call changes what
     * getSalutation, getTitle and getSuffix return.
     */
    public String getTitle() {
        return salutation;
    }

    public String getSuffix() {
        return salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns firstName only, not a full name; the last name comes from getLastName or getSurname.
     */
    public String getName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSurname() {
        return lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getNationality() {
        return nationality;
    }

    public String getCitizenship() {
        return nationality;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public String getPassportNo() {
        return passportNumber;
    }

    public String getPassportExpiry() {
        return passportExpiry;
    }

    public String getPassportCountry() {
        return passportCountry;
    }

    /**
     * getIssuingCountry and getPassportNationality both read passportCountry, not the nationality
     * field.
     */
    public String getIssuingCountry() {
        return passportCountry;
    }

    public String getPassportNationality() {
        return passportCountry;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * The four setters cover the editable fields; type, birth date, ID and passport data keep
     * their constructor values.
     */
    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public static String decode(String s) {
        return s;
    }
}
