/*
 * Plain holder for one chart row: kind, caption, semicolon-joined X labels and Y values, currency.
 */
package sk.talnebex.dochodok.VyvojUctu.DetailnyVyvoj;

public class ItemsDetailnyVyvoj {
	public String graf_druh;
	public String graf_popis;
	public String graf_udaje_x;
	public String graf_udaje_y;
	public String mena;
}
