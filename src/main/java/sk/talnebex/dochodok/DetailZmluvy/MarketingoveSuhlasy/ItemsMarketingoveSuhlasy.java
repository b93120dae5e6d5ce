/*
 * Holds six marketing consent values as strings, each shown in its own text view by
 * ListAdapterMarketingoveSuhlasy.
 */
package sk.talnebex.dochodok.DetailZmluvy.MarketingoveSuhlasy;

public class ItemsMarketingoveSuhlasy {

    public String mark_dss;
    public String mark_dss_tel;
    public String mark_gen;
    public String mark_gen_tel;
    public String mark_vub;
    public String mark_vub_tel;

}
