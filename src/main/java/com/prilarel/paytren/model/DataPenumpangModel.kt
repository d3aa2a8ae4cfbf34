/*
 * Holds one passenger's identity, contact and passport details as mutable strings, and compares
 * two such records field by field as text. No field is parsed or validated here.
 */
package com.prilarel.paytren.model

/**
 * This is a plain class rather than a data class, so == and hashCode are identity-based; changes
 * below is the only content comparison.
 */
class DataPenumpangModel (
    var id: String,
    var title: String,
    var firstname: String,
    var lastname: String,
    var email: String,
    var phone: String,
    var date_of_birth: String,
    var place_of_birth: String,
    var gender: String,
    var no_identity: String,
    var nationality: String,
    var passport_no: String,
    var passport_nationality: String,
    var passport_issuing_country: String,
    var passport_expired_date: String,
) {
    // True when every field except passport_no matches, ignoring case and surrounding whitespace.
    fun changes(obj: DataPenumpangModel): Boolean {
        // The flag starts true and only ever turns false; the checks never stop early, so every
        // field is still trimmed and compared after a mismatch.
        var ubah: Boolean = true

        // Example: " Ab " against "aB" trims to "Ab" and "aB", which are equal ignoring case, so
        // the flag stays true.
        if (!id.trim().equals(obj.id.trim(), ignoreCase = true))
            ubah = false;

        if (!title.trim().equals(obj.title.trim(), ignoreCase = true))
            ubah = false;

        if (!firstname.trim().equals(obj.firstname.trim(), ignoreCase = true))
            ubah = false;

        if (!lastname.trim().equals(obj.lastname.trim(), ignoreCase = true))
            ubah = false;

        if (!email.trim().equals(obj.email.trim(), ignoreCase = true))
            ubah = false;

        if (!phone.trim().equals(obj.phone.trim(), ignoreCase = true))
            ubah = false;

        if (!date_of_birth.trim().equals(obj.date_of_birth.trim(), ignoreCase = true))
            ubah = false;

        if (!place_of_birth.trim().equals(obj.place_of_birth.trim(), ignoreCase = true))
            ubah = false;

        if (!gender.trim().equals(obj.gender.trim(), ignoreCase = true))
            ubah = false;

        if (!no_identity.trim().equals(obj.no_identity.trim(), ignoreCase = true))
            ubah = false;

        if (!nationality.trim().equals(obj.nationality.trim(), ignoreCase = true))
            ubah = false;

        // Two records that differ only in passport number still count as matching.
        if (!passport_nationality.trim().equals(obj.passport_nationality.trim(), ignoreCase = true))
            ubah = false;

        if (!passport_issuing_country.trim().equals(obj.passport_issuing_country.trim(), ignoreCase = true))
            ubah = false;

        // Dates compare as raw text, so the same date written in two formats is a mismatch.
        if (!passport_expired_date.trim().equals(obj.passport_expired_date.trim(), ignoreCase = true))
            ubah = false;

        // True only if none of the fourteen checks above failed.
        return ubah;
    }
}
