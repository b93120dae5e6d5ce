/*
 * A plain string record of one account turnover; the list adapter shows its fields in a row and
 * stores actran_id on tap.
 */
package sk.talnebex.dochodok.ObratyUctu.ZoznamObratov;

public class ItemsZoznamObratov
{
    public String actran_id;

    public String ciastka;

    public String mena;

    public String datum_pripisania;

    public String typ_transakcie;

    public String popis_dochodkoveho_fondu;

    public String nazov_dochodkoveho_fondu;

    public String obdobie_odvodu_do_socialnej_poistovne;
}
