package app.merge;

/**
 * One name/value pair of a payment instruction's protocolData.
 */
public class ProtocolField {
    public String name;
    public String value;

    public void e(String name) {
        this.name = name;
    }

    public void f(String value) {
        this.value = value;
    }
}
