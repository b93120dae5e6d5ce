/*
 * Holds the module name for one row of the security list.
 */
package sk.talnebex.dochodok.Bezpecnost;

public class ItemsBezpecnost {
    public String nazov_modulu;

    public ItemsBezpecnost() { super(); }
}
