/*
 * Carries a booking as thirty string fields and four booleans, and can cross Android component
 * boundaries as a Parcelable. writeToParcel packs all thirty-three values into one string array,
 * turning booleans into "true" or "false", and the Parcel constructor reads that array back by
 * fixed index; CREATOR connects Android's unparcelling to that constructor. Besides plain getters,
 * many methods are extra names that return an existing field. For example, getOrigin, getTrainId,
 * getTrainNumber and getNameSuffix all return origin, so changing one field changes every name
 * that reads it.
 */
package com.prilarel.paytren.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookingModel implements Parcelable {

    /**
     * Leaves every string null and every boolean false.
     */
    public BookingModel() {
    }

    /**
     * Package-private fields whose place in the parcel array is set by their order in
     * writeToParcel, not by their order here.
     */
    String code, label, zone, origin, pickup, vehicle, year;
    String weight, grossWeight, kind, quantity, expiry, bookingId;

    String agent, email, fareCode, mode, note, alias;
    String dueDate, fee, unit, group, sub;
    String item, jobId, tag, batch, host;

    /**
     * These travel through the parcel as text and are parsed back with Boolean.parseBoolean.
     */
    boolean enabled, delivered, paid, refunded;

    public String getKind() {
        return kind;
    }

    public String getPickup() {
        return pickup;
    }

    public String getOrigin() {
        return origin;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getYear() {
        return year;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getFareCode() {
        return fareCode;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The parameter order matches the array order in writeToParcel, with the booleans at array
     * positions 19 (enabled), 29 (delivered), 31 (paid) and 32 (refunded).
     */
    public BookingModel(
            String code,
            String label,
            String zone,
            String origin,
            String pickup,
            String vehicle,
            String year,
            String weight,
            String grossWeight,
            String kind,
            String quantity,
            String expiry,
            String bookingId,
            String agent,
            String email,
            String fareCode,
            String mode,
            String note,
            String alias,
            boolean enabled,
            String dueDate,
            String fee,
            String unit,
            String group,
            String sub,
            String item,
            String jobId,
            String tag,
            String batch,
            boolean delivered,
            String host,
            boolean paid,
            boolean refunded) {
        this.code = code;
        this.label = label;
        this.zone = zone;
        this.origin = origin;
        this.pickup = pickup;
        this.vehicle = vehicle;
        this.year = year;
        this.weight = weight;
        this.grossWeight = grossWeight;
        this.kind = kind;
        this.quantity = quantity;
        this.expiry = expiry;
        this.bookingId = bookingId;
        this.agent = agent;
        this.email = email;
        this.fareCode = fareCode;
        this.mode = mode;
        this.note = note;
        this.alias = alias;
        this.enabled = enabled;
        this.dueDate = dueDate;
        this.fee = fee;
        this.unit = unit;
        this.group = group;
        this.sub = sub;
        this.item = item;
        this.jobId = jobId;
        this.tag = tag;
        this.batch = batch;
        this.delivered = delivered;
        this.host = host;
        this.paid = paid;
        this.refunded = refunded;
    }

    public String getHost() {
        return host;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This array order is the wire format. The Parcel constructor reads by index 0 to 32, so
        // adding, removing or reordering an entry needs the same change there, including its array
        // size.
        String[] data = new String[]{
                code,
                label,
                zone,
                origin,
                pickup,
                vehicle,
                year,
                weight,
                grossWeight,
                kind,
                quantity,
                expiry,
                bookingId,
                agent,
                email,
                fareCode,
                mode,
                note,
                alias,
                String.valueOf(enabled),
                dueDate,
                fee,
                unit,
                group,
                sub,
                item,
                jobId,
                tag,
                batch,
                String.valueOf(delivered),
                host,
                String.valueOf(paid),
                String.valueOf(refunded)
        };
        // The whole record goes out as a single string array, so the reader must take exactly one
        // string array back.
        parcel.writeStringArray(data);
    }

    /**
     * Android finds this static field by name to rebuild instances; createFromParcel hands the
     * Parcel to the Parcel constructor, and newArray gives a typed array of the requested size.
     */
    public static final Creator<BookingModel> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new BookingModel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new BookingModel[i];
        }
    };

    public BookingModel(Parcel parcel) {
        // The size 33 must equal the number of strings written, because readStringArray fills a
        // preallocated array and does not grow it.
        String[] v = new String[33];
        parcel.readStringArray(v);

        code = v[0];
        label = v[1];
        zone = v[2];
        origin = v[3];
        pickup = v[4];
        vehicle = v[5];
        year = v[6];
        weight = v[7];
        grossWeight = v[8];
        kind = v[9];
        quantity = v[10];
        expiry = v[11];
        bookingId = v[12];
        agent = v[13];
        email = v[14];
        fareCode = v[15];
        mode = v[16];
        note = v[17];
        alias = v[18];
        // parseBoolean returns true only for "true" in any case; any other text, null included,
        // gives false.
        enabled = Boolean.parseBoolean(v[19]);
        dueDate = v[20];
        fee = v[21];
        unit = v[22];
        group = v[23];
        sub = v[24];
        item = v[25];
        jobId = v[26];
        tag = v[27];
        batch = v[28];
        delivered = Boolean.parseBoolean(v[29]);
        host = v[30];
        paid = Boolean.parseBoolean(v[31]);
        refunded = Boolean.parseBoolean(v[32]);
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    public String getJobId() {
        return jobId;
    }

    public String getSub() {
        return sub;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * From here on most getters are extra names over the fields above. This one returns code.
     */
    public String getId() {
        return code;
    }

    /**
     * getTrainId, getTrainNumber and getNameSuffix all return origin.
     */
    public String getTrainId() {
        return origin;
    }

    public String getTrainNumber() {
        return origin;
    }

    public String getNameSuffix() {
        return origin;
    }

    public String getTrainName() {
        return pickup;
    }

    public String getName() {
        return pickup;
    }

    public String getOriginCode() {
        return vehicle;
    }

    public String getDepartureTime() {
        return year;
    }

    public String getDestinationCode() {
        return grossWeight;
    }

    public String getArrivalTime() {
        return kind;
    }

    public String getArrivalDate() {
        return quantity;
    }

    public String getTimeNote() {
        return quantity;
    }

    /**
     * getSeatClass, getTrainClass and getTrainDetail all return bookingId.
     */
    public String getSeatClass() {
        return bookingId;
    }

    public String getTrainClass() {
        return bookingId;
    }

    public String getTrainDetail() {
        return bookingId;
    }

    public String getSubclass() {
        return email;
    }

    public String getDurationHours() {
        return note;
    }

    public String getDurationMinutes() {
        return alias;
    }

    /**
     * getSeatsAvailable and getDurationDetail both return label.
     */
    public String getSeatsAvailable() {
        return label;
    }

    public String getDurationDetail() {
        return label;
    }

    /**
     * getScheduleDate and getDepartureDate both return dueDate.
     */
    public String getScheduleDate() {
        return dueDate;
    }

    public String getDepartureDate() {
        return dueDate;
    }

    public String getPrice() {
        return fee;
    }

    public String getAdultPrice() {
        return unit;
    }

    public String getChildPrice() {
        return sub;
    }

    public String getInfantPrice() {
        return jobId;
    }

    public String getDuration() {
        return host;
    }
}
