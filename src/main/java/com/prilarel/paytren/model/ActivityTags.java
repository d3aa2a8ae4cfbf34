package com.prilarel.paytren.model;

/**
 * A donation type or project from the server list; also a hidden-string holder (decode returns
 * its argument unchanged).
 */
public class ActivityTags {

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
}
