/*
 * One fund row as display-ready strings; the adapter reads and flips
 * viac_udajov_menej_udajov_prepinac, a non-null "0"/"1" flag for the extra-details block.
 */
package sk.talnebex.dochodok.DochodkovyUcet.FondyUctu;

public class ItemsFondyUctuPovinnePrispevky {

    public String popis_dochodkoveho_fondu;
    public String nazov_dochodkoveho_fondu;
    public String hodnota_majetku;
    public String pomer_prispevkov;
    public String pomer_majetku;
    public String pocet_dochodkovych_jednotiek;
    public String hodnota_dochodkovej_jednotky;
    public String mena;
    public String viac_udajov_menej_udajov_prepinac;

}
