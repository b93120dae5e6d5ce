/*
 * Plain holder of one person's email, phone and two addresses, permanent residence and
 * correspondence, all as strings that ListAdapterKontaktyAAdresy copies into matching text views.
 */
package sk.talnebex.dochodok.DetailZmluvy.KontaktyAAdresy;

public class ItemsKontaktyAAdresy {

    public String email;
    public String obec_korespondencnej_adresy;
    public String obec_trvaleho_pobytu;
    public String psc_korespondencnej_adresy;
    public String psc_trvaleho_pobytu;
    public String stat_korespondencnej_adresy;
    public String stat_trvaleho_pobytu;
    public String telefon;
    public String ulica_a_cislo_korespondencnej_adresy;
    public String ulica_a_cislo_trvaleho_pobytu;

}
