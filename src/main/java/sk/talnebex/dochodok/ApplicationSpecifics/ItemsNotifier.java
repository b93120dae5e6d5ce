/*
 * Plain holder for one notification row: an icon key and a message.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

public class ItemsNotifier {

    public String ikona, notifikacia;
}
