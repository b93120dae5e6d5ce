/*
 * Holds one authorised person's initials, name, surname, order number and share as strings.
 */
package sk.talnebex.dochodok.DetailZmluvy.OpravneneOsoby;

public class ItemsOpravneneOsoby {

    public String inicialky;
    public String meno;
    public String poradove_cislo;
    public String priezvisko;
    public String podiel;

}
