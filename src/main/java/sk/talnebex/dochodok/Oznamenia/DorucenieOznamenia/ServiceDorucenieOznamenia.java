/*
 * Handles an incoming push message: it reads the app key and encryption key from the local
 * `konto_sporitela` table, turns the message's data payload into JSON, shows a tray notification
 * built from it, and then starts a background POST that confirms delivery. The three fields carry
 * state between these steps. `onMessageReceived` sets the keys, `pushNotification` sets the
 * notification id, and the inner task copies all three into its request parameters when it is
 * constructed. That is why the task is created only after the notification has been posted.
 */
package sk.talnebex.dochodok.Oznamenia.DorucenieOznamenia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.Utils;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ServiceDorucenieOznamenia extends FirebaseMessagingService
{
    /**
     * These defaults are sent in the confirmation when the account table has no rows; once set,
     * the values persist between messages on the same service instance.
     */
    private String appKey = "NULL";
    private String encryptionKey = "0000";
    private String lastNotificationId = "0";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The database is read on every message, even before the null check below, so the keys are
        // refreshed before any confirmation is built.
        final SQLiteDatabase db = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
        Cursor kontoDatabase = db.rawQuery("SELECT * FROM konto_sporitela", null);
        // With several rows, the last row's keys win because each pass overwrites both fields.
        while (kontoDatabase.moveToNext())
        {
            appKey = kontoDatabase.getString(kontoDatabase.getColumnIndex("aplikacny_kluc"));
            encryptionKey = kontoDatabase.getString(kontoDatabase.getColumnIndex("sifrovaci_kluc"));
        }
        db.close();

        if (remoteMessage == null)
        {
            return;
        }

        if (remoteMessage.getData().size() > 0)
        {
            try
            {
                // The data map's string form is parsed, so the payload must contain a `data` entry
                // holding a JSON object; otherwise the `JSONException` is printed and no
                // notification is shown.
                final JSONObject json = new JSONObject(remoteMessage.getData().toString());
                pushNotification(json.getJSONObject("data"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads display and channel settings from the payload, posts the notification and triggers the
     * delivery confirmation.
     */
    private void pushNotification(JSONObject body)
    {
        String channelId = "";
        String imageURL = "";
        String channelDescription = "";
        String channelName = "";
        String notificationTitle = "";
        String notificationContent = "";
        int importanceLevel = NotificationManager.IMPORTANCE_NONE;
        int priorityLevel = NotificationCompat.PRIORITY_DEFAULT;
        int notificationId = 0;

        // Keys are read in order and one missing key jumps to the catch. Values read before it are
        // kept and the rest stay at their defaults; for example, a missing `title` leaves the id
        // set but the title empty.
        try
        {
            priorityLevel = body.getInt("priority_level");
            importanceLevel = body.getInt("importance_level");
            channelId = body.getString("channel_id");
            channelName = body.getString("channel_name");
            channelDescription = body.getString("channel_description");
            notificationId = body.getInt("notification_id");
            notificationTitle = body.getString("title");
            // `message` and `image_url` are optional; an absent or JSON-null value leaves the
            // empty default.
            if (!body.isNull("message"))
            {
                notificationContent = body.getString("message");
            }
            if (!body.isNull("image_url"))
            {
                imageURL = body.getString("image_url");
            }
            // Updated only when every required key was read, so a failed parse leaves the previous
            // id for the confirmation.
            lastNotificationId = String.valueOf(notificationId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        /** Notifikacia v zasobniku **/
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.aplikacia_dochodok_biely);
        builder.setColor(getResources().getColor(R.color.md_theme_primary));
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationContent);
        builder.setPriority(priorityLevel);
        // Without an image the full text is shown expanded. With an image the bitmap comes from
        // `Utils.getBitmapFromURL`, and the message text moves into the summary line.
        if (imageURL.isEmpty())
        {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(notificationTitle);
            bigText.bigText(notificationContent);
            bigText.setSummaryText(channelName);
            builder.setStyle(bigText);
        }
        else
        {
            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
            bigPicture.setBigContentTitle(notificationTitle);
            bigPicture.setSummaryText(notificationContent);
            bigPicture.bigPicture(Utils.getBitmapFromURL(imageURL));
            builder.setStyle(bigPicture);
        }

        /** Notifikacny kanal **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importanceLevel);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            // Posting with an id already on screen replaces that notification.
            notificationManager.notify(notificationId, builder.build());
        }
        else
        {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
        }

        /** Potvrdenie dorucenia **/
        JSONParsePotvrdenieDoruceniaAsyncFetch = new JSONParsePotvrdenieDorucenia().execute();
    }

    /**
     * Holds only the most recently started confirmation task; each message overwrites it.
     */
    public static AsyncTask<String, String, JSONObject> JSONParsePotvrdenieDoruceniaAsyncFetch;
    /**
     * Sends one delivery confirmation for the last notification through `JSONParser`; all request
     * values are fixed when the object is created.
     */
    private class JSONParsePotvrdenieDorucenia extends AsyncTask<String, String, JSONObject>
    {
        /**
         * `objectId` and `floatingKey` come from two separate `nanoTime` calls, so they can
         * differ.
         */
        private String objectId = String.valueOf(System.nanoTime());
        private String floatingKey = String.valueOf(System.nanoTime());
        /**
         * The fingerprint hashes the floating key joined to the stored encryption key, so each
         * request carries a different fingerprint.
         */
        private String keyFingerprint = HashSalt.getHash(floatingKey + encryptionKey);
        private String appVersion = "1.0.62";
        private String url = "oznamenia/dorucenie_oznamenia/potvrdenie_dorucenia__service.php";
        /**
         * Form-encoded POST body; values are concatenated as they are, without URL encoding.
         */
        private String params = "objekt_id=" + objectId +
                "&aplikacny_kluc=" + appKey +
                "&plavajuci_kluc=" + floatingKey +
                "&odtlacok_klucov=" + keyFingerprint +
                "&aplikacia_verzia=" + appVersion +
                "&notification_id=" + lastNotificationId;

        public JSONParsePotvrdenieDorucenia() {}

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Runs the POST off the main thread. A malformed address is printed and yields null, and
         * `JSONParser` itself returns null for an unparsable reply.
         */
        @Override
        protected JSONObject doInBackground(String... args)
        {
            JSONObject json = null;
            JSONParser jParser = new JSONParser();
            try
            {
                json = jParser.getJSONFromUrl(url, "POST", params);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * The server's reply is not used.
         */
        @Override
        protected void onPostExecute(JSONObject json)
        {
            super.onPostExecute(json);
        }
    }
}
