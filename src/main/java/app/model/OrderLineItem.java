/*
 * Plain bean for the shipping address of one line: nine string fields, each with a getter and a
 * setter that read or write it directly with no checks, so null and blank values pass through
 * unchanged.
 */
package app.model;

/**
 * The shipping address of an order line.
 */
public class OrderLineItem {
    /**
     * A single string here, unlike the list of address lines in PaymentInstruction.
     */
    public String addressLine;
    public String city;
    public String country;
    /**
     * The numbered names email1 and mobilePhone1 are matched by getEmail1, getMobilePhone1 and
     * their setters, so renaming one of these fields means changing all four methods.
     */
    public String email1;
    public String firstName;
    public String lastName;
    public String mobilePhone1;
    /**
     * Kept as text; nothing here maps it to a name.
     */
    public String state;
    public String zipCode;

    public String getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail1() {
        return email1;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhone1() {
        return mobilePhone1;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhone1(String mobilePhone1) {
        this.mobilePhone1 = mobilePhone1;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
