// Stand-in for the AndroidAutoSize library (not served by Maven Central here): the extra units a
// layout may be adapted in besides dp/sp.
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE,
    PT,
    IN,
    MM
}
