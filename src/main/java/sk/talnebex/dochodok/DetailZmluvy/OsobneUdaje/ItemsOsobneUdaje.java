/*
 * Holds one person's name, surname, titles before and after the name, birth number, birth date,
 * current age and social security number, all as strings.
 */
package sk.talnebex.dochodok.DetailZmluvy.OsobneUdaje;

public class ItemsOsobneUdaje {

    public String aktualny_vek;
    public String cislo_socialneho_zabezpecenia;
    public String datum_narodenia;
    public String meno;
    public String priezvisko;
    public String titul_pred_menom;
    public String titul_za_menom;
    public String rodne_cislo;

}
