package com.dravonex.fastprint.models;

import java.util.List;

/**
 * Country list read by Gson from assets/country_code.json: an object whose "countries" array holds
 * each country's name, ISO code and dial code. The list is null when the key is missing.
 */
public class Countries {
    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public static class Country {
        private String name;
        private String code;
        private String dialCode;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        /**
         * Dial code with its plus sign, for example "+66".
         */
        public String getDialCode() {
            return dialCode;
        }
    }
}
