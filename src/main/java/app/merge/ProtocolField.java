package app.merge;

/**
 * One name/value pair of a payment instruction's protocolData.
 */
public class ProtocolField {
    public String name;
    public String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
