package app.model;

import org.json.JSONArray;

/**
 * One contact address of the user; block, avenue, building, floor and flat come from addressLines.
 */
public class Address {
    public String id;
    public boolean primary;
    public boolean mainAddress;
    public boolean isSelected;
    public String addressType;
    public String addressLine;
    public JSONArray addressLines;
    public String block;
    public String avenue;
    public String building;
    public String floor;
    public String flat;
    public String area;
    public String state; // the area code that area names
    public String country;
    public String email;
    public String firstName;
    public String lastName;
    public String nickName;
    public String phone;
    public String mobile;
    public String mobilePhoneCountry;
    public String addressField1;
    public String addressField2;
    public String addressField3;
    public String label;
    public String region;
    public String title;
    public String zipcode;
    public String landmark;
}
