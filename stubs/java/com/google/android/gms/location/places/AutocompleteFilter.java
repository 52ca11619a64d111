package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' autocomplete filter. The app builds one but hands none to
 * the autocomplete call, so the stand-in keeps nothing from it.
 */
public class AutocompleteFilter {

    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
