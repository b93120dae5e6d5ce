/*
 * Plain holder for one row of basic contract data; ListAdapterZakladneUdajeZmluvyAIne shows each
 * of its seven strings unchanged in its own TextView.
 */
package sk.talnebex.dochodok.DetailZmluvy.ZakladneUdajeZmluvyAIne;

public class ItemsZakladneUdajeZmluvyAIne {

    public String typ_zmluvy;
    public String cislo_zmluvy;
    public String datum_dojednania_zmluvy;
    public String datum_ucinnosti_zmluvy;
    public String stav_zmluvy;
    public String znizenie_pomeru_majetku_garantovany_fond;
    public String sposob_dorucovania_vypisu;

}
