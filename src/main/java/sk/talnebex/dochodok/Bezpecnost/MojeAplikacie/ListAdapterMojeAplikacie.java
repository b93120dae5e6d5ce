/*
 * Shows the user's activated mobile devices as list rows and lets an authenticated user deactivate
 * one through a server request. getView binds each row from the items list: row 0 shows only its
 * header and later rows show only their card. A row's button opens a confirmation dialog, and its
 * "Áno" choice starts the inner AsyncTask. That task reads keys from the local database when it is
 * built, blocks touch on the window before it runs, posts form parameters in the background, and
 * afterwards either animates the row out and removes it, shows a server notice, or finishes
 * activities. The static llcNahravam is the loading layout that the adapter and the task share: it
 * anchors snackbars, and it is shown before a request and hidden when the request ends.
 */
package sk.talnebex.dochodok.Bezpecnost.MojeAplikacie;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.Bezpecnost.ActivityBezpecnost;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

/**
 * Row adapter over ItemsMojeAplikacie. The list given to super is the same list kept in items, so
 * a remove on items shows in the ListView after notifyDataSetChanged.
 */
public class ListAdapterMojeAplikacie extends ArrayAdapter<ItemsMojeAplikacie> {
    /**
     * Host activity, used to find the loading layout, inflate rows, open the database, set window
     * flags and finish the screen.
     */
    private final Activity context;
    private final ArrayList<ItemsMojeAplikacie> items;
    public ListAdapterMojeAplikacie(Activity context, ArrayList<ItemsMojeAplikacie> items) {
        super(context, R.layout.bezpecnost__moje_aplikacie__list, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Caches a row's child views in its tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public LinearLayoutCompat hlavicka;
        public MaterialCardView karta;
        public TextView model_zariadenia;
        public TextView platforma_operacneho_systemu;
        public TextView datum_aktivacie;
        public ImageButton deaktivovat_aplikaciu;
    }

    /**
     * Static and shared by every adapter instance. It is assigned only when a row is first
     * inflated, so it stays null until getView has built at least one row.
     */
    public static LinearLayoutCompat llcNahravam;
    /**
     * Holds the most recently started deactivation task. Each confirmed dialog overwrites it.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseDeaktivovatAplikaciuAsyncFetch;

    View view;

    public View getView() {
        return view;
    }
    /**
     * Binds one row. A new view is inflated only when the ListView has no recycled view to offer;
     * otherwise the cached holder is reused. Visibility, texts and the click listener are set
     * again on every call, so a recycled row never keeps the state of the row it showed before.
     */
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // The loading layout belongs to the activity, not to the row, so it is looked up
            // through context rather than through view.
            llcNahravam = context.findViewById(R.id.bezpecnost__moje_aplikacie__activity__linearLayoutCompatNahravam);
            LayoutInflater inflater = context.getLayoutInflater();
            // No parent is passed, so the row's own layout parameters come from the ListView when
            // it adds the row.
            view = inflater.inflate(R.layout.bezpecnost__moje_aplikacie__list, null);

            holder = new ViewHolder();
            holder.hlavicka = view.findViewById(R.id.moje_aplikacie__hlavicka);
            holder.karta = (MaterialCardView) view.findViewById(R.id.moje_aplikacie__karta);
            holder.model_zariadenia = (TextView) view.findViewById(R.id.moje_aplikacie__model_zariadenia);
            holder.platforma_operacneho_systemu = (TextView) view.findViewById(R.id.moje_aplikacie__platforma_operacneho_systemu);
            holder.datum_aktivacie = (TextView) view.findViewById(R.id.moje_aplikacie__datum_aktivacie);
            holder.deaktivovat_aplikaciu = (ImageButton) view.findViewById(R.id.moje_aplikacie__deaktivovat_aplikaciu);

            // Stores the holder so the else branch can get it back from a recycled view.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The first row shows only the header, the others only the card
        if (position == 0) {
            holder.hlavicka.setVisibility(View.VISIBLE);
            holder.karta.setVisibility(View.GONE);
        } else {
            holder.hlavicka.setVisibility(View.GONE);
            holder.karta.setVisibility(View.VISIBLE);
        }

        // The texts are set for row 0 as well, even though that row shows only its header.
        holder.model_zariadenia.setText(items.get(position).model_zariadenia);
        holder.platforma_operacneho_systemu.setText(items.get(position).platforma_operacneho_systemu);
        holder.datum_aktivacie.setText(items.get(position).datum_aktivacie);

        // The row view is captured so the dialog and the task can slide out exactly this row once
        // the server confirms.
        final View finalView = view;
        // A new listener is set on every bind, so position always refers to the row that is bound
        // now and not to an earlier one.
        holder.deaktivovat_aplikaciu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefsRuntime = getContext().getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
                // The dialog opens only when the stored "autentifikovany" flag is true; a missing
                // flag counts as false and gets the demo message.
                if (prefsRuntime.getBoolean("autentifikovany",false)) {
                    confirmDialogQuestionDeactivationApplication(
                            "Deaktivovať aplikáciu?",
                            "Aplikácia v mobilnom zariadení " + items.get(position).model_zariadenia + " bude deaktivovaná. V prípade, že budete chcieť znovu využívať aplikáciu v mobilnom zariadení " + items.get(position).model_zariadenia + ", bude ju potrebné nanovo aktivovať.",
                            items.get(position).ida_spo_user_logins_mobile,
                            position,
                            finalView
                    );
                } else {
                    snackBarNotifier(llcNahravam,"Táto funkcionalita v DEMO VERZII nie je povolená.");
                }
            }
        });

        return (view);
    }

    /**
     * Builds a styled Snackbar: 24 px margins on each side, a custom background, a Z of 200 so it
     * draws above other views, and up to 20 lines of text. setDuration(4000) replaces LENGTH_LONG
     * with 4000 ms.
     */
    public void snackBarNotifier(LinearLayoutCompat llcView,String sMessage) {
        Snackbar snackbar = Snackbar.make(llcView, sMessage, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)snackbar.getView().getLayoutParams();
        params.setMargins(24,24,24,24);
        View snackbarView = snackbar.getView();
        Drawable draw = getContext().getDrawable(R.drawable.snackbar_shape_background);
        snackbarView.setBackground(draw);
        snackbarView.setLayoutParams(params);
        snackbarView.setZ(200);
        TextView tv = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setMaxLines(20);
        snackbar.setDuration(4000).show();
    }

    /**
     * Asks for confirmation before deactivating. "Nie" has a null listener, so it only closes the
     * dialog. position and view_row pass unchanged to the task for the removal and the animation.
     */
    public void confirmDialogQuestionDeactivationApplication(String dialogTitle, String dialogMessage, String ida_spo_user_logins_mobile, int position, View view_row) {
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(dialogTitle)
                .setMessage("\n" + dialogMessage)
                .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The loading layout is shown before the task runs. Every branch of
                        // onPostExecute hides it again.
                        llcNahravam.setVisibility(View.VISIBLE);
                        JSONParseDeaktivovatAplikaciuAsyncFetch = new JSONParseDeaktivovatAplikaciu(
                                ida_spo_user_logins_mobile,
                                position,
                                view_row
                        ).execute();
                    }
                })
                .setNegativeButton("Nie", null)
                .show();
    }

    /**
     * Sends the deactivation request for one device id. Its results pass from doInBackground to
     * onPostExecute, which runs on the main thread and updates the list.
     */
    private class JSONParseDeaktivovatAplikaciu extends AsyncTask<String, String, JSONObject> {
        /**
         * The starting values stay in place when the konto_sporitela query returns no rows.
         */
        private String sAplikacnyKluc = "NULL";
        private String s__ida_spo_user_logins_mobile;
        private int i__position;
        private View v__view_row;
        private String sSifrovaciKluc = "0000";
        private String s__objekt_id;
        private String s__plavajuci_kluc;
        private String s__odtlacok_klucov;
        private String s__aplikacia_verzia;
        private String s__url;
        private String s__params;

        /**
         * Runs on the thread that creates the task, which is the dialog's click handler on the
         * main thread, so the database read happens there before execute.
         */
        public JSONParseDeaktivovatAplikaciu(String ida_spo_user_logins_mobile, int position, View view_row) {
            SharedPreferences prefsRuntime = context.getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
            if (prefsRuntime.getBoolean("autentifikovany",false)) {
                SQLiteDatabase db = context.openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                Cursor resultSet = db.rawQuery("SELECT * FROM konto_sporitela",null);
                // Each row overwrites the two keys, so with several rows the last one read wins.
                while(resultSet.moveToNext()) {
                    sAplikacnyKluc = resultSet.getString(resultSet.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = resultSet.getString(resultSet.getColumnIndex("sifrovaci_kluc"));
                }
                db.close();
            } else {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
            s__ida_spo_user_logins_mobile = ida_spo_user_logins_mobile;
            i__position = position;
            v__view_row = view_row;
            // A nanoTime string that onPostExecute later uses as the key for the reply object,
            // which ties the response to this request.
            s__objekt_id = String.valueOf(System.nanoTime());
            s__plavajuci_kluc = String.valueOf(System.nanoTime());
            // Only the hash of the second nanoTime value joined with the stored key is sent. The
            // stored key itself never appears in s__params.
            s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            s__aplikacia_verzia = "1.0.62";
            s__url = "bezpecnost/moje_aplikacie/deaktivovat_aplikaciu__fragment.php";
            s__params = "objekt_id=" + s__objekt_id +
                    "&aplikacny_kluc=" + sAplikacnyKluc +
                    "&plavajuci_kluc=" + s__plavajuci_kluc +
                    "&odtlacok_klucov=" + s__odtlacok_klucov +
                    "&aplikacia_verzia=" + s__aplikacia_verzia +
                    "&ida_spo_user_logins_mobile=" + s__ida_spo_user_logins_mobile;
        }

        @Override
        protected void onPreExecute() {
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches while the request is pending.
            // Every exit path of onPostExecute clears it; the success path clears it only after
            // the animation delay.
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String...params) {

            JSONParser jParser = new JSONParser();
            JSONObject json = null;

            try {
                // Any URL exception is only logged, and json stays null, which onPostExecute
                // treats as having no connection.
                json = jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            int iTrvanieAnimacie = 250;
            // A null reply, or one whose text contains "bez_pripojenia", both lead to the
            // connection-unavailable dialog.
            if(json != null && !json.toString().contains("bez_pripojenia")){
                try {
                    // The reply is expected as { objekt_id: { "data": [ ... ] } }. A missing key
                    // or a wrong type throws a JSONException, which is handled below.
                    JSONObject mainjsonobject = json.getJSONObject(s__objekt_id);
                    JSONArray jarray = mainjsonobject.getJSONArray("data");
                    // Each element is handled by its "status": "ok" removes the row, "oznamenie"
                    // shows a notice, "deaktivacia" closes the screens, and any other value only
                    // ends the loading state.
                    for(int i = 0; i < jarray.length(); i++){
                        JSONObject jsonobject = jarray.getJSONObject(i);
                        if (jsonobject.getString("status").equals("ok")){
                            // The device model in the message comes from the server reply, not
                            // from the local item.
                            snackBarNotifier(llcNahravam,"Aplikácia v mobilnom zariadení " + jsonobject.getString("model_zariadenia") + " bola deaktivovaná.");
                            Animation animResult = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
                            animResult.setDuration(iTrvanieAnimacie);
                            v__view_row.startAnimation(animResult);
                            // The delay matches the 250 ms animation, so the row disappears from
                            // the data only after it has slid out. The Handler is bound to the
                            // main looper because onPostExecute runs there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Removes the item at the position captured when the dialog
                                    // opened, then refreshes the list and lifts the touch block.
                                    items.remove(i__position);
                                    notifyDataSetChanged();
                                    animResult.cancel();
                                    ListAdapterMojeAplikacie.this.notifyDataSetChanged();
                                    llcNahravam.setVisibility(View.GONE);
                                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                }
                            }, iTrvanieAnimacie);
                        } else if (jsonobject.getString("status").equals("oznamenie")){
                            // Passes the server's action type, button label and URI, so
                            // alertDialogNotifier can add a neutral button that opens them.
                            alertDialogNotifier(jsonobject.getString("notifikacia_nadpis"), jsonobject.getString("notifikacia_popis"), jsonobject.getString("akcia_typ"), jsonobject.getString("akcia_popisok"), jsonobject.getString("akcia_uri"));
                            llcNahravam.setVisibility(View.GONE);
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        } else if (jsonobject.getString("status").equals("deaktivacia")){
                            llcNahravam.setVisibility(View.GONE);
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Ends the pension-account and security screens through their static
                            // aActivity references, then finishes this activity.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityBezpecnost.aActivity.finish();
                            context.finish();
                        } else {
                            llcNahravam.setVisibility(View.GONE);
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    }
                    // An empty data array runs no branch of the loop, so the loading state and the
                    // touch block are cleared here.
                    if (jarray.length() == 0) {
                        llcNahravam.setVisibility(View.GONE);
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON parse or structure error is shown to the user as a "no records
                    // found" notice.
                    alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    llcNahravam.setVisibility(View.GONE);
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            } else {
                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                llcNahravam.setVisibility(View.GONE);
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }

        /**
         * Shows a dialog with an "Ok" button. A non-empty s__action adds a neutral button whose
         * label is neutralButtonText and whose click opens s__uri in the way that s__action
         * selects.
         */
        public void alertDialogNotifier(String sNadpisNotifikacie, String sSpravaNotifikacie, String s__action, String neutralButtonText, String s__uri) {
            if (!s__action.isEmpty()) {
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle(sNadpisNotifikacie)
                        .setMessage("\n" + sSpravaNotifikacie)
                        .setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                // For "market__web", s__uri holds two parts split on ';': the
                                // first URI is tried first, and the second is used when no
                                // activity can handle it.
                                if (s__action.equals("market__web")) {
                                    String uri = s__uri;
                                    String[] uriArr = uri.split(";");
                                    try {
                                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(uriArr[0].toString())));
                                    } catch (ActivityNotFoundException anfe) {
                                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(uriArr[1].toString())));
                                    }
                                } else if (s__action.equals("web")) {
                                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(s__uri.toString())));
                                } else if (s__action.equals("mailto")) {
                                    // The prefixes "mailto:" and "tel:" are added here, so the
                                    // server sends only the bare address or number.
                                    getContext().startActivity(new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + s__uri.toString())));
                                } else if (s__action.equals("tel")) {
                                    getContext().startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + s__uri.toString())));
                                }
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setPositiveButton("Ok", null)
                        .show();
            } else {
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle(sNadpisNotifikacie)
                        .setMessage("\n" + sSpravaNotifikacie)
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }

        /**
         * Same styling as the adapter's snackBarNotifier. Inside the task this copy shadows the
         * outer one, and it uses the adapter's getContext().
         */
        public void snackBarNotifier(LinearLayoutCompat llcView,String sMessage) {
            Snackbar snackbar = Snackbar.make(llcView, sMessage, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)snackbar.getView().getLayoutParams();
            params.setMargins(24,24,24,24);
            View snackbarView = snackbar.getView();
            Drawable draw = getContext().getDrawable(R.drawable.snackbar_shape_background);
            snackbarView.setBackground(draw);
            snackbarView.setLayoutParams(params);
            snackbarView.setZ(200);
            TextView tv = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            tv.setMaxLines(20);
            snackbar.setDuration(4000).show();
        }
    }
}
