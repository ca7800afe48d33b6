/*
 * Plain bean for one payment instruction and its billing address; the getters and setters read and
 * write the fields directly, with no copying and no checks.
 */
package app.model;

import java.util.List;

import app.merge.ProtocolField;

/**
 * How an order was paid, with its billing address.
 */
public class PaymentInstruction {
    /**
     * A list of lines, unlike the single addressLine string in OrderLineItem; the same list object
     * is stored and returned.
     */
    public List<String> addressLine;
    public String city;
    public String country;
    public String firstName;
    public String lastName;
    public String piDescription;
    /**
     * This is the only field here with a setter and no getter; it holds the name/value pairs of
     * the instruction as ProtocolField objects.
     */
    public List<ProtocolField> protocolData;
    public String state;
    public String zipCode;

    public List<String> getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPiDescription() {
        return piDescription;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAddressLine(List<String> addressLine) {
        this.addressLine = addressLine;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPiDescription(String piDescription) {
        this.piDescription = piDescription;
    }

    /**
     * Stores the given list as it is, so null and empty lists are both kept.
     */
    public void setProtocolData(List<ProtocolField> protocolData) {
        this.protocolData = protocolData;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
