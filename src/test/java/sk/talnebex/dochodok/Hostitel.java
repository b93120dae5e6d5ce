package sk.talnebex.dochodok;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import androidkeystore.AndroidKeyStoreProvider;
import server.Device;
import server.StandInServer;

/**
 * The host's part of a run: starts the server stand-in and points the app's server setting at it, installs the key
 * store stand-in, sets up the fingerprint reader, and saves screenshots of what an activity shows.
 */
public final class Hostitel
{
    private Hostitel()
    {
    }

    /** Starts the server stand-in and installs the device's key store stand-in (a fresh, empty one). */
    public static StandInServer spustitServer() throws Exception
    {
        AndroidKeyStoreProvider.install();
        // A relative path, resolved against the working directory of the test run.
        StandInServer server = new StandInServer(Paths.get("stubs/server/data/sporitelia.json"));
        // The port the server reports back, not the argument, goes into the setting below.
        int port = server.start(0);
        // Set before any activity is built, so the app's requests go to this run's server.
        System.setProperty("dochodok.server", "https://localhost:" + port);
        return server;
    }

    /** Lets the app's background requests finish and runs what they post to the main thread, until all is still. */
    public static void pockat() throws InterruptedException
    {
        // The cast holds because AsyncTask's shared pool is a ThreadPoolExecutor. Its active count
        // and queue show whether requests are still running.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A worker that has just taken a task counts as idle for a moment, so all must stay still for a while.
        int tiche = 0;
        // At most 3000 rounds of 20 ms, about 60 s. The loop ends early after 10 still rounds in a
        // row, about 200 ms of quiet. It returns without an error if time runs out.
        for (int i = 0; i < 3000 && tiche < 10; i++)
        {
            // Runs what finished background work has posted to the main thread, which may start
            // further requests.
            shadowOf(Looper.getMainLooper()).idle();
            boolean pracuje = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            tiche = pracuje ? 0 : tiche + 1;
            Thread.sleep(20);
        }
    }

    /** The state that the activation wizard leaves: the account row with the device's keys and the local PIN. */
    public static void aktivovanaAplikacia(Context context, Device device, String pinKod)
    {
        SQLiteDatabase db = context.openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps a table the app has already created. INSERT OR REPLACE on id 1 means
        // repeated calls overwrite the single account row instead of adding rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS konto_sporitela(konto_sporitela_id INTEGER PRIMARY KEY,aplikacny_kluc TEXT,sifrovaci_kluc TEXT,meno_sporitela TEXT,pin_kod TEXT)");
        db.execSQL("INSERT OR REPLACE INTO konto_sporitela(konto_sporitela_id,aplikacny_kluc,sifrovaci_kluc,meno_sporitela,pin_kod) VALUES(1,?,?,?,?)",
                new Object[]{device.applicationKey(), device.encryptionKey(), device.saver().name(), pinKod});
        db.close();
    }

    /**
     * A device with a fingerprint reader, one enrolled finger and a secure screen lock, whose user gave the app the
     * fingerprint permission. Returns the reader, on which a test touches the sensor (authenticationSucceeds/Fails).
     */
    public static ShadowFingerprintManager snimacOdtlackovPrstov(Context context)
    {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager snimac = Shadow.extract(context.getSystemService(FingerprintManager.class));
        snimac.setIsHardwareDetected(true);
        snimac.setDefaultFingerprints(1);
        return snimac;
    }

    /** The state that a login leaves for the account screens: authenticated, with the saver's name. */
    public static void prihlaseny(Context context)
    {
        // commit() is synchronous, so a screen built right after already sees the saver as
        // authenticated.
        context.getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE).edit().putBoolean("autentifikovany", true).commit();
        SQLiteDatabase db = context.openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
        try (Cursor cursor = db.rawQuery("SELECT meno_sporitela FROM konto_sporitela", null))
        {
            // The last row's name is used. With an empty table, no name is stored.
            if (cursor.moveToLast())
            {
                context.getSharedPreferences("msporitel__dochodkovy_ucet", Context.MODE_PRIVATE).edit().putString("meno_sporitela", cursor.getString(0)).commit();
            }
        }
        db.close();
    }

    /**
     * Draws the activity's window into a PNG under target/screenshots, replacing any file with
     * that name. The view must already be laid out, because Bitmap.createBitmap rejects a zero
     * width or height.
     */
    public static File snimkaObrazovky(Activity activity, String nazov) throws Exception
    {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + nazov + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
