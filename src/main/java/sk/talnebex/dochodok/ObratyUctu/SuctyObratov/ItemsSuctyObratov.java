/*
 * Plain record of one turnover sum: a credit date range, amount, currency and chart fields, all
 * held as strings.
 */
package sk.talnebex.dochodok.ObratyUctu.SuctyObratov;

public class ItemsSuctyObratov {
    public String datum_pripisania_od;
    public String datum_pripisania_do;
    public String obraty_ciastka;
    public String mena;
    public String graf_druh;
    public String graf_udaje_x;
    public String graf_udaje_y;
    public String graf_popis;
}
