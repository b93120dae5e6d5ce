/*
 * Public String fields for one list row, read directly by the adapter; chart data is
 * semicolon-separated.
 */
package sk.talnebex.dochodok.VyvojUctu.AdaptivnyVyvoj;

public class ItemsAdaptivnyVyvoj {
    public String datum_ocenenia_od;
    public String datum_ocenenia_do;
    public String zhodnotenie;
    public String mena;
    public String graf_druh;
    public String graf_popis;
    public String graf_udaje_x;
    public String graf_udaje_y;
}
