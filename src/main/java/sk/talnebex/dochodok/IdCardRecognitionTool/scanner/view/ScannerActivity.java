/*
 * Runs a full-screen camera scan of one side of an identity card and returns the outcome to the
 * calling activity as a result. The intent's FILE_NAME picks the front or back template, the hint
 * text and the model whose status text is shown. DETECT_OBJECT goes to the presenter, and the
 * serialized BasePredictor goes to CameraPreview. On resume, the presenter's camera check leads to
 * startDetection, which asks the presenter to set up display and camera and starts a 100 ms timer
 * that polls scan status. setCameraAndStartPreview, the ScannerView callback, places the preview.
 * Every exit goes through finishActivity, which releases the preview, flash state, timer and
 * camera.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.predictor.BasePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardBackSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardFrontSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerPresenter;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerView;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerWithFileCallback;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.presenter.ScannerPresenterImp;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.view.CameraPreview;
import sk.talnebex.dochodok.R;

public class ScannerActivity extends AppCompatActivity implements ScannerWithFileCallback, ScannerView {

    /**
     * Keys of the input extras; setUpIntentData reads DETECT_OBJECT, FILE_NAME and BASE_PREDICTOR
     * from the starting intent.
     */
    public static final String DETECT_OBJECT = "DETECT_OBJECT";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String BASE_PREDICTOR = "BASE_PREDICTOR";
    /**
     * Keys of the result extras: the detected model on RESULT_OK, the exception on
     * RESULT_CANCELED, and the refusal message on result code 1.
     */
    public static final String RESULT_BASE_MODEL = "RESULT_BASE_MODEL";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String MESSAGE_ON_PERMISION_NOT_GRANTED = "MESSAGE_ON_PERMISION_NOT_GRANTED";
    public static final String IDCARD_FRONT_BACK = "IDCARD_FRONT_BACK";

    private CameraPreview cameraPreview;
    private BasePredictor basePredictor;
    private String detectObject;
    private String fileName;
    private ScannerPresenter scannerPresenter;
    /**
     * Tracks whether the light was switched on through the toggle; stopLivePreview resets it to
     * false together with the icon.
     */
    private Boolean flashLightOnOff = false;
    /**
     * Set in setUpViews to the matching side key, and stays null when FILE_NAME names neither
     * side.
     */
    String sModel;
    int dpHeight;
    FrameLayout flKamerovyNahlad;
    FrameLayout flObsluznyNahlad;
    TextView tvNapoveda;
    ShapeableImageView sivObcianskyPreukazVizualizaciaPolohyUmiestneniaPredloha;
    Bitmap backgroundBitmap;
    ShapeableImageView sivPrepinacSvetla;
    TextView tvStavSnimania;
    /**
     * Created in onCreate and cancelled in stopLivePreview; a cancelled Timer accepts no new
     * tasks, so this instance cannot restart the status polling.
     */
    Timer tStavSnimania;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUpViews must run first, because it binds sivPrepinacSvetla, which the listener below
        // attaches to, and creates the presenter that onResume uses.
        setUpViews();
        setOnClickListener();
        tStavSnimania = new Timer();
    }

    private void setUpViews() {
        // Intent data is read before the checks below, since fileName decides which template and
        // hint are shown.
        setUpIntentData(getIntent());
        setContentView(R.layout.id_card_recognition_tool__scanner__activity);
        PackageManager pmanager = getApplication().getPackageManager();
        boolean hasFlash = pmanager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // These lookups need setContentView to have run; before it, findViewById returns null.
        flKamerovyNahlad = findViewById(R.id.id_card_recognition_tool__scanner__activity__kamerovy_nahlad);
        flObsluznyNahlad = findViewById(R.id.id_card_recognition_tool__scanner__activity__obsluzny_nahlad);
        tvNapoveda = findViewById(R.id.id_card_recognition_tool__scanner__activity__napoveda);
        sivObcianskyPreukazVizualizaciaPolohyUmiestneniaPredloha = findViewById(R.id.id_card_recognition_tool__scanner__activity__obciansky_preukaz_vizualizacia_polohy_umiestnenia_predloha);
        sivPrepinacSvetla = findViewById(R.id.id_card_recognition_tool__scanner__activity__prepinac_svetla);
        tvStavSnimania = findViewById(R.id.id_card_recognition_tool__scanner__activity__stav_snimania);

        if (fileName.contains("id-card-front-side")) {
            this.sModel = "id-card-front-side";
            tvNapoveda.setText("Zosnímajte PREDNÚ stranu Vášho občianskeho preukazu cez zobrazenú šablónu. Uistite sa, že na snímke sú zreteľne viditeľné všetky údaje a plocha občianskeho preukazu je bez odleskov.");
            sivObcianskyPreukazVizualizaciaPolohyUmiestneniaPredloha.setImageResource(R.mipmap.obciansky_preukaz_vizualizacia_polohy_umiestnenia_predloha_predna_strana);
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.obciansky_preukaz_vizualizacia_polohy_umiestnenia_predloha_predna_strana);
            // Bitmap pixel height divided by the system density gives dp: a 900-pixel template at
            // density 3.0 gives 300.
            dpHeight = (int) (backgroundBitmap.getHeight() / Resources.getSystem().getDisplayMetrics().density);
        }

        if (fileName.contains("id-card-back-side")) {
            this.sModel = "id-card-back-side";
            tvNapoveda.setText("Zosnímajte ZADNÚ stranu Vášho občianskeho preukazu cez zobrazenú šablónu. Uistite sa, že na snímke sú zreteľne viditeľné všetky údaje a plocha občianskeho preukazu je bez odleskov.");
            sivObcianskyPreukazVizualizaciaPolohyUmiestneniaPredloha.setImageResource(R.mipmap.obciansky_preukaz_vizualizacia_polohy_umiestnenia_predloha_zadna_strana);
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.obciansky_preukaz_vizualizacia_polohy_umiestnenia_predloha_zadna_strana);
            dpHeight = (int) (backgroundBitmap.getHeight() / Resources.getSystem().getDisplayMetrics().density);
        }

        // The control overlay stays hidden until startDetection makes it visible.
        flObsluznyNahlad.setVisibility(FrameLayout.GONE);
        // Devices without a camera flash get no light toggle at all.
        if (!hasFlash){
            sivPrepinacSvetla.setVisibility(View.GONE);
        }

        scannerPresenter = new ScannerPresenterImp(this);
    }

    private void setOnClickListener() {
        sivPrepinacSvetla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action a tap would take: flash_on while the light is off,
                // flash_off while it is on.
                if (flashLightOnOff) {
                    flashLightOnOff = false;

                    //musime si ikonu zmenit
                    Map<String, Integer> mapaIkon;
                    mapaIkon = new HashMap<String, Integer>();
                    mapaIkon.put("ikona", R.drawable.flash_on);
                    sivPrepinacSvetla.setImageResource(mapaIkon.get("ikona"));

                    cameraPreview.setFlashLightOff();
                } else {
                    flashLightOnOff = true;

                    //musime si ikonu zmenit
                    Map<String, Integer> mapaIkon;
                    mapaIkon = new HashMap<String, Integer>();
                    mapaIkon.put("ikona", R.drawable.flash_off);
                    sivPrepinacSvetla.setImageResource(mapaIkon.get("ikona"));

                    cameraPreview.setFlashLightOn();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When LogoutTimer.logout returns true, the screen closes through finishActivity with no
        // result of its own.
        if(LogoutTimer.logout(this)){
            this.finishActivity();
        }
        grantCameraPermission();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void grantCameraPermission() {
        // Detection starts here only when the presenter reports the camera as allowed; a later
        // grant outcome reaches the presenter through onRequestPermissionsResult.
        if (scannerPresenter.isCameraAllowed(this))
            startDetection();
    }

    private void setUpIntentData(Intent intent) {
        detectObject = intent != null ? getIntent().getStringExtra(DETECT_OBJECT) : null;
        fileName = intent != null ? getIntent().getStringExtra(FILE_NAME) : null;
        basePredictor = intent != null ? (BasePredictor) getIntent().getSerializableExtra(BASE_PREDICTOR) : null;
    }

    @Override
    public void setCameraAndStartPreview(Camera camera) {

        // The preview gets this activity as its callback, plus the file name and predictor; once
        // cameraPreview is non-null, startDetection's guard stops a second start.
        cameraPreview = new CameraPreview(this, camera, this, fileName, basePredictor);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        // With a null camera, the frame just fills the parent, centred.
        if (camera != null) {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            double previewRatio = (double) previewSize.width / previewSize.height;

            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

            // The frame fills the screen height and takes the width the preview ratio allows: a
            // 1920x1080 preview gives a ratio of about 1.78, so a 2400-pixel-high screen gets a
            // 1350-pixel-wide frame.
            layoutParams.width = (int) (screenHeight / previewRatio);
            layoutParams.height = screenHeight;
        }

        flKamerovyNahlad.setLayoutParams(layoutParams);
        flKamerovyNahlad.addView(cameraPreview);
    }

    @Override
    public void onBackPressed() {
        // Cancels without extras, which a caller can tell apart from a failure because that one
        // carries EXCEPTION.
        setResult(Activity.RESULT_CANCELED);
        finishActivity();
    }

    /**
     * Leaving the screen ends the scan once the camera is allowed, so coming back needs a new start
     * of this screen. While the camera is not allowed yet, the pause is the permission dialog, and
     * the screen stays for its answer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The timestamp is recorded on every pause, the permission dialog included, before the
        // permission check decides whether to leave.
        LogoutTimer.setTimestamp();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setResult(Activity.RESULT_CANCELED);
            finishActivity();
        }
    }

    @Override
    public void finishActivity() {
        // The preview and camera are released before finish, so the camera is not held while the
        // activity winds down.
        stopLivePreview();
        finish();
    }

    private void stopLivePreview() {
        // Without a preview, only the shared camera is closed; the flash icon and timer are left
        // as they are.
        if (cameraPreview != null) {
            cameraPreview.resetSettings();
            cameraPreview.setCamera(null);

            // flash vychadzame reboot flashu
            flashLightOnOff=false;
            //musime si ikonu zmenit
            Map<String,Integer> mapaIkon;
            mapaIkon = new HashMap<String, Integer>();
            mapaIkon.put("ikona", R.drawable.flash_on);
            sivPrepinacSvetla.setImageResource(mapaIkon.get("ikona"));

            tStavSnimania.cancel();
        }

        // Runs even when no preview was built, so closeCamera is called on every exit.
        sk.talnebex.dochodok.IdCardRecognitionTool.utils.camera.Camera.closeCamera();
    }

    @Override
    public Intent setIntentForActivity(AbstractBaseModel baseModel) {
        // The model goes back to the caller under RESULT_BASE_MODEL; onDetectionSuccess pairs it
        // with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(RESULT_BASE_MODEL, baseModel);
        return intent;
    }


    @Override
    public void startDetection() {
        // A granted permission starts the scan before the screen resumes, and onResume must not
        // start it a second time.
        if (cameraPreview != null) return;
        scannerPresenter.setUpDisplayAndCamera(detectObject);
        flObsluznyNahlad.setVisibility(FrameLayout.VISIBLE);
        // The task runs on the Timer's background thread every 100 ms after a 100 ms delay, and it
        // posts to the UI thread because views may only be changed there.
        tStavSnimania.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // Status text comes from the static getter of the model that matches sModel;
                    // for any other value, neither branch runs.
                    if (sModel.equals("id-card-front-side")){
                        tvStavSnimania.setText(IDCardFrontSideModel.getStavSnimania());
                    }
                    if (sModel.equals("id-card-back-side")){
                        tvStavSnimania.setText(IDCardBackSideModel.getStavSnimania());
                    }
                });
            }
        }, 100, 100);
    }

    @Override
    public void onDetectionSuccess(AbstractBaseModel baseModel) {
        setResult(Activity.RESULT_OK, setIntentForActivity(baseModel));
        finishActivity();
    }

    @Override
    public void onDetectionFailure(Exception e) {
        createExceptionAndFinish(e);
    }


    @Override
    public void createExceptionAndFinish(Exception e) {
        Intent intent = new Intent();
        // Exception is Serializable, so it is carried in the result intent as it is.
        intent.putExtra(EXCEPTION, e);
        setResult(Activity.RESULT_CANCELED, intent);
        finishActivity();
    }

    @Override
    public void onPermissionNotGranted(String stringMessage) {
        Intent intent = new Intent();
        intent.putExtra(MESSAGE_ON_PERMISION_NOT_GRANTED, stringMessage);
        // Result code 1 equals Activity.RESULT_FIRST_USER, which is distinct from RESULT_OK (-1)
        // and RESULT_CANCELED (0), so the caller can tell a refused permission from other exits.
        setResult(1, intent);
        finishActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant outcome goes to the presenter unchanged; the activity itself keeps no
        // permission state.
        scannerPresenter.handlePermissionResult(requestCode, permissions, grantResults);
    }
}
