/*
 * Holds fifteen string fields for one donation type or project, all set in a constructor and read
 * through getters. The short constructor forwards to the long one and leaves the
 * productive-donation fields null. The static decode has nothing to do with the instance data.
 */
package com.prilarel.paytren.model;

/**
 * A donation type or project from the server list; also a hidden-string holder (decode returns
 * its argument unchanged).
 */
public class ActivityTags {

    /**
     * These fields are package-private and never checked for null, so any of them may hold null.
     */
    String id, name, description, videoUrl, unitPrice, donorCount, currentAmount, target, amountx,
            targetLabel, title, options, targetId, summary, multiple;

    public ActivityTags(String id, String name, String description, String videoUrl, String unitPrice,
                        String donorCount, String currentAmount, String target, String amountx, String targetLabel,
                        String title, String options, String targetId, String summary, String multiple) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.videoUrl = videoUrl;
        this.unitPrice = unitPrice;
        this.donorCount = donorCount;
        this.currentAmount = currentAmount;
        this.target = target;
        this.amountx = amountx;
        this.targetLabel = targetLabel;
        this.title = title;
        this.options = options;
        this.targetId = targetId;
        this.summary = summary;
        this.multiple = multiple;
    }

    /**
     * The short form of the donation types list: the fields of the long form without the
     * productive-donation ones (videoUrl, unitPrice, donorCount, currentAmount, target).
     */
    public ActivityTags(String id, String name, String description, String amountx, String targetLabel,
                        String title, String options, String targetId, String summary, String multiple) {
        // Positions 4 to 8 of the long constructor receive null, so getVideoUrl, getUnitPrice,
        // getDonorCount, getCurrentAmount and getTarget return null for objects made here.
        this(id, name, description, null, null, null, null, null, amountx, targetLabel, title, options, targetId,
                summary, multiple);
    }

    /**
     * Static and unrelated to the instance fields; it hands back the same reference it receives.
     */
    public static String decode(String s) {
        return s;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmountx() {
        return amountx;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * Same value as getId; both names read the id field.
     */
    public String getCode() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getDonorCount() {
        return donorCount;
    }

    public String getCurrentAmount() {
        return currentAmount;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Same value as getAmountx.
     */
    public String getAmount() {
        return amountx;
    }

    /**
     * A third name for amountx, the same value as getAmount and getAmountx.
     */
    public String getDefaultNominal() {
        return amountx;
    }

    public String getTargetLabel() {
        return targetLabel;
    }

    public String getTitle() {
        return title;
    }

    public String getOptions() {
        return options;
    }

    /**
     * Same value as getOptions.
     */
    public String getNominals() {
        return options;
    }

    /**
     * A third name for options, the same value as getNominals and getOptions.
     */
    public String getNominalOptions() {
        return options;
    }

    public String getSummary() {
        return summary;
    }

    public String getMultiple() {
        return multiple;
    }
}
