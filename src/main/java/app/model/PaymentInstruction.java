package app.model;

import java.util.List;

import app.merge.ProtocolField;

/**
 * How an order was paid, with its billing address.
 */
public class PaymentInstruction {
    public List<String> addressLine;
    public String city;
    public String country;
    public String firstName;
    public String lastName;
    public String piDescription;
    public List<ProtocolField> protocolData;
    public String state;
    public String zipCode;

    public List<String> a() {
        return addressLine;
    }

    public String b() {
        return city;
    }

    public String c() {
        return country;
    }

    public String d() {
        return firstName;
    }

    public String e() {
        return lastName;
    }

    public String f() {
        return piDescription;
    }

    public String g() {
        return state;
    }

    public String h() {
        return zipCode;
    }

    public void i(List<String> addressLine) {
        this.addressLine = addressLine;
    }

    public void j(String city) {
        this.city = city;
    }

    public void k(String country) {
        this.country = country;
    }

    public void l(String firstName) {
        this.firstName = firstName;
    }

    public void m(String lastName) {
        this.lastName = lastName;
    }

    public void n(String piDescription) {
        this.piDescription = piDescription;
    }

    public void o(List<ProtocolField> protocolData) {
        this.protocolData = protocolData;
    }

    public void p(String state) {
        this.state = state;
    }

    public void q(String zipCode) {
        this.zipCode = zipCode;
    }
}
