/*
 * Holds one notification's text fields and image URL as read from server data.
 */
package sk.talnebex.dochodok.Oznamenia;

public class ItemsOznamenia
{

public String ida_spo_notification_dispatch_mobile;
public String image_url;
public String channel_description;
public String title;
public String message;

}
