/*
 * Runs one fingerprint authentication request and shows each outcome in a status TextView and a
 * Button that the caller supplies. startFingerAuth opens the request, and the framework then calls
 * the four callbacks below, which write a message and show or hide the button. stopFingerAuth
 * cancels the request through the shared CancellationSignal. The button is shown only after an
 * unrecognised finger or a lockout or user-cancel error.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private TextView textView;
    private Button button;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context mContext, TextView mTextView, Button mButton) {
        context = mContext;
        textView = mTextView;
        button = mButton;
    }

    public void startFingerAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // The new signal is created before the permission check. Without USE_FINGERPRINT
        // permission the method returns before authenticate is called, so no callback runs.
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        textView.setText(errString);
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAuthenticationFailed() {
        textView.setText("Odtlačok prsta nebol rozpoznaný.");
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        textView.setText(helpString);
        button.setVisibility(View.GONE);
    }

    public void stopFingerAuth() {
        // The cancelled check avoids cancelling twice. Before the first startFingerAuth the signal
        // is still null, so this does nothing.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        textView.setText("Odtlačok prsta bol rozpoznaný.");
        button.setVisibility(View.GONE);
    }
}
