/*
 * Plain mutable record for one address entry. It holds a numeric id, a text id, two flag values, a
 * type code from the constants below, two lines of address text and coordinates. The no-argument
 * constructor gives a current-location entry with id -1. The other constructor stores every value
 * exactly as passed.
 */
package com.mobile.taxibooking.ui.Model;

public class AddressModel {
    public int id;
    public String address_id = "";
    public int flag = 0;
    public int flag_size = 32;
    public int type = 0;
    public String mainAddress = "";
    public String secondaryAddress = "";
    public double lat = 0;
    public double lng = 0;

    /**
     * Codes 0 to 6 that the type field holds. The no-argument constructor picks
     * CURRENT_LOCATION_TYPE.
     */
    public static final int CURRENT_LOCATION_TYPE = 0;
    public static final int HOME_ADDRESS_TYPE = 1;
    public static final int WORK_ADDRESS_TYPE = 2;
    public static final int AUTO_ADDRESS_TYPE = 3;
    public static final int HOTEL_ADDRESS_TYPE = 4;
    public static final int IATA_ADDRESS_TYPE = 5;
    public static final int HISTORY_ADDRESS_TYPE = 6;

    public AddressModel(){
        // lat and lng are not set here, so they keep their field initialiser 0.
        this.id = -1;
        this.address_id = "";

        this.flag = 0;
        this.flag_size = 32;
        this.type = CURRENT_LOCATION_TYPE;
        this.mainAddress = "";
        this.secondaryAddress = "";
    }

    /**
     * Performs no checks: null strings or an unknown type code are stored as given.
     */
    public AddressModel(int id, String address_id, int flag, int flag_size, int type, String mainAddress, String secondaryAddress, double lat, double lng) {
        this.id = id;
        this.address_id = address_id;
        this.flag = flag;
        this.flag_size = flag_size;
        this.type = type;
        this.mainAddress = mainAddress;
        this.secondaryAddress = secondaryAddress;
        this.lat = lat;
        this.lng = lng;
    }
}
