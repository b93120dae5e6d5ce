/*
 * Exercises ID-card scanning end to end in three change-request modules, and also calls one
 * predictor directly. The host draws a card as a bitmap and converts it to an NV21 preview frame
 * laid out as the phone camera would deliver it. It pushes that frame into the scanner's camera
 * until the scanner finishes, with a YuvImage shadow supplying the JPEG encoding. The scanner's
 * result is then handed back to the module, and the test waits on the module's upload task before
 * checking the server's saved data. Each test starts from a logged-in hub built in setup, with
 * camera permission granted unless the test denies it.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import java.io.File;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import server.Saver;
import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardBackSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardFrontSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.predictor.IDCardFrontSidePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.ScannerActivity;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.view.CameraPreview;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.AdresaTrvalehoPobytu.ActivityAdresaTrvalehoPobytu;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby.ActivityOpravneneOsoby;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby.OpravnenaOsoba.ActivityOpravnenaOsoba;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OsobneUdaje.ActivityOsobneUdaje;

/**
 * ID-card scanning in the change-request modules that use it (permanent address, personal data, beneficiaries), logged
 * in as Ján Novák. The camera is Robolectric's camera shadow; the host shows it a card it draws (turned as the phone's
 * camera sees it) frame by frame, and the stand-in of Firebase ML Vision reads each frame with tesseract.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SkenovanieObcianskehoPreukazuTest.TienYuvImage.class)
public class SkenovanieObcianskehoPreukazuTest
{
    private static final String RODNE_CISLO = "850315/1239";
    /** The card, 640x400, lies turned in the middle third of a 1200x640 preview frame (where the scanner crops it). */
    private static final int SIRKA_KARTY = 640, VYSKA_KARTY = 400, SIRKA_SNIMKY = 3 * VYSKA_KARTY, VYSKA_SNIMKY = SIRKA_KARTY;
    /**
     * Issue and expiry dates are relative to today, so the card is valid whenever the tests run:
     * issued two years ago and expiring in eight. They use the dd.MM.yyyy form that the front-side
     * model returns.
     */
    private static final String VYDANY = LocalDate.now().minusYears(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    private static final String PLATNY_DO = LocalDate.now().plusYears(8).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));

    private StandInServer server;
    private Saver saver;
    private ActivityZiadostOZmenuZmluvyOSds hub;

    @Before
    public void spustitHub() throws Exception
    {
        server = Hostitel.spustitServer();
        // The saver's record on the server. Tests read it and change its data directly.
        saver = server.saver(RODNE_CISLO);
        LogoutTimer.resetTimestamp();
        Context context = RuntimeEnvironment.getApplication();
        // Activates the app for the saver's first device with PIN "1234", then logs in.
        Hostitel.aktivovanaAplikacia(context, saver.devices().get(0), "1234");
        Hostitel.prihlaseny(context);
        // The change-request prefs receive the current time in seconds and the saver's e-mail
        // before the hub is built.
        context.getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", Context.MODE_PRIVATE).edit()
                .putString("casova_znamka", String.valueOf(System.currentTimeMillis() / 1000)).putString("email", saver.email()).commit();
        hub = Robolectric.buildActivity(ActivityZiadostOZmenuZmluvyOSds.class).setup().get();
        Hostitel.pockat();

        // the phone's back camera, giving NV21 preview frames of the card's size
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo zadna = new Camera.CameraInfo();
        zadna.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90°, matching the quarter turn in which snimka lays out the
        // card.
        zadna.orientation = 90;
        ShadowCamera.addCameraInfo(0, zadna);
        Camera kamera = Camera.open(0);
        Camera.Parameters parametre = kamera.getParameters();
        // Sets a 1200x640 NV21 preview, matching the frames snimka builds, on camera 0 before the
        // scanner opens it. The test's own handle is released at once.
        parametre.setPreviewSize(SIRKA_SNIMKY, VYSKA_SNIMKY);
        parametre.setPreviewFormat(ImageFormat.NV21);
        kamera.setParameters(parametre);
        kamera.release();
        // Granted here. The two permission tests deny it again at their start.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    // ---- the host: the card and the camera ----

    /**
     * The device's JPEG encoder of camera frames (YuvImage.compressToJpeg is native code Robolectric lacks): the NV21
     * frame's rectangle turned into RGB and encoded by the native Bitmap.
     */
    @Implements(YuvImage.class)
    public static class TienYuvImage
    {
        /**
         * The YuvImage instance being shadowed, which supplies its data, format and size.
         */
        @RealObject
        private YuvImage yuvImage;

        @Implementation
        protected boolean compressToJpeg(Rect obdlznik, int kvalita, OutputStream vystup)
        {
            // Only NV21 is converted. Any other format returns false and writes nothing.
            if (yuvImage.getYuvFormat() != ImageFormat.NV21)
            {
                return false;
            }
            byte[] nv21 = yuvImage.getYuvData();
            int sirka = yuvImage.getWidth(), vyska = yuvImage.getHeight();
            // One ARGB value for each pixel of the requested rectangle, in row order.
            int[] body = new int[obdlznik.width() * obdlznik.height()];
            for (int y = obdlznik.top; y < obdlznik.bottom; y++)
            {
                for (int x = obdlznik.left; x < obdlznik.right; x++)
                {
                    // Luma with the offset of 16 removed, clamped at 0.
                    int jas = Math.max((nv21[y * sirka + x] & 0xFF) - 16, 0);
                    // NV21 keeps a full-size Y plane followed by V,U pairs, one pair for each 2x2
                    // block. With width 1200 and height 640, pixel (401, 3) uses index 768000 +
                    // 1*1200 + 200*2 = 769600.
                    int uv = sirka * vyska + (y / 2) * sirka + (x / 2) * 2;
                    // In each pair V comes first and U second, both centred on 128.
                    int v = (nv21[uv] & 0xFF) - 128, u = (nv21[uv + 1] & 0xFF) - 128;
                    // BT.601 video-range conversion. White (Y=235, U=V=128) gives c = 1.164*219 ≈
                    // 254.9, so (255,255,255). Y=16 gives black.
                    float c = 1.164f * jas;
                    body[(y - obdlznik.top) * obdlznik.width() + x - obdlznik.left] =
                            Color.rgb(bajt(c + 1.596f * v), bajt(c - 0.813f * v - 0.391f * u), bajt(c + 2.018f * u));
                }
            }
            // The converted pixels are encoded by Bitmap.compress at the caller's quality into the
            // caller's stream, and its result is returned.
            return Bitmap.createBitmap(body, obdlznik.width(), obdlznik.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, kvalita, vystup);
        }

        private static int bajt(float hodnota)
        {
            // Clamps to 0..255, so 270.3 becomes 255 and -4.6 becomes 0.
            return Math.max(0, Math.min(255, Math.round(hodnota)));
        }
    }

    /** A card (640x400) with these lines from the top; a line starting with "~" is a small label, others are values. */
    private static Bitmap karta(String... riadky)
    {
        Bitmap karta = Bitmap.createBitmap(SIRKA_KARTY, VYSKA_KARTY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(karta);
        // Sets the background colour. Labels are dark grey at 16 px, and values are bold at 21 px
        // in the paint's default black.
        canvas.drawColor(Color.rgb(232, 240, 246));
        Paint popis = new Paint(Paint.ANTI_ALIAS_FLAG);
        popis.setColor(Color.DKGRAY);
        popis.setTextSize(16);
        Paint hodnota = new Paint(Paint.ANTI_ALIAS_FLAG);
        hodnota.setTextSize(21);
        hodnota.setTypeface(Typeface.DEFAULT_BOLD);
        // Baselines start at 32 px and advance 22 px after a label and 29 px after a value. The
        // 13-line front side puts its last line at 32 + 6*29 + 6*22 = 338, inside the 400 px card.
        float y = 32;
        for (String riadok : riadky)
        {
            boolean jePopis = riadok.startsWith("~");
            canvas.drawText(jePopis ? riadok.substring(1) : riadok, 24, y, jePopis ? popis : hodnota);
            y += jePopis ? 22 : 29;
        }
        return karta;
    }

    private static Bitmap prednaStrana()
    {
        // The front side has the card number on top, then label/value pairs. The personal number
        // carries the slash that the predictor drops.
        return karta("EA123456", "~Priezvisko / Surname", "NOVÁK", "~Meno / Given names", "JÁN",
                "~Dátum narodenia / Date of birth", "15.03.1985", "~Rodné číslo / Personal No.", "850315/1239",
                "~Dátum vydania / Date of issue", VYDANY, "~Platnosť do / Date of expiry", PLATNY_DO);
    }

    private static Bitmap zadnaStrana()
    {
        // On the back side, ŽILINA appears both on top and as the place of birth. The address line
        // holds the street and both house numbers.
        return karta("ŽILINA", "~Trvalý pobyt / Address", "HLAVNÁ 1254/17", "~Rodné priezvisko / Surname at birth", "NOVÁK",
                "~Miesto narodenia / Place of birth", "ŽILINA");
    }

    /**
     * The preview frame in NV21 as the camera of a phone held upright sees the card: turned a quarter counter-clockwise
     * (the scanner says the frame must be turned 90° to be upright), in the middle third of the frame.
     */
    private static byte[] snimka(Bitmap karta)
    {
        int[] body = new int[SIRKA_KARTY * VYSKA_KARTY];
        karta.getPixels(body, 0, SIRKA_KARTY, 0, 0, SIRKA_KARTY, VYSKA_KARTY);
        // A Y plane of 1200*640 bytes plus half as much again for the V,U pairs, 1,152,000 bytes
        // in all.
        byte[] nv21 = new byte[SIRKA_SNIMKY * VYSKA_SNIMKY * 3 / 2];
        for (int y = 0; y < VYSKA_SNIMKY; y++)
        {
            for (int x = 0; x < SIRKA_SNIMKY; x++)
            {
                // turned clockwise, the frame's (x, y) is the card's (VYSKA_SNIMKY - 1 - y, x - VYSKA_KARTY)
                int riadokKarty = x - VYSKA_KARTY;
                // Only frame columns 400..799 carry the card; all other columns are grey. Frame
                // (400, 639) is card row 0, column 0, and frame (799, 0) is card row 399, column
                // 639.
                int bod = riadokKarty >= 0 && riadokKarty < VYSKA_KARTY ? body[riadokKarty * SIRKA_KARTY + VYSKA_SNIMKY - 1 - y] : Color.GRAY;
                int r = Color.red(bod), g = Color.green(bod), b = Color.blue(bod);
                // BT.601 integer RGB-to-Y, the inverse of the shadow's conversion. White
                // (255,255,255) gives 235.
                nv21[y * SIRKA_SNIMKY + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken only from the top-left pixel of each 2x2 block.
                if (y % 2 == 0 && x % 2 == 0)
                {
                    // For an even x, x equals (x/2)*2, which is the same index the shadow computes
                    // when decoding.
                    int uv = SIRKA_SNIMKY * VYSKA_SNIMKY + (y / 2) * SIRKA_SNIMKY + x;
                    // V is written before U, in NV21 order. Grey and white both give 128 for each.
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /**
     * Taps "Zosnímať", starts the scanner the module asked for, and shows the camera the card frame by frame (the
     * preview's surface appears, then each frame goes to the preview callback the app registered) until the scanner
     * has read it and closed (its predictors vote over six frames).
     */
    private static ScannerActivity zosnimat(Activity modul, int zosnimat, Bitmap karta)
    {
        modul.findViewById(zosnimat).performClick();
        // The scanner is started for a result, and its intent is used to build the scanner as
        // Android would.
        Intent intent = shadowOf(modul).getNextStartedActivityForResult().intent;
        return snimat(Robolectric.buildActivity(ScannerActivity.class, intent).setup().get(), karta);
    }

    private static ScannerActivity snimat(ScannerActivity skener, Bitmap karta)
    {
        ViewGroup kamerovyNahlad = skener.findViewById(R.id.id_card_recognition_tool__scanner__activity__kamerovy_nahlad);
        // The CameraPreview is the first child of the preview container.
        CameraPreview nahlad = (CameraPreview) kamerovyNahlad.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder plocha = ((ShadowSurfaceView) shadowOf(nahlad)).getFakeSurfaceHolder();
        // Iterates over a copy of the registered callbacks, so a callback that changes the list
        // during surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : plocha.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
        {
            callback.surfaceCreated(plocha);
        }
        // The camera that the app's own Camera utility opened, read from its static mCamera field.
        // Frames are fed to the preview callback set on it.
        Camera kamera = ReflectionHelpers.getStaticField(sk.talnebex.dochodok.IdCardRecognitionTool.utils.camera.Camera.class, "mCamera");
        byte[] snimka = snimka(karta);
        // Feeds at most 12 frames and stops as soon as the scanner finishes. The assertion after
        // the loop fails if 12 frames were not enough.
        for (int i = 0; i < 12 && !skener.isFinishing(); i++)
        {
            shadowOf(kamera).invokePreviewCallback(snimka);
            // Idling the main looper runs whatever the frame posted there before the next frame is
            // fed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(skener.isFinishing());
        return skener;
    }

    /** Android hands the closed scanner's result to the module; then the module's upload runs. */
    private static void vratit(Activity modul, ScannerActivity skener, Callable<AsyncTask<?, ?, ?>> nahratie) throws Exception
    {
        ShadowActivity vysledok = shadowOf(skener);
        // The scanner's original Intent identifies the request, so the module receives the result
        // code and data through onActivityResult, as after a real return.
        shadowOf(modul).receiveResult(skener.getIntent(), vysledok.getResultCode(), vysledok.getResultIntent());
        // The upload task is read only now, because delivering the result is what starts it. Null
        // means the module started no upload.
        AsyncTask<?, ?, ?> task = nahratie.call();
        if (task != null)
        {
            // Waits up to 30 seconds for the background work. A timeout throws and fails the test.
            task.get(30, TimeUnit.SECONDS);
        }
        Hostitel.pockat();
    }

    // ---- the app ----

    private ActivityController<? extends Activity> otvorit(int karta, Class<? extends Activity> modul) throws Exception
    {
        hub.findViewById(karta).performClick();
        // Opening a module first fetches its data. The test waits up to 30 seconds on the hub's
        // static task before taking the screen it started.
        ActivityZiadostOZmenuZmluvyOSds.JSONParseUdajeModuluAsyncFetch.get(30, TimeUnit.SECONDS);
        Hostitel.pockat();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(modul.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(modul, intent).setup();
        Hostitel.pockat();
        return controller;
    }

    private JSONObject snimkaNaServeri(String modul, String strana) throws Exception
    {
        JSONObject snimky = saver.data().optJSONObject("snimky_obcianskeho_preukazu");
        // Returns null when the saver has no snapshots, none for this module, or none for this
        // side.
        return snimky == null || snimky.optJSONObject(modul) == null ? null : snimky.getJSONObject(modul).optJSONObject(strana);
    }

    /** Scans the front and the back of the card in a module (pages 0-3) and goes on to its form. */
    private static void zosnimatObeStrany(Activity modul, Callable<AsyncTask<?, ?, ?>> nahratiePrednej, Callable<AsyncTask<?, ?, ?>> nahratieZadnej) throws Exception
    {
        // Scans the front, continues to the back page, scans the back, then continues to the form.
        // vratit waits for each upload before the next tap.
        vratit(modul, zosnimat(modul, R.id.nahratie_snimky_prednej_strany__zosnimat, prednaStrana()), nahratiePrednej);
        modul.findViewById(R.id.zobrazenie_snimky_prednej_strany__pokracovat).performClick();
        vratit(modul, zosnimat(modul, R.id.nahratie_snimky_zadnej_strany__zosnimat, zadnaStrana()), nahratieZadnej);
        modul.findViewById(R.id.zobrazenie_snimky_zadnej_strany__pokracovat).performClick();
        Hostitel.pockat();
    }

    private static void odoslat(Activity activity, int tlacidlo, Callable<AsyncTask<?, ?, ?>> poziadavka) throws Exception
    {
        activity.findViewById(tlacidlo).performClick();
        // The callable is called after the click, because the click starts the request it returns.
        poziadavka.call().get(30, TimeUnit.SECONDS);
        Hostitel.pockat();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void vybrat(Activity activity, int pole, int polozka)
    {
        // The field opens a list dialog, and the item at this index is clicked in its ListView.
        activity.findViewById(pole).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, polozka, polozka);
    }

    private JSONObject opravnenaOsoba(int poradie) throws Exception
    {
        // The beneficiary at this index in the saver's server data, with 0 being the first.
        return saver.data().getJSONArray("opravnene_osoby").getJSONObject(poradie);
    }

    @Test
    public void skenPrednejAZadnejStranyVratiModelyASnimky() throws Exception
    {
        Activity atp = otvorit(R.id.zoznam_modulov__adresa_trvaleho_pobytu, ActivityAdresaTrvalehoPobytu.class).get();

        ScannerActivity skener = zosnimat(atp, R.id.nahratie_snimky_prednej_strany__zosnimat, prednaStrana());
        // RESULT_OK, with the front-side model as a serializable extra.
        assertEquals(Activity.RESULT_OK, shadowOf(skener).getResultCode());
        IDCardFrontSideModel predna = (IDCardFrontSideModel) shadowOf(skener).getResultIntent().getSerializableExtra(ScannerActivity.RESULT_BASE_MODEL);
        assertEquals("NOVÁK", predna.getLastName());
        assertEquals("JÁN", predna.getFirstName());
        assertEquals("15.03.1985", predna.getDateOfBirth());
        // The personal number comes back without the slash shown on the card.
        assertEquals("8503151239", predna.getPersonalNumber());
        assertEquals("EA123456", predna.getIdcardNumber());
        assertEquals(VYDANY, predna.getIdcardDateOfIssue());
        assertEquals(PLATNY_DO, predna.getIdcardDateOfExpiry());
        // the scanner's snapshot: the frame's middle third, turned upright
        BitmapFactory.Options rozmer = new BitmapFactory.Options();
        rozmer.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(predna.getFilePath(), rozmer);
        // 640x400: the frame's middle third is 400 wide and 640 tall, and turned upright it has
        // the card's own size.
        assertEquals(SIRKA_KARTY, rozmer.outWidth);
        assertEquals(VYSKA_KARTY, rozmer.outHeight);
        vratit(atp, skener, () -> ActivityAdresaTrvalehoPobytu.JSONParseNahratieSnimkyPrednejStranyAsyncFetch);
        // After the upload the module has deleted the snapshot file, and the server records its
        // width.
        assertFalse(new File(predna.getFilePath()).exists());
        assertEquals(SIRKA_KARTY, snimkaNaServeri("adresa_trvaleho_pobytu", "predna_strana").getInt("sirka"));

        atp.findViewById(R.id.zobrazenie_snimky_prednej_strany__pokracovat).performClick();
        skener = zosnimat(atp, R.id.nahratie_snimky_zadnej_strany__zosnimat, zadnaStrana());
        IDCardBackSideModel zadna = (IDCardBackSideModel) shadowOf(skener).getResultIntent().getSerializableExtra(ScannerActivity.RESULT_BASE_MODEL);
        assertEquals("HLAVNÁ 1254/17", zadna.getAddressStreet());
        assertEquals("ŽILINA", zadna.getAddressCity());
        // The back snapshot exists until the module uploads it.
        assertTrue(new File(zadna.getFilePath()).isFile());
        vratit(atp, skener, () -> ActivityAdresaTrvalehoPobytu.JSONParseNahratieSnimkyZadnejStranyAsyncFetch);
        assertEquals(VYSKA_KARTY, snimkaNaServeri("adresa_trvaleho_pobytu", "zadna_strana").getInt("vyska"));
    }

    @Test
    public void kartaVydanaPrvehoJanuaraPlatiDoTridsiatehoPrvehoDecembra() throws Exception
    {
        // Dates on the edges of the year: 1 January two years back, and 31 December seven years
        // ahead.
        String vydany = "01.01." + (LocalDate.now().getYear() - 2), platnyDo = "31.12." + (LocalDate.now().getYear() + 7);
        List<String> riadky = Arrays.asList("~Dátum vydania / Date of issue", vydany, "~Platnosť do / Date of expiry", platnyDo);
        // The predictor is called directly, with the same lines as both of its first two arguments
        // and an empty list as the third.
        IDCardFrontSideModel predna = new IDCardFrontSidePredictor().process(riadky, riadky, Collections.emptyList());
        assertEquals(vydany, predna.getIdcardDateOfIssue());
        assertEquals(platnyDo, predna.getIdcardDateOfExpiry());
        // There is no birth-date label among the lines, so there is no date of birth.
        assertNull(predna.getDateOfBirth());
    }

    @Test
    public void adresaTrvalehoPobytuZoSkenuSaUlozi() throws Exception
    {
        Activity atp = otvorit(R.id.zoznam_modulov__adresa_trvaleho_pobytu, ActivityAdresaTrvalehoPobytu.class).get();
        zosnimatObeStrany(atp, () -> ActivityAdresaTrvalehoPobytu.JSONParseNahratieSnimkyPrednejStranyAsyncFetch,
                () -> ActivityAdresaTrvalehoPobytu.JSONParseNahratieSnimkyZadnejStranyAsyncFetch);
        // the address read from the back of the card
        assertEquals("HLAVNÁ", text(atp, R.id.zadanie_adresy_trvaleho_pobytu__ulica));
        // "HLAVNÁ 1254/17" is split into the street, the number before the slash as súpisné číslo,
        // and the number after it as orientačné číslo.
        assertEquals("1254", text(atp, R.id.zadanie_adresy_trvaleho_pobytu__supisne_cislo));
        assertEquals("17", text(atp, R.id.zadanie_adresy_trvaleho_pobytu__orientacne_cislo));
        assertEquals("ŽILINA", text(atp, R.id.zadanie_adresy_trvaleho_pobytu__obec));
        ((EditText) atp.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__psc)).setText("010 01");
        // The test types the postal code itself, because the card has none. The state in the saved
        // record is not typed anywhere in the test.
        odoslat(atp, R.id.zadanie_adresy_trvaleho_pobytu__pokracovat, () -> ActivityAdresaTrvalehoPobytu.JSONParseZadanieAdresyTrvalehoPobytuAsyncFetch);
        assertTrue(atp.isFinishing());
        JSONObject adresa = saver.data().getJSONObject("adresa_trvaleho_pobytu");
        assertEquals("HLAVNÁ 1254 17 ŽILINA 010 01 SLOVENSKÁ REPUBLIKA", adresa.getString("ulica") + " " + adresa.getString("supisne_cislo") + " "
                + adresa.getString("orientacne_cislo") + " " + adresa.getString("obec") + " " + adresa.getString("psc") + " " + adresa.getString("stat"));
    }

    @Test
    public void osobneUdajeZoSkenuSaUlozia() throws Exception
    {
        Activity ou = otvorit(R.id.zoznam_modulov__osobne_udaje, ActivityOsobneUdaje.class).get();
        zosnimatObeStrany(ou, () -> ActivityOsobneUdaje.JSONParseNahratieSnimkyPrednejStranyAsyncFetch,
                () -> ActivityOsobneUdaje.JSONParseNahratieSnimkyZadnejStranyAsyncFetch);
        assertEquals("NOVÁK", text(ou, R.id.zadanie_osobnych_udajov__priezvisko));
        // Item 1 of the titles before the name and item 10 of the titles after it, which are saved
        // as "Mgr." and "PhD.".
        vybrat(ou, R.id.zadanie_osobnych_udajov__tituly_pred_menom, 1);
        vybrat(ou, R.id.zadanie_osobnych_udajov__tituly_za_menom, 10);
        odoslat(ou, R.id.zadanie_osobnych_udajov__pokracovat, () -> ActivityOsobneUdaje.JSONParseZadanieOsobnychUdajovAsyncFetch);
        assertTrue(ou.isFinishing());
        JSONObject udaje = saver.data().getJSONObject("osobne_udaje");
        assertEquals("Mgr. NOVÁK PhD.", udaje.getString("titul_pred_menom") + " " + udaje.getString("priezvisko") + " " + udaje.getString("titul_za_menom"));
    }

    @Test
    public void opravnenaOsobaSaPoOvereniTotoznostiZmeni() throws Exception
    {
        ActivityController<? extends Activity> oo = otvorit(R.id.zoznam_modulov__opravnene_osoby, ActivityOpravneneOsoby.class);
        zosnimatObeStrany(oo.get(), () -> ActivityOpravneneOsoby.JSONParseNahratieSnimkyPrednejStranyAsyncFetch,
                () -> ActivityOpravneneOsoby.JSONParseNahratieSnimkyZadnejStranyAsyncFetch);
        // Scanning both sides marks the identity as verified on the server.
        assertEquals("A", saver.data().getString("totoznost_overena"));
        assertEquals("Peter Novák", text(oo.get(), R.id.sprava_opravnenych_osob__meno_a_priezvisko2));
        // The list shows the second beneficiary on card 2 and keeps card 5 hidden.
        assertFalse(oo.get().findViewById(R.id.sprava_opravnenych_osob__karta5).isShown());

        oo.get().findViewById(R.id.sprava_opravnenych_osob__karta2).performClick();
        Activity osoba = Robolectric.buildActivity(ActivityOpravnenaOsoba.class, shadowOf(oo.get()).getNextStartedActivity()).setup().get();
        Hostitel.pockat();
        ((Slider) osoba.findViewById(R.id.zadanie_opravnenej_osoby__podiel)).setValue(30);
        odoslat(osoba, R.id.zadanie_opravnenej_osoby__pokracovat, () -> ActivityOpravnenaOsoba.JSONParseZadanieOpravnenejOsobyAsyncFetch);
        assertTrue(osoba.isFinishing());
        // The new share is saved for the second beneficiary, at index 1.
        assertEquals(30, opravnenaOsoba(1).getInt("podiel"));

        // back on the list: the new share, and room for another person
        oo.pause().resume();
        Hostitel.pockat();
        assertEquals("30 %", text(oo.get(), R.id.sprava_opravnenych_osob__podiel_a_meritko2));
        assertTrue(oo.get().findViewById(R.id.sprava_opravnenych_osob__karta5).isShown());
    }

    @Test
    public void odmietnutePovolenieKameryNeodosleSnimku() throws Exception
    {
        // Denied before the module opens, so the scanner has to ask for the permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity ou = otvorit(R.id.zoznam_modulov__osobne_udaje, ActivityOsobneUdaje.class).get();
        ou.findViewById(R.id.nahratie_snimky_prednej_strany__zosnimat).performClick();
        ScannerActivity skener = Robolectric.buildActivity(ScannerActivity.class, shadowOf(ou).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.PermissionsRequest ziadost = shadowOf(skener).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ziadost.requestedPermissions[0]);
        skener.onRequestPermissionsResult(ziadost.requestCode, ziadost.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(skener.isFinishing());
        // Result code 1 is Activity.RESULT_FIRST_USER, which is neither OK (-1) nor cancelled (0).
        // The message explains the refusal.
        assertEquals(1, shadowOf(skener).getResultCode());
        assertEquals("Požadované oprávnenia neboli udelené.\nNie je možné pokračovať.",
                shadowOf(skener).getResultIntent().getStringExtra(ScannerActivity.MESSAGE_ON_PERMISION_NOT_GRANTED));
        // Nothing is uploaded after a refusal, so there is no task to wait for.
        vratit(ou, skener, () -> null);
        // The module stays on its first page, and the server has no front snapshot.
        assertEquals(0, ((ViewPager) ou.findViewById(R.id.osobne_udaje__activity__customViewPager)).getCurrentItem());
        assertNull(snimkaNaServeri("osobne_udaje", "predna_strana"));
    }

    @Test
    public void povolenieKameryUdeleneVDialoguSpustiSken() throws Exception
    {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity atp = otvorit(R.id.zoznam_modulov__adresa_trvaleho_pobytu, ActivityAdresaTrvalehoPobytu.class).get();
        atp.findViewById(R.id.nahratie_snimky_prednej_strany__zosnimat).performClick();
        ActivityController<ScannerActivity> skener = Robolectric.buildActivity(ScannerActivity.class, shadowOf(atp).getNextStartedActivityForResult().intent).setup();
        ShadowActivity.PermissionsRequest ziadost = shadowOf(skener.get()).getLastRequestedPermission();
        // the permission dialog covers the scanner until the user answers
        skener.pause();
        // Pausing does not end the scanner while the permission request is open.
        assertFalse(skener.get().isFinishing());
        // The permission is granted in the system first, and then the answer is delivered, as the
        // dialog would deliver it.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        skener.get().onRequestPermissionsResult(ziadost.requestCode, ziadost.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        skener.resume();
        snimat(skener.get(), prednaStrana());
        assertEquals(Activity.RESULT_OK, shadowOf(skener.get()).getResultCode());
    }

    @Test
    public void podielNad100PercentSaOdmietne() throws Exception
    {
        // Identity is marked as verified directly in the server data, so no scan is needed before
        // editing a beneficiary.
        saver.data().put("totoznost_overena", "A");
        ActivityController<? extends Activity> oo = otvorit(R.id.zoznam_modulov__opravnene_osoby, ActivityOpravneneOsoby.class);
        oo.get().findViewById(R.id.sprava_opravnenych_osob__karta2).performClick();
        Activity osoba = Robolectric.buildActivity(ActivityOpravnenaOsoba.class, shadowOf(oo.get()).getNextStartedActivity()).setup().get();
        Hostitel.pockat();
        // The slider allows at most 40 when the screen opens.
        assertEquals(40f, ((Slider) osoba.findViewById(R.id.zadanie_opravnenej_osoby__podiel)).getValueTo(), 0);
        // meanwhile the first person's share was raised (from another device): 70 % + 40 % would pass 100 %
        opravnenaOsoba(0).put("podiel", 70);
        ((EditText) osoba.findViewById(R.id.zadanie_opravnenej_osoby__obec)).setText("Martin");
        odoslat(osoba, R.id.zadanie_opravnenej_osoby__pokracovat, () -> ActivityOpravnenaOsoba.JSONParseZadanieOpravnenejOsobyAsyncFetch);
        // The server rejects the save, so the screen stays open behind the dialog.
        assertFalse(osoba.isFinishing());
        TextView nadpis = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Súčet podielov presahuje 100 %.", nadpis.getText().toString());
        // Nothing of the rejected save is stored: the town stays Žilina and the share stays 40.
        assertEquals("Žilina", opravnenaOsoba(1).getString("obec"));
        assertEquals(40, opravnenaOsoba(1).getInt("podiel"));
    }
}
