// Stand-in for the host platform's API: the kinds of values a property holds.
package kd.bos.standin;

public enum Kind {
    TEXT, LONG, INT, DECIMAL, DATE, BOOLEAN,
    /** A reference held by its id; reading the plain name of a stored object loads the record. */
    REF,
    /** A reference column of a query row: it holds the id itself. */
    ID,
    ENTRY
}
