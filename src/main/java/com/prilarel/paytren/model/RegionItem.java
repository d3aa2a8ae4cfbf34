/*
 * Reuses Airport's two fields for a province and city pair and overrides getCity to return the
 * city.
 */
package com.prilarel.paytren.model;

/**
 * A city (kabupaten/kota) with its province, shown by CityAdapter like an Airport: the province
 * is kept as the Airport's city and the city as its name.
 */
public class RegionItem extends Airport {

    public RegionItem(String province, String city) {
        super(province, city);
    }

    public String getProvince() {
        // The super call is required: a plain getCity() would reach the override below and return
        // the city instead of the province.
        return super.getCity();
    }

    @Override
    public String getCity() {
        return getName();
    }

    public int getLevel() {
        return getType();
    }
}
