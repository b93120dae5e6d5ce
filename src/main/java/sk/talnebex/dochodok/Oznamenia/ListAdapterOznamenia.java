/*
 * Shows a list of notifications whose first entry is rendered as a header, and lets an
 * authenticated user delete any other entry through the server. Tapping a row's delete button
 * opens a confirmation dialog, which shows the loading overlay and starts a background task. That
 * task reads keys from the local SQLite database, builds the POST parameters, blocks touch on the
 * activity window and sends the request. When the reply arrives, it removes the row, restarts the
 * screen, shows a server message or closes activities, depending on the status. The static overlay
 * reference `llcNahravam` is shared by the row binding, the dialog and the task, and each outcome
 * branch hides it and re-enables touch.
 */
package sk.talnebex.dochodok.Oznamenia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ListAdapterOznamenia extends ArrayAdapter<ItemsOznamenia> {
    /**
     * Looked up from the host activity when a row is first inflated, so it is set before any
     * delete button can be tapped. It is static so the dialog callback and the background task can
     * show and hide it.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * Holds the most recently started delete task; each confirmed deletion overwrites it.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseOdstranitOznamenieAsyncFetch;

    View view;
    private final Activity context;
    /**
     * Same list that is handed to the ArrayAdapter super constructor. Index 0 is the header entry,
     * and the delete task removes entries from this list by index.
     */
    private final ArrayList<ItemsOznamenia> items;
    /**
     * Caches the child views of an inflated row so a recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        public LinearLayoutCompat hlavicka;
        public MaterialCardView karta;
        public TextView channel_description;
        public TextView title;
        public TextView message;
        public ImageButton odstranit_oznamenie;
    }

    public ListAdapterOznamenia(Activity context, ArrayList<ItemsOznamenia> items) {

        super(context, R.layout.oznamenia__list, items);
        this.context = context;
        this.items = items;
    }

    public View getView() {
        return view;
    }

    /**
     * Binds the item at `position` into a new or recycled row and wires its delete button. The
     * listener captures both the position and the row view, so the task can later remove that
     * index and animate that row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            llcNahravam = context.findViewById(R.id.oznamenia__activity__linearLayoutCompatNahravam);

            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.oznamenia__list, null);
            holder = new ViewHolder();
            holder.hlavicka = (LinearLayoutCompat) convertView.findViewById(R.id.oznamenia__hlavicka);
            holder.karta = (MaterialCardView) convertView.findViewById(R.id.oznamenia__karta);
            holder.channel_description = (TextView) convertView.findViewById(R.id.oznamenia__channel_description);
            holder.title = (TextView) convertView.findViewById(R.id.oznamenia__title);
            holder.message = (TextView) convertView.findViewById(R.id.oznamenia__message);
            holder.odstranit_oznamenie = (ImageButton) convertView.findViewById((R.id.oznamenia__odstranit_oznamenie));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // first row is the header
        if (position == 0) {
            holder.hlavicka.setVisibility(View.VISIBLE);
            holder.karta.setVisibility(View.GONE);
        } else {
            holder.hlavicka.setVisibility(View.GONE);
            holder.karta.setVisibility(View.VISIBLE);
        }

        holder.channel_description.setText(items.get(position).channel_description);
        holder.title.setText(items.get(position).title);
        holder.message.setText(items.get(position).message);

        // odstranit_oznamenie ACTION
        final View finalRowView = convertView;
        holder.odstranit_oznamenie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only an authenticated user reaches the confirmation dialog; anyone else gets a
                // snackbar anchored on the loading overlay.
                SharedPreferences nastavenia = getContext().getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
                //  AUTENTIFIKOVANY - DEMO VERZIA
                if (nastavenia.getBoolean("autentifikovany", false)) {

                    // Passes the item's dispatch id, which the task sends to the server, together
                    // with the position and row the task needs after a successful reply.
                    confirmDialogQuestionDeactivationApplication("Odstrániť oznámenie?",
                            "Oznámenie bude natrvalo odstránené.", items.get(position).ida_spo_notification_dispatch_mobile,
                            position, finalRowView);

                } else {
                    snackBarNotifier(llcNahravam, "Táto funkcionalita v DEMO VERZII nie je povolená.");
                }

            }//END onClick
        });//END setOnClickListener

        return convertView;
    }// END getView

    /**
     * Builds a snackbar anchored to `motion` with a 24-pixel margin on each side, a custom
     * background, elevation 200 and room for up to 20 text lines. The later setDuration(4000)
     * replaces the LENGTH_LONG given to make, so it stays for 4000 ms.
     */
    public void snackBarNotifier(LinearLayoutCompat motion, String message) {
        Snackbar snackbar = Snackbar.make(motion, message, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams snackBarMargins;
        snackBarMargins = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        snackBarMargins.setMargins(24, 24, 24, 24);

        View view = snackbar.getView();
        view.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
        view.setLayoutParams(snackBarMargins);
        view.setZ(200);

        TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
        textview.setMaxLines(20);

        snackbar.setDuration(4000).show();
    }

    /**
     * Only the positive button does work: it shows the overlay and starts the delete task. The
     * negative button has a null listener, so it only dismisses the dialog.
     */
    public void confirmDialogQuestionDeactivationApplication(String title, String message,
                                                             String ida_spo_notification_dispatch_mobile,
                                                             final int position, final View v__view_row) {

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
        alertDialogBuilder.setTitle(title)
                .setMessage("\n" + message)

                .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The overlay is shown before the task starts; onPostExecute hides it
                        // again in its status, empty-data and error branches.
                        llcNahravam.setVisibility(View.VISIBLE);

                        JSONParseOdstranitOznamenieAsyncFetch = new JSONParseOdstranitOznamenie(
                                ida_spo_notification_dispatch_mobile,
                                position,
                                v__view_row).execute();
                    }
                })
                .setNegativeButton("Nie", null)

                .show();
    }

    /**
     * The constructor runs on the UI thread, because it is created in a dialog click, and prepares
     * every request value. onPreExecute blocks touch, doInBackground posts the request, and
     * onPostExecute acts on the reply's status.
     */
    private class JSONParseOdstranitOznamenie extends AsyncTask<String, String, JSONObject> {
        /**
         * These defaults stay only if the authenticated branch finds no row in konto_sporitela.
         */
        private String sAplikacnyKluc = "NULL";
        private String sSifrovaciKluc = "0000";

        private String s__url;
        private String s__params;
        private String s__aplikacia_verzia;
        private String s__plavajuci_kluc;
        private String s__odtlacok_klucov;
        private String s__objekt_id;

        private String s__ida_spo_notification_dispatch_mobile;
        private int    i__position;
        private View   v__view_row;

        public JSONParseOdstranitOznamenie(String ida_spo_notification_dispatch_mobile, int position, View v__view_row) {

            // Authenticated users take the application and encryption keys from the local
            // database; otherwise fixed demo values are used.
            SharedPreferences nastavenia = context.getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
            //  AUTENTIFIKOVANY - DEMO VERZIA
            if (nastavenia.getBoolean("autentifikovany", false)) {

                // Aplikačný kľúč a Šifrovací kľuč
                SQLiteDatabase database = context.openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                Cursor kursor_aplikacny_kluc = database.rawQuery("SELECT * FROM konto_sporitela", null);

                // Loops over every row, so when several exist the keys from the last row win.
                while (kursor_aplikacny_kluc.moveToNext()) {
                    sAplikacnyKluc = kursor_aplikacny_kluc.getString(kursor_aplikacny_kluc.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = kursor_aplikacny_kluc.getString(kursor_aplikacny_kluc.getColumnIndex("sifrovaci_kluc"));
                }

                database.close();

            } else {

                // DEMO VERZIA
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";

            }

            this.s__ida_spo_notification_dispatch_mobile = ida_spo_notification_dispatch_mobile;
            this.i__position = position;
            this.v__view_row = v__view_row;

            // Objekt ID
            s__objekt_id = String.valueOf(System.nanoTime());
            // Floating key
            s__plavajuci_kluc = String.valueOf(System.nanoTime());
            // Fingerprint keys
            s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            // Application version
            s__aplikacia_verzia = "1.0.62";

            // Url address & Params
            s__url = "oznamenia/odstranit_oznamenie__fragment.php";
            // Forms the POST body as name=value pairs joined by '&', with the notification's
            // dispatch id as the last pair.
            s__params = "objekt_id=" + s__objekt_id +
                    "&aplikacny_kluc=" + sAplikacnyKluc +
                    "&plavajuci_kluc=" + s__plavajuci_kluc +
                    "&odtlacok_klucov=" + s__odtlacok_klucov +
                    "&aplikacia_verzia=" + s__aplikacia_verzia +
                    "&ida_spo_notification_dispatch_mobile=" + s__ida_spo_notification_dispatch_mobile;
        }

        /**
         * FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches until a branch in
         * onPostExecute clears it, so the user cannot tap again mid-request.
         */
        @Override
        protected void onPreExecute() {
            // disable touch
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = null;

            // Getting JSON from URL
            try {
                json = jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            JSONArray dataJsonArr = null;

            // ERROR BEZ_PRIPOJENIA
            if (result == null || result.toString().contains("bez_pripojenia")) {

                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.",
                        "", "", "");

                llcNahravam.setVisibility(View.GONE);
                // enable touch
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } else {

                try {
                    // Getting Array of Jsons
                    dataJsonArr = result.getJSONObject(s__objekt_id).getJSONArray("data");

                    // Loop through all of the items in the array
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        // Get the current item
                        JSONObject dataObj = dataJsonArr.getJSONObject(i);

                        // Each entry in the data array is handled on its own. The recognised
                        // statuses are "ok", "oznamenie" and "deaktivacia"; any other value just
                        // restores the UI.
                        if (dataObj.getString("status").equals("ok")) {

                            // A size of 2 means the header plus the last real notification.
                            // Instead of removing that row, the activity finishes and a new
                            // ActivityOznamenia starts with both transitions set to 0, using the
                            // row's context.
                            if (items.size() == 2) {

                                llcNahravam.setVisibility(View.GONE);
                                // enable touch
                                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                (context).finish();
                                (context).overridePendingTransition(0, 0);
                                Intent intent = new Intent(v__view_row.getContext(), ActivityOznamenia.class);
                                v__view_row.getContext().startActivity(intent);
                                (context).overridePendingTransition(0, 0);

                            } else {

                                // For a list with more than one real notification, a snackbar
                                // confirms the deletion before the row animates out.
                                snackBarNotifier(llcNahravam, "Oznámenie bolo úspešne odstránené.");

                                // The row slides out over 250 ms. The Handler waits the same 250
                                // ms before removing the item, so the data only changes once the
                                // animation has played. The no-argument Handler uses the current
                                // looper, which is the main thread in onPostExecute.
                                final Animation animation = AnimationUtils.loadAnimation(context,
                                        android.R.anim.slide_out_right);
                                animation.setDuration(250);
                                v__view_row.startAnimation(animation);

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        // Removes by the index captured when the row was bound, so
                                        // this relies on the list not having changed order since
                                        // the button was tapped.
                                        items.remove(i__position);
                                        notifyDataSetChanged();
                                        animation.cancel();
                                        notifyDataSetChanged();

                                        llcNahravam.setVisibility(View.GONE);
                                        // enable touch
                                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }
                                }, 250);

                            }
                        } else if (dataObj.getString("status").equals("oznamenie")) {

                            // ALERT DIALOG NOTIFIER()
                            alertDialogNotifier(dataObj.getString("notifikacia_nadpis"), dataObj.getString("notifikacia_popis"),
                                    dataObj.getString("akcia_typ"), dataObj.getString("akcia_popisok"), dataObj.getString("akcia_uri"));

                            llcNahravam.setVisibility(View.GONE);
                            // enable touch
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        } else if (dataObj.getString("status").equals("deaktivacia")) {

                            llcNahravam.setVisibility(View.GONE);
                            // enable touch
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            ActivityDochodkovyUcet.aActivity.finish();
                            context.finish();

                        } else {

                            llcNahravam.setVisibility(View.GONE);
                            // enable touch
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        }// END status

                    }
                    // With an empty data array the loop never runs, so without this check the
                    // overlay would stay visible and touch would stay blocked.
                    if (dataJsonArr.length() == 0) {
                        llcNahravam.setVisibility(View.GONE);
                        // enable touch
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.",
                            "", "", "");

                    llcNahravam.setVisibility(View.GONE);
                    // enable touch
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                }

            }
        }

        /**
         * An empty action gives a plain Ok dialog. Otherwise a neutral button labelled button_text
         * is added and runs an intent chosen by the action type. An unrecognised type still shows
         * the button, but pressing it does nothing.
         */
        public void alertDialogNotifier(String title, String message, final String action, String button_text, final String uri) {

            if (!action.isEmpty()) {

                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
                alertDialogBuilder.setTitle(title)
                        .setMessage("\n" + message)

                        .setNeutralButton(button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try{
                                switch (action) {
                                    // If the fallback also has no handler, its
                                    // ActivityNotFoundException is caught by the outer catch.
                                    case "market__web":
                                        // uri holds "primary;fallback", the fallback is used when no app handles the primary
                                        String[] uri_split;
                                        uri_split = uri.split(";");
                                        try {
                                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri_split[0].toString())));
                                        } catch (ActivityNotFoundException anfe) {
                                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri_split[1].toString())));
                                        }
                                        break;

                                    case "web":
                                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
                                        break;

                                    // The "mailto:" and "tel:" schemes are prefixed here, so for
                                    // these actions the server sends only the bare address or
                                    // number.
                                    case "mailto":
                                        getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + uri.toString())));
                                        break;

                                    case "tel":
                                        getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri.toString())));
                                        break;

                                    default:
                                        break;
                                } // END switch
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setPositiveButton("Ok", null)
                        .show();

            } else {

                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
                alertDialogBuilder.setTitle(title)
                        .setMessage("\n" + message)
                        .setPositiveButton("Ok", null)
                        .show();

            } // END action
        } // END AlertDialogNotifier()

        /**
         * Same body as the adapter's snackBarNotifier. Inside this task, calls to snackBarNotifier
         * resolve to this copy.
         */
        public void snackBarNotifier(LinearLayoutCompat motion, String message) {
            Snackbar snackbar = Snackbar.make(motion, message, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams snackBarMargins;
            snackBarMargins = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
            snackBarMargins.setMargins(24, 24, 24, 24);

            View view = snackbar.getView();
            view.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view.setLayoutParams(snackBarMargins);
            view.setZ(200);

            TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
            textview.setMaxLines(20);

            snackbar.setDuration(4000).show();
        }

    } // END JSONParseOdstranitOznamenie

} // END ListAdapterOznamenia
