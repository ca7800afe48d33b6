/*
 * One variant choice: its name, its value and its unique id.
 */
package app.model;

public class VariantOption {
    public String name;
    public String value;
    public String uniqueId;
}
