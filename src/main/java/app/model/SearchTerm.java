/*
 * Holds the name of one search term and nothing else.
 */
package app.model;

public class SearchTerm {
    public String name;
}
