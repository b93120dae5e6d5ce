/*
 * Public string fields for one list row, each read by the list adapter as it binds that row.
 */
package sk.talnebex.dochodok.DochodkovyUcet.StavUctu;

public class ItemsStavUctu {

    public String datum_ocenenia, hodnota_dochodkoveho_uctu_ciastka, zhodnotenie_ciastka, sucet_obratov_ciastka, mena, graf_druh, graf_popis, graf_udaje_x, graf_udaje_y, symbol;

}
