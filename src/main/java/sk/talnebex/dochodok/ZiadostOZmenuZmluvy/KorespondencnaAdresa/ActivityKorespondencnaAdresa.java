/*
 * Collects a correspondence address for a contract-change request on a one-page pager and posts it
 * to a server endpoint. onCreate and onResume read the application and encryption keys from the
 * local konto_sporitela table when preferences mark the user as authenticated; otherwise both
 * become "demo-verzia". onResume also starts a background consolidation task, unless an address
 * submission is running. The pager adapter hands the keys and timestamp to the form fragment,
 * which restores saved field values, validates input and starts the submission task. Both tasks
 * post a fresh object id, a nanoTime-based floating key and its hash with the encryption key, then
 * read the reply array stored under that object id.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.KorespondencnaAdresa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;

public class ActivityKorespondencnaAdresa extends AppCompatActivity {

    /**
     * Handle of the consolidation task, replaced each time onResume starts a new one. It is
     * static, like the fields below, so the activity, fragment and tasks all share one instance.
     */
    public static AsyncTask<String,String,JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    /**
     * Handle of the submission task, set by the fragment's continue button and null until the
     * first submit. onResume and onBackPressed treat null or any status other than RUNNING as
     * idle.
     */
    public static AsyncTask<String,String,JSONObject> JSONParseZadanieKorespondencnejAdresyAsyncFetch;

    // Init app protected variables.
    private String sAplikacnyKluc = "NULL", sSifrovaciKluc = "0000", sCasovaZnamka = null;

    // Init custom ViewPager.
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static pager reference the fragment and its tasks rely on. It serves as the dialog and
     * snackbar context and anchor, and as the window token when hiding the keyboard.
     */
    private static CustomViewPager mCustomViewPager;

    /**
     * Assigned in the fragment's onCreateView, so these stay null until the form view exists.
     * onBackPressed and the submission task's field initializers read the texts through them.
     */
    public static EditText etUlica, etSupisneCislo, etOrientacneCislo, etObec, etPsc, etStat;
    /**
     * Continue button, disabled while a submission runs and re-enabled by the task unless the
     * activity finishes.
     */
    public static Button bPokracovat;

    // Init trigger views.
    public static LinearLayoutCompat llcNahravam;

    /**
     * Keys and timestamp are loaded before the adapter is attached, so the arguments bundle built
     * in getItem carries these values rather than the field defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore app state.
        SharedPreferences aActivityValues = getSharedPreferences("msporitel__zakladna_obrazovka",Context.MODE_PRIVATE);
        if(aActivityValues.getBoolean("autentifikovany",false)){
            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);

            // When several rows exist, the loop keeps the keys of the last row read. With no rows,
            // the fields keep their initial values.
            Cursor c = database.rawQuery("SELECT * FROM konto_sporitela",null);
            while(c.moveToNext()){
                this.sAplikacnyKluc = c.getString(c.getColumnIndex("aplikacny_kluc"));
                this.sSifrovaciKluc = c.getString(c.getColumnIndex("sifrovaci_kluc"));
            }
            database.close();
        }else{
            this.sAplikacnyKluc = "demo-verzia";
            this.sSifrovaciKluc = "demo-verzia";
        }
        // When this sibling preference has no timestamp, the value is null, and string
        // concatenation later sends the text "null" as casova_znamka.
        this.sCasovaZnamka = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy",Context.MODE_PRIVATE).getString("casova_znamka",null);

        setContentView(R.layout.ziadost_o_zmenu_zmluvy__korespondencna_adresa__activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.korespondencna_adresa__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // Set the adapter.
        this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        this.mCustomViewPager = (CustomViewPager) findViewById(R.id.korespondencna_adresa__activity__customViewPager);
        this.mCustomViewPager.setAdapter(this.mSectionsPagerAdapter);
        this.mCustomViewPager.disableScroll(true);

        // Loading overlay, made visible by the fragment before a submission and hidden again in
        // the task's onPostExecute.
        this.llcNahravam = (LinearLayoutCompat) findViewById(R.id.korespondencna_adresa__activity__linearLayoutCompatNahravam);
    }

    /**
     * When LogoutTimer.logout reports that the session has lapsed, both parent screens are closed
     * through their static aActivity handles, then this one. finish only schedules the close, so
     * the code below still runs.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(LogoutTimer.logout(this)){
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
            finish();
        }


        // Background consolidation of app data runs only while no address submission is running.
        if(this.JSONParseZadanieKorespondencnejAdresyAsyncFetch == null || this.JSONParseZadanieKorespondencnejAdresyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            // Restore app state.
            SharedPreferences aActivityValues = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
            if (aActivityValues.getBoolean("autentifikovany", false)) {
                SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);

                // Keys are read again on every resume, so a key that a consolidation run stored
                // elsewhere is picked up before the next task hashes with it.
                Cursor c = database.rawQuery("SELECT * FROM konto_sporitela", null);
                while (c.moveToNext()) {
                    this.sAplikacnyKluc = c.getString(c.getColumnIndex("aplikacny_kluc"));
                    this.sSifrovaciKluc = c.getString(c.getColumnIndex("sifrovaci_kluc"));
                }
                database.close();

                // The new task computes its hash and parameter string in field initializers, so it
                // captures the keys just read at this moment.
                this.JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else {
                this.sAplikacnyKluc = "demo-verzia";
                this.sSifrovaciKluc = "demo-verzia";
            }
        }
    }

    /**
     * Records the moment the screen left the foreground. This pairs with the LogoutTimer.logout
     * check in onResume.
     */
    @Override
    public void onPause(){
        super.onPause();
        LogoutTimer.setTimestamp();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Only the toolbar's home arrow is handled, and it is routed through onBackPressed so the same
     * unsaved-change check applies. The method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Back does nothing while a submission runs or the pager is off page 0, and
     * super.onBackPressed is never called. When every field matches its saved preference, the
     * screen closes at once; otherwise the user must confirm. Example: if "obec" was never saved,
     * getString returns null, equals(null) is false, and the dialog appears even though the field
     * shows empty text.
     */
    @Override
    public void onBackPressed(){
        SharedPreferences self = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__korespondencna_adresa",Context.MODE_PRIVATE);
        if((this.JSONParseZadanieKorespondencnejAdresyAsyncFetch == null || this.JSONParseZadanieKorespondencnejAdresyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) && this.mCustomViewPager.getCurrentItem()==0) {
            if(this.etUlica.getText().toString().equals(self.getString("ulica", null))
                    && this.etSupisneCislo.getText().toString().equals(self.getString("supisne_cislo", null))
                    && this.etOrientacneCislo.getText().toString().equals(self.getString("orientacne_cislo", null))
                    && this.etObec.getText().toString().equals(self.getString("obec", null))
                    && this.etPsc.getText().toString().equals(self.getString("psc", null))
                    && this.etStat.getText().toString().equals(self.getString("stat", null))){
                finish();
            }else {
                // Confirming only finishes the activity. "Nie" dismisses the dialog and leaves the
                // edits in place.
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle("Zrušiť zadané údaje a operácie?")
                        .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                        .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("Nie", null).show();
            }
        }
    }

    /**
     * Builds a snackbar anchored to the pager with 24-pixel margins, a custom background,
     * elevation 200 and up to 20 text lines. An action button is added only when p__action is
     * non-empty. setDuration(4000) replaces LENGTH_LONG with 4000 ms.
     */
    public void snackBarNotifier(String p__text, String p__action, String p__action_popisok, String p__action_elementy){
        Snackbar sb = Snackbar.make(this.mCustomViewPager, p__text, Snackbar.LENGTH_LONG);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sb.getView().getLayoutParams();
        lp.setMargins(24, 24, 24, 24);

        // Customize.
        View sbView = sb.getView();
        sbView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        sbView.setLayoutParams(lp);
        sbView.setZ(200);

        TextView text = sbView.findViewById(R.id.snackbar_text);
        text.setMaxLines(20);

        // Add click listener to snackbar action if needed.
        if (!p__action.isEmpty()) {
            sb.setAction(p__action_popisok, new SnackBarNotifierActionListener(p__action, p__action_elementy));
        }

        // Show the action snackbar.
        sb.setDuration(4000).show();
    }

    /**
     * Turns a server-supplied action type and value into an intent. market__web expects
     * "first;second" and opens the first URI, falling back to the second when no app handles it.
     * web opens the value as is. mailto and tel prefix their scheme, so tel with 123 dials
     * "tel:123". Unknown types do nothing, and a failed launch is only printed.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener{
        private String s__action, s__uri;
        public SnackBarNotifierActionListener(String __action,String __uri){
            this.s__action = __action;
            this.s__uri = __uri;
        }
        public void onClick(View view){
            try{
            if(this.s__action.equals("market__web")){
                String[] sTokens = this.s__uri.split(";");
                // Resolve market uri.
                try{startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sTokens[0].toString())));}catch (ActivityNotFoundException exception){
                    // Resolve web uri.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sTokens[1].toString())));
                }
            }else if(this.s__action.equals("web")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.s__uri.toString())));
            }else if(this.s__action.equals("mailto")){
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+this.s__uri.toString())));
            }else if(this.s__action.equals("tel")){
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+this.s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getItem builds a new fragment on each call and reads the outer keys at that moment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter{
        /**
         * With a count of 1, the pager only asks for position 0.
         */
        private int NUM_ITEMS = 1;
        public SectionsPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }
        @Override
        public int getCount(){
            return NUM_ITEMS;
        }
        @Override
        public Fragment getItem(int position){
            // Set bundle data and fragment.
            Bundle bundle = new Bundle();
            // The keys are handed over as arguments and copied once when the fragment is
            // created.
            bundle.putString("sAplikacnyKluc",sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc",sSifrovaciKluc);
            bundle.putString("sCasovaZnamka",sCasovaZnamka);
            // Positions other than 0 return null. This is never reached while the count is 1.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new ZadanieKorespondencnejAdresyFragment();
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }
    }

    /**
     * A static nested class with a no-argument constructor, so the framework can recreate it.
     * Because it has no outer instance, it reaches the activity's views and pager through the
     * static fields.
     */
    public static class ZadanieKorespondencnejAdresyFragment extends Fragment{
        // Store instance variables
        private String sAplikacnyKluc,sSifrovaciKluc,sCasovaZnamka;

        public ZadanieKorespondencnejAdresyFragment(){}
        /**
         * Without arguments, the three fields stay null, and the submission then concatenates
         * "null" into its parameters.
         */
        private void readBundle(Bundle p__bundle){
            if (p__bundle != null) {
                this.sAplikacnyKluc = p__bundle.getString("sAplikacnyKluc");
                this.sSifrovaciKluc = p__bundle.getString("sSifrovaciKluc");
                this.sCasovaZnamka = p__bundle.getString("sCasovaZnamka");
            }
        }
        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // Init params,arguments.
            readBundle(getArguments());
        }
        @Override
        public void onActivityCreated (Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);

        }
        @Override
        public void onResume(){
            super.onResume();
        }
        /**
         * The draft is restored from the preference file that onBackPressed compares against. As a
         * result, an unchanged form closes without a prompt.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            // Restore state from memory file.
            SharedPreferences sp = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__korespondencna_adresa",Context.MODE_PRIVATE);

            // Inflate the fragment view.
            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__korespondencna_adresa__zadanie_korespondencnej_adresy__fragment, container, false);
            // Assigning the activity's static fields means each new fragment view replaces the
            // references that onBackPressed and the tasks read.
            etUlica = (EditText)rootView.findViewById(R.id.zadanie_korespondencnej_adresy__ulica);
            etSupisneCislo = (EditText)rootView.findViewById(R.id.zadanie_korespondencnej_adresy__supisne_cislo);
            etOrientacneCislo = (EditText)rootView.findViewById(R.id.zadanie_korespondencnej_adresy__orientacne_cislo);
            etObec = (EditText)rootView.findViewById(R.id.zadanie_korespondencnej_adresy__obec);
            etPsc = (EditText)rootView.findViewById(R.id.zadanie_korespondencnej_adresy__psc);
            etStat = (EditText)rootView.findViewById(R.id.zadanie_korespondencnej_adresy__stat);
            bPokracovat = (Button)rootView.findViewById(R.id.zadanie_korespondencnej_adresy__pokracovat);

            // A missing key yields null, and setText(null) shows an empty field.
            etUlica.setText(sp.getString("ulica", null));
            etSupisneCislo.setText(sp.getString("supisne_cislo", null));
            etOrientacneCislo.setText(sp.getString("orientacne_cislo", null));
            etObec.setText(sp.getString("obec", null));
            etPsc.setText(sp.getString("psc", null));
            etStat.setText(sp.getString("stat", null));

            // The country field opens a chooser on click instead of relying on typed input. Focus
            // is cleared first so the keyboard does not stay over the dialog.
            etStat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity().getCurrentFocus() != null) {
                        // Hide soft keyboard.
                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        // Clear focus.
                        getActivity().getCurrentFocus().clearFocus();
                    }
                    // zoznam_statov holds semicolon-separated country names. A single "false"
                    // entry means no list, which the chooser handles.
                    String zoznamStatov = sp.getString("zoznam_statov", null);
                    final String[] items = zoznamStatov.split(";");
                    alertDialogChooserRadioList("Štát", items, etStat);
                }
            });

            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if (getActivity().getCurrentFocus() != null) {
                        // Hide soft keyboard.
                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(),0);
                        // Clear focus.
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Fields are checked in order: orientacne cislo, obec, psc, stat. Only the
                    // first empty one gets an error and focus, while ulica and supisne cislo may
                    // stay empty. An empty country opens the chooser instead of showing an error.
                    if(TextUtils.isEmpty(etOrientacneCislo.getText().toString())) {
                        etOrientacneCislo.setError("Údaj nie je zadaný.");
                        etOrientacneCislo.requestFocus();
                    }else if(TextUtils.isEmpty(etObec.getText().toString())) {
                        etObec.setError("Údaj nie je zadaný.");
                        etObec.requestFocus();
                    }else if(TextUtils.isEmpty(etPsc.getText().toString())) {
                        etPsc.setError("Údaj nie je zadaný.");
                        etPsc.requestFocus();
                    }else if(TextUtils.isEmpty(etStat.getText().toString())){
                        etStat.requestFocus();
                        String zoznamStatov = sp.getString("zoznam_statov", null);
                        final String[] items = zoznamStatov.split(";");
                        alertDialogChooserRadioList("Štát", items, etStat);
                    }else{
                        // Disable views.
                        etUlica.setEnabled(false);
                        etSupisneCislo.setEnabled(false);
                        etOrientacneCislo.setEnabled(false);
                        etObec.setEnabled(false);
                        etPsc.setEnabled(false);
                        etStat.setEnabled(false);
                        bPokracovat.setEnabled(false);
                        llcNahravam.setVisibility(View.VISIBLE);

                        // Constructing the task reads and URL-encodes the current field texts in
                        // its initializers. Storing the handle lets onResume skip consolidation
                        // and onBackPressed ignore back while the task runs.
                        JSONParseZadanieKorespondencnejAdresyAsyncFetch = new JSONParseZadanieKorespondencnejAdresy().execute();
                    }
                }
            });


            return rootView;
        }

        /**
         * A list that is exactly ["false"] shows a "no data" message. Otherwise the preselected
         * index is the last item found as a substring of the current text. Example: items
         * ["Slovensko","Česko"] with text "Česko" gives y=1. With empty text, every non-empty item
         * yields indexOf -1, so y stays -1 and nothing is preselected.
         */
        public void alertDialogChooserRadioList(final String title, final String[] __items, final EditText __destination_atribute) {
            final String[] items = __items;
            if(items.length == 1 && items[0].equals("false")){
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle(title)
                    .setMessage("\nŽiadne údaje na výber")
                    .setPositiveButton("Ok",null);
                builder.show();
            }else {
                int y = -1;
                // Detect index of the last item contained in the current input.
                for (int i = 0; i < items.length; i++) {
                    int index = __destination_atribute.getText().toString().indexOf(items[i]);
                    if (index >= 0) {
                        y = i;
                    }
                }
                __destination_atribute.requestFocus();

                // Picking an item writes it into the target field and closes the dialog. "Ok"
                // closes without changing the field.
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle(title).setSingleChoiceItems(items, y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        __destination_atribute.setText(items[item]);
                        dialog.cancel();
                    }
                }).setPositiveButton("Ok", null);
                builder.show();
            }
        }

        /**
         * Inner class of the fragment, so its initializers can reach the fragment's key fields and
         * the activity's static views. Every value sent is fixed when the task is constructed.
         */
        private class JSONParseZadanieKorespondencnejAdresy extends AsyncTask<String, String, JSONObject> {
            /**
             * Two separate nanoTime calls produce the object id and the floating key. The reply is
             * looked up under the object id.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            /**
             * This uses the activity's current sSifrovaciKluc, so a key replaced by the
             * consolidation task is taken into account.
             */
            private String s__odtlacok_klucov = HashSalt.getHash(this.s__plavajuci_kluc+((ActivityKorespondencnaAdresa) getActivity()).sSifrovaciKluc);
            /**
             * Sent as aplikacia_verzia. It is a literal and is not read from the package.
             */
            private String s__aplikacia_verzia = "1.0.62";
            /**
             * Uri.encode percent-encodes user text so spaces or an ampersand cannot split the form
             * body. For example, "Hlavná 5" becomes "Hlavn%C3%A1%205". Keys and the timestamp are
             * appended without encoding.
             */
            private String s__ulica = Uri.encode(etUlica.getText().toString());
            private String s__supisne_cislo = Uri.encode(etSupisneCislo.getText().toString());
            private String s__orientacne_cislo = Uri.encode(etOrientacneCislo.getText().toString());
            private String s__obec = Uri.encode(etObec.getText().toString());
            private String s__psc = Uri.encode(etPsc.getText().toString());
            private String s__stat = Uri.encode(etStat.getText().toString());

            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/korespondencna_adresa/zadanie_korespondencnej_adresy__fragment.php";
            private String s__params = "objekt_id="+this.s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+this.s__plavajuci_kluc+"&odtlacok_klucov="+this.s__odtlacok_klucov+"&aplikacia_verzia="+this.s__aplikacia_verzia+"&casova_znamka="+sCasovaZnamka+"&ulica="+this.s__ulica+"&supisne_cislo="+this.s__supisne_cislo+"&orientacne_cislo="+this.s__orientacne_cislo+"&obec="+this.s__obec+"&psc="+this.s__psc+"&stat="+this.s__stat;

            public JSONParseZadanieKorespondencnejAdresy(){}
            /**
             * FLAG_NOT_TOUCHABLE blocks touches on the whole window until onPostExecute clears the
             * flag.
             */
            @Override
            protected void onPreExecute(){
                // Disable user touches.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                super.onPreExecute();
            }
            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser jParser = new JSONParser();
                JSONObject json = null;
                try{
                    json = jParser.getJSONFromUrl(this.s__url,"POST",this.s__params);
                }catch (MalformedURLException e){
                    e.printStackTrace();
                }catch (URISyntaxException e){
                    e.printStackTrace();
                }
                return json;
            }
            @Override
            protected void onPostExecute(JSONObject json){
                super.onPostExecute(json);
                if(getActivity() == null) return;
                try{
                    // A null reply, or any reply whose text contains "bez_pripojenia", takes the
                    // no-connection branch.
                    if(json != null && !json.toString().contains("bez_pripojenia")){
                        // The expected shape is {objekt_id: {data: [{status: ...}, ...]}}. A
                        // missing key throws JSONException, which leads to the "no records"
                        // dialog.
                        JSONArray jsonArray = json.getJSONObject(this.s__objekt_id).getJSONArray("data");
                        for(int i = 0;i < jsonArray.length();i++){
                            JSONObject buffer = jsonArray.getJSONObject(i);
                            // The recognised statuses are ok, oznamenie and deaktivacia.
                            // Unrecognised status values change nothing inside the loop.
                            if(buffer.getString("status").equals("ok")){
                                // Operation was realized successfully.
                                // Finish activity flow.
                                getActivity().finish();
                            }else if(buffer.getString("status").equals("oznamenie")){
                                // Operation was realized with notification.
                                etUlica.setEnabled(true);
                                etSupisneCislo.setEnabled(true);
                                etOrientacneCislo.setEnabled(true);
                                etObec.setEnabled(true);
                                etPsc.setEnabled(true);
                                etStat.setEnabled(true);
                                bPokracovat.setEnabled(true);

                                alertDialogNotifier(buffer.getString("notifikacia_nadpis"),buffer.getString("notifikacia_popis"),buffer.getString("akcia_typ"),buffer.getString("akcia_popisok"),buffer.getString("akcia_uri"));
                            }else if(buffer.getString("status").equals("deaktivacia")){
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                // Finish activity flow.
                                getActivity().finish();
                            }
                        }
                    }else{
                        etUlica.setEnabled(true);
                        etSupisneCislo.setEnabled(true);
                        etOrientacneCislo.setEnabled(true);
                        etObec.setEnabled(true);
                        etPsc.setEnabled(true);
                        etStat.setEnabled(true);
                        bPokracovat.setEnabled(true);

                        alertDialogNotifier("Pripojenie na server nie je dostupné.","Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.","","","");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    etUlica.setEnabled(true);
                    etSupisneCislo.setEnabled(true);
                    etOrientacneCislo.setEnabled(true);
                    etObec.setEnabled(true);
                    etPsc.setEnabled(true);
                    etStat.setEnabled(true);
                    bPokracovat.setEnabled(true);

                    alertDialogNotifier("Oznamenie zo servera.","Nenašli sa žiadne záznamy.","","","");
                }
                // Runs after every branch, including the ones that finish the activity, so the
                // overlay is hidden and touches are restored on the current window.
                llcNahravam.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            /**
             * With a non-empty action type, a neutral button performs the same dispatch as
             * SnackBarNotifierActionListener: market__web tries the first URI of "first;second"
             * and then the second, web opens the value, and mailto and tel add their scheme.
             * Without an action, only "Ok" is shown.
             */
            public void alertDialogNotifier(final String p__titulok,final String p__sprava,final String s__akcia,final String s__akcia_label,final String s__akcia_uri){
                // Build neutral button listener.
                if(!s__akcia.isEmpty()) {
                    AlertDialog.Builder builder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(p__titulok)
                            .setMessage("\n" + p__sprava)
                            .setNeutralButton(s__akcia_label, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                    if (s__akcia.equals("market__web")) {
                                        String[] sTokens = s__akcia_uri.split(";");
                                        // Resolve market uri.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sTokens[0].toString())));
                                        } catch (ActivityNotFoundException exception) {
                                            // Resolve web uri.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sTokens[1].toString())));
                                        }
                                    } else if (s__akcia.equals("web")) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__akcia_uri.toString())));
                                    } else if (s__akcia.equals("mailto")) {
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__akcia_uri.toString())));
                                    } else if (s__akcia.equals("tel")) {
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__akcia_uri.toString())));
                                    }
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton("Ok", null);
                    builder.show();
                }else{
                    AlertDialog.Builder builder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(p__titulok)
                            .setMessage("\n" + p__sprava)
                            .setPositiveButton("Ok",null);
                    builder.show();
                }
            }
        }

        /**
         * Same styling as the activity's snackBarNotifier, but it never adds an action and takes
         * its drawable from the fragment's context.
         */
        public void snackBarNotifier(String p__text){
            Snackbar sb = Snackbar.make(mCustomViewPager, p__text, Snackbar.LENGTH_LONG);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sb.getView().getLayoutParams();
            lp.setMargins(24, 24, 24, 24);

            // Customize.
            View sbView = sb.getView();
            sbView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            sbView.setLayoutParams(lp);
            sbView.setZ(200);

            TextView text = sbView.findViewById(R.id.snackbar_text);
            text.setMaxLines(20);

            // Show the action snackbar.
            sb.setDuration(4000).show();
        }
    }

    /**
     * Inner class of the activity, so it reads sAplikacnyKluc and sSifrovaciKluc at construction
     * and can write sSifrovaciKluc back after a key change.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(this.s__plavajuci_kluc+sSifrovaciKluc);

        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        /**
         * Unlike the submission, this sends no version, timestamp or address fields.
         */
        private String s__params = "objekt_id="+this.s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+this.s__plavajuci_kluc+"&odtlacok_klucov="+this.s__odtlacok_klucov;

        public JSONParseKonsolidaciaUdajovAplikacie(){}
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = null;
            try{
                json = jParser.getJSONFromUrl(this.s__url,"POST",this.s__params);
                return json;
            }catch (MalformedURLException e){
                e.printStackTrace();
            }catch (URISyntaxException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json){
            super.onPostExecute(json);
            try{
                if(json != null && !json.toString().contains("bez_pripojenia")){
                    // Get json tokens.
                    JSONArray jsonArray = json.getJSONObject(this.s__objekt_id).getJSONArray("data");
                    for(int i = 0;i < jsonArray.length();i++){
                        JSONObject buffer = jsonArray.getJSONObject(i);
                        // The UPDATE has no WHERE clause, so meno_sporitela is set on every row of
                        // konto_sporitela.
                        if(buffer.getString("status").equals("ok")){
                            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            database.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{buffer.getString("meno_sporitela")});
                            database.close();
                        }else if(buffer.getString("status").equals("oznamenie")){
                            // Operation was realized with notification.
                            // Resolve if notification is for current activity.
                            List<String> items = Arrays.asList(buffer.getString("notifikacia_pre_modul").split(";"));
                            if(items.contains("korespondencna_adresa")) {
                                snackBarNotifier(buffer.getString("notifikacia_popis"), buffer.getString("akcia_typ"), buffer.getString("akcia_popisok"), buffer.getString("akcia_uri"));
                            }
                        }else if(buffer.getString("status").equals("zmena")){
                            // Writing the new key to the database lets later onCreate and onResume
                            // calls read the same key the running activity now holds.
                            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            database.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{buffer.getString("sifrovaci_kluc"), buffer.getString("meno_sporitela")});
                            database.close();

                            sSifrovaciKluc = buffer.getString("sifrovaci_kluc");
                            snackBarNotifier(buffer.getString("notifikacia_popis"),"","","");
                        }else if(buffer.getString("status").equals("deaktivacia")){
                            // Deactivation closes both parent screens and this activity, in the
                            // same way as the submission task's deaktivacia branch.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                            finish();
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
