/*
 * Holds one academy course listing as eleven string fields, with value behaviour in the style of a
 * Kotlin data class. The full constructor stores its arguments as given. The mask constructor
 * swaps chosen arguments for defaults and then delegates to it, and the no-argument constructor
 * uses the mask form to default every field. equals, hashCode and toString all cover the same
 * eleven fields, so instances with equal strings compare equal and hash alike. getId, getAmount
 * and getPaymentStatus are second names for academyId, cost and registration.
 */
package com.prilarel.paytren.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AcademyModel {

    /**
     * Read through both getAcademyId and getId; it is the empty string when built by the
     * no-argument constructor.
     */
    private String academyId;

    private String title;

    /**
     * Kept as text rather than a number, and the only field whose default is "0" instead of "".
     */
    private String cost;

    private String name;

    private String photo;

    /**
     * This field, courseDesc and lecturer have no getter in this class, so they are seen only
     * through equals, hashCode and toString.
     */
    private String lecturerDesc;

    private String courseDesc;

    private String status;

    private String lecturer;

    private String participants;

    private String registration;

    public final String getAcademyId() {
        return academyId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCost() {
        return cost;
    }

    public final String getName() {
        return name;
    }

    public final String getPhoto() {
        return photo;
    }


    public final String getStatus() {
        return status;
    }


    public final String getParticipants() {
        return participants;
    }


    public final String getRegistration() {
        return registration;
    }

    /**
     * Stores every argument unchanged, nulls included, which is why hashCode and equals guard each
     * field against null.
     */
    public AcademyModel(String academyId, String title, String cost, String name, String photo, String lecturerDesc, String courseDesc, String status, String lecturer, String participants, String registration) {
        this.academyId = academyId;
        this.title = title;
        this.cost = cost;
        this.name = name;
        this.photo = photo;
        this.lecturerDesc = lecturerDesc;
        this.courseDesc = courseDesc;
        this.status = status;
        this.lecturer = lecturer;
        this.participants = participants;
        this.registration = registration;
    }

    // Each set bit in mask replaces the matching argument with its default ("0" for cost, "" otherwise)
    public AcademyModel(String academyId, String title, String cost, String name, String photo, String lecturerDesc, String courseDesc, String status, String lecturer, String participants, String registration, int mask, DefaultConstructorMarker marker) {
        // Each bit is tested on its own, so any mix works; for example mask 12 (0x4 | 0x8) gives
        // cost "0" and name "" and keeps the other nine arguments. The marker parameter only makes
        // the signature distinct and is never read.
        this((mask & 1) != 0 ? "" : academyId, (mask & 2) != 0 ? "" : title, (mask & 4) != 0 ? "0" : cost, (mask & 8) != 0 ? "" : name,
                (mask & 0x10) != 0 ? "" : photo, (mask & 0x20) != 0 ? "" : lecturerDesc, (mask & 0x40) != 0 ? "" : courseDesc,
                (mask & 0x80) != 0 ? "" : status, (mask & 0x100) != 0 ? "" : lecturer, (mask & 0x200) != 0 ? "" : participants,
                (mask & 0x400) != 0 ? "" : registration);
    }


    public AcademyModel() {
        // 2047 is 0x7FF, which sets all eleven bits from 0x1 to 0x400, so every null passed here
        // is replaced and no field stays null.
        this(null, null, null, null, null, null, null, null, null, null, null, 2047, null);
    }

    /**
     * Lists the fields in declaration order under labels that differ from the field names; a null
     * field prints as "null".
     */
    public String toString() {
        return "AcademyModel(id=" + academyId + ", judul=" + title + ", biaya=" + cost + ", nama=" + name + ", foto=" + photo + ", deskpembicara=" + lecturerDesc + ", deskmatkul=" + courseDesc + ", status=" + status + ", pembicara=" + lecturer + ", jum=" + participants + ", reg=" + registration + ")";
    }

    public int hashCode() {

        // Starts from academyId's hash, then for each later field multiplies by 31 and adds that
        // field's hash, with null counting as 0; int overflow wraps silently, and the field order
        // affects the result.
        int result = academyId != null ? academyId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (cost != null ? cost.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (lecturerDesc != null ? lecturerDesc.hashCode() : 0);
        result = 31 * result + (courseDesc != null ? courseDesc.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (lecturer != null ? lecturer.hashCode() : 0);
        result = 31 * result + (participants != null ? participants.hashCode() : 0);
        result = 31 * result + (registration != null ? registration.hashCode() : 0);


        return result;
    }

    public boolean equals(Object o) {
        // A same-reference check returns true at once; otherwise o must be an AcademyModel (null
        // fails instanceof) and all eleven fields must match by Intrinsics.areEqual, which treats
        // two nulls as equal, keeping equals consistent with hashCode.
        if (this != o) {
            if (o instanceof AcademyModel) {
                AcademyModel other = (AcademyModel) o;
                if (Intrinsics.areEqual(academyId, other.academyId) && Intrinsics.areEqual(title, other.title) && Intrinsics.areEqual(cost, other.cost) && Intrinsics.areEqual(name, other.name) && Intrinsics.areEqual(photo, other.photo) && Intrinsics.areEqual(lecturerDesc, other.lecturerDesc) && Intrinsics.areEqual(courseDesc, other.courseDesc) && Intrinsics.areEqual(status, other.status) && Intrinsics.areEqual(lecturer, other.lecturer) && Intrinsics.areEqual(participants, other.participants) && Intrinsics.areEqual(registration, other.registration)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Same value as getAcademyId.
     */
    public String getId() {
        return academyId;
    }

    public String getAmount() {
        return cost;
    }

    /**
     * Returns registration, not the status field.
     */
    public String getPaymentStatus() {
        return registration;
    }
}
