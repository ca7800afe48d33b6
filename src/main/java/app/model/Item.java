/*
 * Pairs a string key with a string value; both fields start null.
 */
package app.model;

public class Item {
       public String key;
       public String value;
}
