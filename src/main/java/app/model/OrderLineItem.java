package app.model;

/**
 * The shipping address of an order line.
 */
public class OrderLineItem {
    public String addressLine;
    public String city;
    public String country;
    public String email1;
    public String firstName;
    public String lastName;
    public String mobilePhone1;
    public String state;
    public String zipCode;

    public String a() {
        return addressLine;
    }

    public String b() {
        return city;
    }

    public String c() {
        return country;
    }

    public String d() {
        return email1;
    }

    public String e() {
        return firstName;
    }

    public String f() {
        return lastName;
    }

    public String g() {
        return mobilePhone1;
    }

    public String h() {
        return state;
    }

    public String i() {
        return zipCode;
    }

    public void j(String addressLine) {
        this.addressLine = addressLine;
    }

    public void k(String city) {
        this.city = city;
    }

    public void l(String country) {
        this.country = country;
    }

    public void m(String email1) {
        this.email1 = email1;
    }

    public void n(String firstName) {
        this.firstName = firstName;
    }

    public void o(String lastName) {
        this.lastName = lastName;
    }

    public void p(String mobilePhone1) {
        this.mobilePhone1 = mobilePhone1;
    }

    public void q(String state) {
        this.state = state;
    }

    public void r(String zipCode) {
        this.zipCode = zipCode;
    }
}
