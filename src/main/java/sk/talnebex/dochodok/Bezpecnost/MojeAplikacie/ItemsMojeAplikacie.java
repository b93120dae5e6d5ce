/*
 * Holds one list row's four text fields, which are all empty for the blank top row.
 */
package sk.talnebex.dochodok.Bezpecnost.MojeAplikacie;

public class ItemsMojeAplikacie {

  public String ida_spo_user_logins_mobile;
  public String platforma_operacneho_systemu;
  public String model_zariadenia;
  public String datum_aktivacie;

} // end ItemsMojeAplikacie
