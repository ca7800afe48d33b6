/*
 * Holds a public, mutable list of Item entries with no added behavior.
 */
package app.model;

import java.util.List;

public class AreaList {
       public List<Item> items;
}
