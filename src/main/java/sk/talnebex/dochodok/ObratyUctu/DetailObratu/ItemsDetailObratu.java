/*
 * Holds one transaction detail row, filled field by field from a server JSON object and handed to
 * the list adapter.
 */
package sk.talnebex.dochodok.ObratyUctu.DetailObratu;

public class ItemsDetailObratu {

    //obraty list
    public String typ_transakcie;
    public String hodnota_dj;
    public String obdobie_odvodu_do_socialnej_poistovne;
    public String datum_pripisania;
    public String ciastka;
    public String pocet_dj;
    public String datum_kurzu;
    public String mena;
    public String druh_fondu;

}
