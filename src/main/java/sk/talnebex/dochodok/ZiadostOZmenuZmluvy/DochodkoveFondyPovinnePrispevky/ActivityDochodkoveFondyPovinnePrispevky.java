/*
 * Runs a two-page wizard for changing how mandatory contributions and existing assets are split
 * across four funds, then sends the new split to a server. onCreate loads the fund texts,
 * key-information links and per-category change markers from shared preferences into static
 * fields, and loads the account keys from the local database. The two static nested fragments read
 * those statics and publish their views back into static fields, so listeners, the async tasks and
 * onBackPressed can all reach them. Page 0 needs a confirmation switch before it moves on; page 1
 * edits eight percentages through choice dialogs and submits them in a POST task. Each onResume,
 * unless a submission is running, reloads the keys and runs a second task that can rotate the
 * stored encryption key or show a notice for this module.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.DochodkoveFondyPovinnePrispevky;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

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

/**
 * Activity hosting the pager. Most state is static so the static nested fragments can share it.
 * Because of that, the static fields survive the activity instance, and each new onCreate
 * overwrites them before any fragment view is built.
 */
public class ActivityDochodkoveFondyPovinnePrispevky extends AppCompatActivity {
    /**
     * Adapter created in onCreate with the support fragment manager. It supplies the two pages:
     * position 0 is the key-information page and position 1 is the fund-choice page.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Pager shared with the fragments, which use it as the snackbar anchor, as the context for
     * every dialog, as the window token when hiding the keyboard, and to switch from page 0 to
     * page 1.
     */
    private static CustomViewPager mCustomViewPager;

    /**
     * Continue button shared by both pages. Each fragment reassigns it in onCreateView, so the
     * field refers to the button of whichever page built its view most recently.
     */
    public static Button bPokracovat;

    /**
     * Description and name labels for the four funds in the contributions section of page 1. They
     * are filled from sPopisyFondov and sNazvyFondov at indices 0 to 3.
     */
    public static TextView tvFond1PopisDochodkovehoFonduPrispevky, tvFond1NazovDochodkovehoFonduPrispevky, tvFond2PopisDochodkovehoFonduPrispevky, tvFond2NazovDochodkovehoFonduPrispevky, tvFond3PopisDochodkovehoFonduPrispevky, tvFond3NazovDochodkovehoFonduPrispevky, tvFond4PopisDochodkovehoFonduPrispevky, tvFond4NazovDochodkovehoFonduPrispevky;
    /**
     * Description and name labels for the four funds in the assets section of page 1. They use the
     * same two arrays and indices as the contributions section, so both sections list the funds in
     * the same order.
     */
    public static TextView tvFond1PopisDochodkovehoFonduMajetok, tvFond1NazovDochodkovehoFonduMajetok, tvFond2PopisDochodkovehoFonduMajetok, tvFond2NazovDochodkovehoFonduMajetok, tvFond3PopisDochodkovehoFonduMajetok, tvFond3NazovDochodkovehoFonduMajetok, tvFond4PopisDochodkovehoFonduMajetok, tvFond4NazovDochodkovehoFonduMajetok;
    /**
     * Contribution percentages for funds 1 to 4. They are changed only through the choice dialog,
     * which writes values such as "60,00 %". Every reader strips the " %" and swaps the comma for
     * a dot before parsing.
     */
    public static EditText etFond1PomerAlokaciePrispevkov, etFond2PomerAlokaciePrispevkov, etFond3PomerAlokaciePrispevkov, etFond4PomerAlokaciePrispevkov;
    /**
     * Asset percentages for funds 1 to 4. They follow the same text format and dialog flow as the
     * contribution fields, but they are checked against the asset change markers.
     */
    public static EditText etFond1PomerAlokacieMajetku, etFond2PomerAlokacieMajetku, etFond3PomerAlokacieMajetku, etFond4PomerAlokacieMajetku;
    /**
     * Switches shown next to the two sections. Each one becomes enabled once its section has a
     * change, either stored or made in this session. Their checked state is sent to the server as
     * "1" or "0", and it also decides whether leaving page 1 asks for confirmation.
     */
    public static MaterialSwitch swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov, swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku;

    /**
     * Views of page 0. The four cards open the key-information links, and the switch must be
     * checked before the page-0 continue button moves to page 1.
     */
    public static CardView cvKIDFFond1Karta, cvKIDFFond2Karta, cvKIDFFond3Karta, cvKIDFFond4Karta;
    public static TextView tvKIDFFond1PopisDochodkovehoFondu, tvKIDFFond1NazovDochodkovehoFondu, tvKIDFFond2PopisDochodkovehoFondu, tvKIDFFond2NazovDochodkovehoFondu, tvKIDFFond3PopisDochodkovehoFondu, tvKIDFFond3NazovDochodkovehoFondu, tvKIDFFond4PopisDochodkovehoFondu, tvKIDFFond4NazovDochodkovehoFondu;
    public static MaterialSwitch swKIDFPotvrdenieOOboznameniSa;

    /**
     * Progress layout. It is made visible when a submission starts and hidden again in
     * onPostExecute, whatever the result.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * Per-category change markers read from preferences in onCreate. The code tests them against
     * "1" and "0", and the choice dialog sets them to "1" on the first pick. They must not be
     * null, because onCreateView calls equals on them directly.
     */
    public static String zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov;
    public static String zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku;

    /**
     * Flags recording a change made during this session. onCreate resets them to false, and the
     * choice dialog sets them to true. Together with the string markers they decide the dialog
     * options, the switch enablement and the back-press confirmation.
     */
    public static boolean zmenaPomeruAlokaciePrispevkov;
    public static boolean zmenaPomeruAlokacieMajetku;

    /**
     * One-element placeholders. onCreate replaces them with the semicolon-split preference values,
     * and both fragments then read indices 0 to 3, so each split must yield at least four entries.
     */
    public static String[] sPopisyFondov = {null};
    public static String[] sNazvyFondov = {null};
    public static String[] sKlucoveInformacieODochodkovychFondoch = {null};

    /**
     * Activity copies of the application key, encryption key and timestamp. onCreate and onResume
     * overwrite the keys, and the consolidation task replaces the encryption key when the server
     * sends a new one. The adapter copies all three into page 1's arguments.
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";
    private String sCasovaZnamka = null;

    /**
     * Handles of the two network tasks. onResume and onBackPressed check the submission handle's
     * status, so that no keys are reloaded and no back press is handled while a submission is
     * running.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseVolbaDochodkovychFondovPovinnePrispevkyAsyncFetch;

    /**
     * Page 0. It lists the four funds as cards that open their key-information links, and it makes
     * the user confirm with a switch before continuing to the fund choice.
     */
    public static class KlucoveInformacieODochodkovychFondochFragment extends Fragment {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Same preferences file the activity reads in onCreate. Here it provides the
            // permission parameter and the notice shown when changes are blocked.
            SharedPreferences sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky = this.getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky", MODE_PRIVATE);

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky__klucove_informacie_o_dochodkovych_fondoch__fragment, container, false);

                // Binds the page-0 views into the activity's static fields. bPokracovat is
                // overwritten here, so page 1's later binding replaces it again.
                cvKIDFFond1Karta = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_karta);
                tvKIDFFond1PopisDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_popis_dochodkoveho_fondu);
                tvKIDFFond1NazovDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_nazov_dochodkoveho_fondu);

                cvKIDFFond2Karta = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_karta);
                tvKIDFFond2PopisDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_popis_dochodkoveho_fondu);
                tvKIDFFond2NazovDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_nazov_dochodkoveho_fondu);

                cvKIDFFond3Karta = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_karta);
                tvKIDFFond3PopisDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_popis_dochodkoveho_fondu);
                tvKIDFFond3NazovDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_nazov_dochodkoveho_fondu);

                cvKIDFFond4Karta = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_karta);
                tvKIDFFond4PopisDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_popis_dochodkoveho_fondu);
                tvKIDFFond4NazovDochodkovehoFondu = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_nazov_dochodkoveho_fondu);

                swKIDFPotvrdenieOOboznameniSa = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__potvrdenie_o_oboznameni_sa);
                bPokracovat = rootView.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__pokracovat);


            // The labels take entries 0 to 3 of the arrays loaded in onCreate. Because onCreate
            // runs before the pager builds this view, the arrays already hold the split preference
            // values.
            tvKIDFFond1PopisDochodkovehoFondu.setText(sPopisyFondov[0]);
            tvKIDFFond1NazovDochodkovehoFondu.setText(sNazvyFondov[0]);
            tvKIDFFond2PopisDochodkovehoFondu.setText(sPopisyFondov[1]);
            tvKIDFFond2NazovDochodkovehoFondu.setText(sNazvyFondov[1]);
            tvKIDFFond3PopisDochodkovehoFondu.setText(sPopisyFondov[2]);
            tvKIDFFond3NazovDochodkovehoFondu.setText(sNazvyFondov[2]);
            tvKIDFFond4PopisDochodkovehoFondu.setText(sPopisyFondov[3]);
            tvKIDFFond4NazovDochodkovehoFondu.setText(sNazvyFondov[3]);

            // Only the exact value "N" blocks the page. It disables all four cards, the
            // confirmation switch and the continue button, then shows the stored notice text; any
            // other value leaves the page usable. The key must exist, because equals is called on
            // the returned string.
            if (!sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("povolene_realizovat_zmenu_parameter", null).equals("N")) {
            } else {
                cvKIDFFond1Karta.setEnabled(false);
                cvKIDFFond2Karta.setEnabled(false);
                cvKIDFFond3Karta.setEnabled(false);
                cvKIDFFond4Karta.setEnabled(false);
                swKIDFPotvrdenieOOboznameniSa.setEnabled(false);
                bPokracovat.setEnabled(false);
                snackBarNotifier(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("povolene_realizovat_zmenu_notifikacia_popis", null));
            }

            // Each card opens the matching entry of sKlucoveInformacieODochodkovychFondoch with
            // ACTION_VIEW. When no app can handle the URI, the exception is only logged and the
            // screen stays as it is. Cards 2 to 4 repeat this with indices 1 to 3.
            cvKIDFFond1Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[0]));
                    startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            cvKIDFFond2Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[1]));
                    startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            cvKIDFFond3Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[2]));
                    startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            cvKIDFFond4Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[3]));
                    startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Continue on page 0. It hides the keyboard and clears focus first, then moves to page
            // 1 only when the confirmation switch is checked; otherwise it shows a snackbar and
            // stays on page 0.
            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the soft keyboard using the pager's window token and then clears
                    // focus, so no field keeps its focus across the page change or under the
                    // snackbar. The same block opens every click handler in this file's fragments.
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }
                    if (!swKIDFPotvrdenieOOboznameniSa.isChecked()) {
                        snackBarNotifier("Žiadna hodnota nebola zmenená.\nNie je možné pokračovať.");
                    } else {
                        // Smooth-scrolls the pager to page 1. Page 1 reads the same statics this
                        // page showed, so both pages display the same fund order.
                        mCustomViewPager.setCurrentItem(1, true);
                    }
                }
            });

            return rootView;
        }

        /**
         * Builds a long-lived snackbar anchored on the shared pager. It applies 24-pixel margins,
         * a custom background drawable and a raised z so the message shows above the pages, and it
         * allows up to 20 lines so multi-line messages are not cut off.
         */
        public void snackBarNotifier(String sprava) {
            Snackbar mSnackbar = Snackbar.make(mCustomViewPager, sprava, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams mSnackbarMargins = (ViewGroup.MarginLayoutParams)mSnackbar.getView().getLayoutParams();
            mSnackbarMargins.setMargins(24, 24, 24, 24);
            View mView = mSnackbar.getView();
            mView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            mView.setLayoutParams(mSnackbarMargins);
            mView.setZ(200);
            TextView mTextView = mView.findViewById(R.id.snackbar_text);
            mTextView.setMaxLines(20);
            // setDuration(4000) replaces the LENGTH_LONG passed to make, so the message stays for
            // 4000 milliseconds.
            mSnackbar.setDuration(4000).show();
        }
    }

    /**
     * Page 1. It edits the contribution and asset splits through choice dialogs, checks that both
     * total 100, and posts them through JSONParseVolbaDochodkovychFondovPovinnePrispevky. It keeps
     * its own copies of the keys and timestamp, taken from its arguments.
     */
    public static class VolbaDochodkovychFondovPovinnePrispevkyFragment extends Fragment {
        /**
         * Filled by readBundle from the arguments that SectionsPagerAdapter attaches. The
         * submission sends sAplikacnyKluc and sCasovaZnamka from here. For the encryption key, the
         * submission reads the activity's field instead of this copy.
         */
        private String sAplikacnyKluc, sSifrovaciKluc, sCasovaZnamka;

        /**
         * Copies the three strings from the arguments bundle. A null bundle leaves all three
         * fields null, which would then be sent as the text "null" in the request.
         */
        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sCasovaZnamka = bundle.getString("sCasovaZnamka");
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the arguments in onCreate, which runs before onCreateView, so the keys are set
            // before any listener can start a submission.
            readBundle(this.getArguments());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Same preferences file as page 0. Here it supplies the stored percentages for all
            // eight fields.
            SharedPreferences sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky = this.getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky", MODE_PRIVATE);

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky__volba_dochodkovych_fondov__fragment, container, false);

                tvFond1PopisDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond1_popis_dochodkoveho_fondu_prispevky);
                tvFond1NazovDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond1_nazov_dochodkoveho_fondu_prispevky);
                tvFond2PopisDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond2_popis_dochodkoveho_fondu_prispevky);
                tvFond2NazovDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond2_nazov_dochodkoveho_fondu_prispevky);
                tvFond3PopisDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond3_popis_dochodkoveho_fondu_prispevky);
                tvFond3NazovDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond3_nazov_dochodkoveho_fondu_prispevky);
                tvFond4PopisDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond4_popis_dochodkoveho_fondu_prispevky);
                tvFond4NazovDochodkovehoFonduPrispevky = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond4_nazov_dochodkoveho_fondu_prispevky);
                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov = rootView.findViewById(R.id.volba_dochodkovych_fondov____zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov);
                etFond1PomerAlokaciePrispevkov = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_prispevkov_a_meritko);
                etFond2PomerAlokaciePrispevkov = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_prispevkov_a_meritko);
                etFond3PomerAlokaciePrispevkov = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_prispevkov_a_meritko);
                etFond4PomerAlokaciePrispevkov = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_prispevkov_a_meritko);

                tvFond1PopisDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond1_popis_dochodkoveho_fondu_majetok);
                tvFond1NazovDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond1_nazov_dochodkoveho_fondu_majetok);
                tvFond2PopisDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond2_popis_dochodkoveho_fondu_majetok);
                tvFond2NazovDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond2_nazov_dochodkoveho_fondu_majetok);
                tvFond3PopisDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond3_popis_dochodkoveho_fondu_majetok);
                tvFond3NazovDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond3_nazov_dochodkoveho_fondu_majetok);
                tvFond4PopisDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond4_popis_dochodkoveho_fondu_majetok);
                tvFond4NazovDochodkovehoFonduMajetok = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond4_nazov_dochodkoveho_fondu_majetok);
                etFond1PomerAlokacieMajetku = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_majetku_a_meritko);
                etFond2PomerAlokacieMajetku = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_majetku_a_meritko);
                etFond3PomerAlokacieMajetku = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_majetku_a_meritko);
                etFond4PomerAlokacieMajetku = rootView.findViewById(R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_majetku_a_meritko);
                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku = rootView.findViewById(R.id.volba_dochodkovych_fondov____zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku);

                // Rebinds the shared continue button to page 1's button. The submission code later
                // disables and re-enables it through this static field.
                bPokracovat = rootView.findViewById(R.id.volba_dochodkovych_fondov__pokracovat);

            // Both sections use the same description and name arrays at indices 0 to 3, so row N
            // of the contributions section and row N of the assets section describe the same fund.
            tvFond1PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[0]);
            tvFond1NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[0]);

            tvFond2PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[1]);
            tvFond2NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[1]);

            tvFond3PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[2]);
            tvFond3NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[2]);

            tvFond4PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[3]);
            tvFond4NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[3]);

            tvFond1PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[0]);
            tvFond1NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[0]);

            tvFond2PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[1]);
            tvFond2NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[1]);

            tvFond3PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[2]);
            tvFond3NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[2]);

            tvFond4PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[3]);
            tvFond4NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[3]);

            // Shows the stored percentages with " %" appended. Parsing later removes " %" and
            // turns a comma into a dot, so each stored value must be number text that
            // Float.parseFloat accepts after those two replacements.
            etFond1PomerAlokaciePrispevkov.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond1_pomer_alokacie_povinnych_prispevkov", null) + " %");
            etFond2PomerAlokaciePrispevkov.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond2_pomer_alokacie_povinnych_prispevkov", null) + " %");
            etFond3PomerAlokaciePrispevkov.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond3_pomer_alokacie_povinnych_prispevkov", null) + " %");
            etFond4PomerAlokaciePrispevkov.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond4_pomer_alokacie_povinnych_prispevkov", null) + " %");

            etFond1PomerAlokacieMajetku.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond1_pomer_alokacie_majetku_z_povinnych_prispevkov", null) + " %");
            etFond2PomerAlokacieMajetku.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond2_pomer_alokacie_majetku_z_povinnych_prispevkov", null) + " %");
            etFond3PomerAlokacieMajetku.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond3_pomer_alokacie_majetku_z_povinnych_prispevkov", null) + " %");
            etFond4PomerAlokacieMajetku.setText(sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("fond4_pomer_alokacie_majetku_z_povinnych_prispevkov", null) + " %");

            // A section's switch starts enabled only when its stored marker is "1". The choice
            // dialog enables it later, once the user picks a value in that section.
            if (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1")) {
                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
            } else {
                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(false);
            }

            if (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1")) {
                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
            } else {
                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(false);
            }

            // Opens the contribution choice for fund 1. The options run from 0 up to 100 minus the
            // other three funds' current total, so the dialog cannot push the sum above 100.
            etFond1PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Stays 0 when the section has no change yet. In that case the dialog offers
                    // every value from 0 to 100, and the first pick then sets the other three
                    // funds to zero.
                    float fSucetAlokaciePrispevkov = 0;

                    // The other funds' values count only once a change exists, either stored as
                    // "1" or made in this session. Before that, the fields still show the stored
                    // split, which the first pick replaces.
                    if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                        // Example: funds 2 to 4 showing "20,00 %", "30,00 %" and "10,00 %" become
                        // "20.00", "30.00" and "10.00" after the comma swap and the " %" removal,
                        // giving a sum of 60.0.
                        fSucetAlokaciePrispevkov = Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    // With a sum of 60, the array has 101 − 60 = 41 slots, holding "0 %" through
                    // "40 %". The int cast truncates, so a sum of 60.5 gives the same 41 options.
                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokaciePrispevkov];

                    // The bound is inclusive, so index 100 − sum is filled as well: the array is
                    // exactly full and its last option is the most this fund can take.
                    for (int i = 0; i <= 100-(int)fSucetAlokaciePrispevkov; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    // The dialog title and the target field decide which section's markers and
                    // zeroing rules alertDialogChooserRadioList applies.
                    alertDialogChooserRadioList("Pomer alokácie príspevkov", sDostupneMoznosti, etFond1PomerAlokaciePrispevkov);
                }
            });

            // Same computation for fund 2. Its sum comes from funds 1, 3 and 4, so each handler
            // leaves out only its own field.
            etFond2PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    float fSucetAlokaciePrispevkov = 0;

                    if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                        fSucetAlokaciePrispevkov = Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokaciePrispevkov];

                    for (int i = 0; i <= 100-(int)fSucetAlokaciePrispevkov; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie príspevkov", sDostupneMoznosti, etFond2PomerAlokaciePrispevkov);
                }
            });

            etFond3PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    float fSucetAlokaciePrispevkov = 0;

                    if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                        fSucetAlokaciePrispevkov = Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokaciePrispevkov];

                    for (int i = 0; i <= 100-(int)fSucetAlokaciePrispevkov; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie príspevkov", sDostupneMoznosti, etFond3PomerAlokaciePrispevkov);
                }
            });

            etFond4PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    float fSucetAlokaciePrispevkov = 0;

                    if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                        fSucetAlokaciePrispevkov = Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokaciePrispevkov];

                    for (int i = 0; i <= 100-(int)fSucetAlokaciePrispevkov; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie príspevkov", sDostupneMoznosti, etFond4PomerAlokaciePrispevkov);
                }
            });

            // Asset version of the fund 1 handler. It checks the asset markers and sums the asset
            // fields of funds 2 to 4. Example: 50, 25 and 0 give a sum of 75, so the options are
            // "0 %" through "25 %".
            etFond1PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    float fSucetAlokacieMajetku = 0;

                    if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                        fSucetAlokacieMajetku = Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokacieMajetku];

                    for (int i = 0; i <= 100-(int)fSucetAlokacieMajetku; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", sDostupneMoznosti, etFond1PomerAlokacieMajetku);
                }
            });

            etFond2PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    float fSucetAlokacieMajetku = 0;

                    if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                        fSucetAlokacieMajetku = Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokacieMajetku];

                    for (int i = 0; i <= 100-(int)fSucetAlokacieMajetku; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", sDostupneMoznosti, etFond2PomerAlokacieMajetku);
                }
            });

            etFond3PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    float fSucetAlokacieMajetku = 0;

                    if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                        fSucetAlokacieMajetku = Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokacieMajetku];

                    for (int i = 0; i <= 100-(int)fSucetAlokacieMajetku; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", sDostupneMoznosti, etFond3PomerAlokacieMajetku);
                }
            });

            etFond4PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    float fSucetAlokacieMajetku = 0;

                    if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                        fSucetAlokacieMajetku = Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", "")) + Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %", ""));
                    }

                    String[] sDostupneMoznosti = new String[101-(int)fSucetAlokacieMajetku];

                    for (int i = 0; i <= 100-(int)fSucetAlokacieMajetku; i++) {
                        sDostupneMoznosti[i] = i + " %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", sDostupneMoznosti, etFond4PomerAlokacieMajetku);
                }
            });

            // Continue on page 1. It refuses when nothing changed, then checks that each split
            // totals 100. Only after both checks pass does it lock the form, show the progress
            // overlay and start the submission task.
            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // The check fails only when both stored markers are "0" and neither section
                    // was changed in this session. A stored "1" in either section is enough to
                    // continue, even when nothing was edited now.
                    if ((zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("0")) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("0")) && (zmenaPomeruAlokaciePrispevkov == false) && (zmenaPomeruAlokacieMajetku == false)) {
                        snackBarNotifier("Žiadna hodnota nebola zmenená.\nNie je možné pokračovať.");
                    } else {
                        // Parses all eight fields in the same way as the dialog handlers, with the
                        // replacements in the opposite order. For example, "60,00 %" becomes 60.0.
                        float fFond1PomerAlokaciePrispevkov = Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));
                        float fFond2PomerAlokaciePrispevkov = Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));
                        float fFond3PomerAlokaciePrispevkov = Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));
                        float fFond4PomerAlokaciePrispevkov = Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));

                        float fFond1PomerAlokacieMajetku = Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        float fFond2PomerAlokacieMajetku = Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        float fFond3PomerAlokacieMajetku = Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        float fFond4PomerAlokacieMajetku = Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        // The contribution total is checked first, and the asset total only once
                        // contributions pass. Example: contributions 60, 30, 0 and 0 sum to 90, so
                        // only the contribution message is shown.
                        if (fFond1PomerAlokaciePrispevkov + fFond2PomerAlokaciePrispevkov + fFond3PomerAlokaciePrispevkov + fFond4PomerAlokaciePrispevkov != 100) {
                            snackBarNotifier("Súčet pomeru alokácie príspevkov musí byť 100,00 %.\nNie je možné pokračovať.");
                        } else if (fFond1PomerAlokacieMajetku + fFond2PomerAlokacieMajetku + fFond3PomerAlokacieMajetku + fFond4PomerAlokacieMajetku != 100) {
                            snackBarNotifier("Súčet pomeru alokácie majetku musí byť 100,00 %.\nNie je možné pokračovať.");
                        } else {
                            // Disables every field, both switches and the continue button.
                            // onPostExecute re-enables them on every outcome except the statuses
                            // that close the screen.
                            etFond1PomerAlokaciePrispevkov.setEnabled(false);
                            etFond1PomerAlokacieMajetku.setEnabled(false);
                            etFond2PomerAlokaciePrispevkov.setEnabled(false);
                            etFond2PomerAlokacieMajetku.setEnabled(false);
                            etFond3PomerAlokaciePrispevkov.setEnabled(false);
                            etFond3PomerAlokacieMajetku.setEnabled(false);
                            etFond4PomerAlokaciePrispevkov.setEnabled(false);
                            etFond4PomerAlokacieMajetku.setEnabled(false);
                            swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(false);
                            swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(false);
                            bPokracovat.setEnabled(false);
                            llcNahravam.setVisibility(View.VISIBLE);

                            // The task's field initializers snapshot the field texts and markers
                            // at this moment. The handle is kept in a static field so that
                            // onResume and onBackPressed can see that a submission is running.
                            JSONParseVolbaDochodkovychFondovPovinnePrispevkyAsyncFetch = new JSONParseVolbaDochodkovychFondovPovinnePrispevky().execute();
                        }
                    }
                }
            });

            return rootView;
        }

        /**
         * Shows a single-choice dialog for one percentage field. The field's id decides whether
         * the contribution or the asset markers apply. On the first pick in a section, the other
         * three funds are set to zero, the section is marked as changed and its switch is enabled.
         */
        public void alertDialogChooserRadioList(String sNadpis, String[] dostupneMoznosti, EditText editTextDestination) {
            if (editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_prispevkov_a_meritko || editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_prispevkov_a_meritko || editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_prispevkov_a_meritko || editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_prispevkov_a_meritko) {
                // −1 means no option is preselected. It stays that way when the section has no
                // change yet, because the field then still shows a stored value rather than one
                // picked in this session.
                int vybraneTlacidlo = -1;
                if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                    // The field text has ",00 %" turned into " %" and is checked against every
                    // option with indexOf. Example: "25,00 %" becomes "25 %"; both "5 %" at index
                    // 5 and "25 %" at index 25 are substrings, and because the loop keeps the last
                    // hit, 25 is preselected.
                    for (int i = 0; i < dostupneMoznosti.length; ++i) {
                        if (editTextDestination.getText().toString().replace(",00 %", " %").indexOf(dostupneMoznosti[i]) >= 0) {
                            vybraneTlacidlo = i;
                        }
                    }
                }

                // Picking an item applies it at once inside the click listener. The Ok button has
                // no listener, so it only closes the dialog without changing anything.
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle(sNadpis).setSingleChoiceItems(dostupneMoznosti, vybraneTlacidlo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(editTextDestination.getId()) {
                            case R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_prispevkov_a_meritko:
                                // When no change exists yet for contributions, the other three
                                // funds are set to "0,00 %" before the chosen value is written.
                                // Example: picking 60 for fund 1 leaves 60, 0, 0 and 0, so the
                                // dialogs for the other funds then offer 0 to 40.
                                if ((zmenaPomeruAlokaciePrispevkov == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("0"))) {
                                    etFond2PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond3PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond4PomerAlokaciePrispevkov.setText("0,00 %");
                                }
                                // Sets both kinds of marker, which from now on makes the sums
                                // count, allows preselection, enables the switch and sends "1" for
                                // this section in the submission.
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov = "1";
                                zmenaPomeruAlokaciePrispevkov = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
                                break;
                            case R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_prispevkov_a_meritko:
                                if ((zmenaPomeruAlokaciePrispevkov == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("0"))) {
                                    etFond1PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond3PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond4PomerAlokaciePrispevkov.setText("0,00 %");
                                }
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov = "1";
                                zmenaPomeruAlokaciePrispevkov = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
                                break;
                            case R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_prispevkov_a_meritko:
                                if ((zmenaPomeruAlokaciePrispevkov == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("0"))) {
                                    etFond1PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond2PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond4PomerAlokaciePrispevkov.setText("0,00 %");
                                }
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov = "1";
                                zmenaPomeruAlokaciePrispevkov = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
                                break;
                            case R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_prispevkov_a_meritko:
                                if ((zmenaPomeruAlokaciePrispevkov == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("0"))) {
                                    etFond1PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond2PomerAlokaciePrispevkov.setText("0,00 %");
                                    etFond3PomerAlokaciePrispevkov.setText("0,00 %");
                                }
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov = "1";
                                zmenaPomeruAlokaciePrispevkov = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
                                break;
                        }
                        // Converts the option into the field format. Example: "60 %" becomes
                        // "60,00 %", which matches what the parsers and the preselection loop
                        // strip off.
                        editTextDestination.setText(dostupneMoznosti[which].replace(" %", ",00 %"));
                        // Closes the dialog right after the pick, so each opening applies at most
                        // one value.
                        dialog.cancel();
                    }}).setPositiveButton("Ok", null).show();
            }
            // Asset branch. It mirrors the contribution branch with the asset markers, switch and
            // fields, and the asset sections are zeroed independently of the contribution
            // sections.
            if (editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_majetku_a_meritko || editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_majetku_a_meritko || editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_majetku_a_meritko || editTextDestination.getId() == R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_majetku_a_meritko) {
                int vybraneTlacidlo = -1;
                if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                    for (int i = 0; i < dostupneMoznosti.length; ++i) {
                        if (editTextDestination.getText().toString().replace(",00 %", " %").indexOf(dostupneMoznosti[i]) >= 0) {
                            vybraneTlacidlo = i;
                        }
                    }
                }

                new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle(sNadpis).setSingleChoiceItems(dostupneMoznosti, vybraneTlacidlo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(editTextDestination.getId()) {
                            case R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_majetku_a_meritko:
                                // The first asset pick sets the other three asset funds to "0,00
                                // %". The contribution fields are not touched, even if their
                                // section has no change yet.
                                if ((zmenaPomeruAlokacieMajetku == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("0"))) {
                                    etFond2PomerAlokacieMajetku.setText("0,00 %");
                                    etFond3PomerAlokacieMajetku.setText("0,00 %");
                                    etFond4PomerAlokacieMajetku.setText("0,00 %");
                                }
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku = "1";
                                zmenaPomeruAlokacieMajetku = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
                                break;
                            case R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_majetku_a_meritko:
                                if ((zmenaPomeruAlokacieMajetku == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("0"))) {
                                    etFond1PomerAlokacieMajetku.setText("0,00 %");
                                    etFond3PomerAlokacieMajetku.setText("0,00 %");
                                    etFond4PomerAlokacieMajetku.setText("0,00 %");
                                }
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku = "1";
                                zmenaPomeruAlokacieMajetku = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
                                break;
                            case R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_majetku_a_meritko:
                                if ((zmenaPomeruAlokacieMajetku == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("0"))) {
                                    etFond1PomerAlokacieMajetku.setText("0,00 %");
                                    etFond2PomerAlokacieMajetku.setText("0,00 %");
                                    etFond4PomerAlokacieMajetku.setText("0,00 %");
                                }
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku = "1";
                                zmenaPomeruAlokacieMajetku = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
                                break;
                            case R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_majetku_a_meritko:
                                if ((zmenaPomeruAlokacieMajetku == false) && (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("0"))) {
                                    etFond1PomerAlokacieMajetku.setText("0,00 %");
                                    etFond2PomerAlokacieMajetku.setText("0,00 %");
                                    etFond3PomerAlokacieMajetku.setText("0,00 %");
                                }
                                zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku = "1";
                                zmenaPomeruAlokacieMajetku = true;
                                swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
                                break;
                        }
                        editTextDestination.setText(dostupneMoznosti[which].replace(" %", ",00 %"));
                        dialog.cancel();
                    }}).setPositiveButton("Ok", null).show();
            }
        }

        /**
         * Same snackbar setup as page 0's notifier, anchored on the shared pager. It is used for
         * page 1's validation messages.
         */
        public void snackBarNotifier(String sprava) {
            Snackbar mSnackbar = Snackbar.make(mCustomViewPager, sprava, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams mSnackbarMargins = (ViewGroup.MarginLayoutParams)mSnackbar.getView().getLayoutParams();
            mSnackbarMargins.setMargins(24, 24, 24, 24);
            View mView = mSnackbar.getView();
            mView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            mView.setLayoutParams(mSnackbarMargins);
            mView.setZ(200);
            TextView mTextView = mView.findViewById(R.id.snackbar_text);
            mTextView.setMaxLines(20);
            mSnackbar.setDuration(4000).show();
        }

        /**
         * POST task for the new split. It is created and executed from the continue handler, its
         * reply is matched through s__objekt_id, and it either closes the screen or unlocks the
         * form and explains why.
         */
        private class JSONParseVolbaDochodkovychFondovPovinnePrispevky extends AsyncTask<String, String, JSONObject> {
            /**
             * Both values come from separate System.nanoTime calls. s__objekt_id is sent with the
             * request and used again in onPostExecute to pick this request's entry out of the
             * response object.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            /**
             * The hash combines the one-off key with the encryption key, so it reads the
             * activity's current key, which a key rotation may have replaced since onCreate.
             */
            private String s__odtlacok_klucov = HashSalt.getHash(this.s__plavajuci_kluc+((ActivityDochodkoveFondyPovinnePrispevky) getActivity()).sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";

            /**
             * Captured when the task object is built, after validation. Uri.encode escapes the
             * comma, the space and the percent sign so that values such as "60,00 %" survive
             * inside the form body.
             */
            private String s__fond1_pomer_alokacie_majetku_z_povinnych_prispevkov = Uri.encode(etFond1PomerAlokacieMajetku.getText().toString());
            private String s__fond2_pomer_alokacie_majetku_z_povinnych_prispevkov = Uri.encode(etFond2PomerAlokacieMajetku.getText().toString());
            private String s__fond3_pomer_alokacie_majetku_z_povinnych_prispevkov = Uri.encode(etFond3PomerAlokacieMajetku.getText().toString());
            private String s__fond4_pomer_alokacie_majetku_z_povinnych_prispevkov = Uri.encode(etFond4PomerAlokacieMajetku.getText().toString());

            private String s__fond1_pomer_alokacie_povinnych_prispevkov = Uri.encode(etFond1PomerAlokaciePrispevkov.getText().toString());
            private String s__fond2_pomer_alokacie_povinnych_prispevkov = Uri.encode(etFond2PomerAlokaciePrispevkov.getText().toString());
            private String s__fond3_pomer_alokacie_povinnych_prispevkov = Uri.encode(etFond3PomerAlokaciePrispevkov.getText().toString());
            private String s__fond4_pomer_alokacie_povinnych_prispevkov = Uri.encode(etFond4PomerAlokaciePrispevkov.getText().toString());

            /**
             * String.valueOf turns a null marker into "null". After a dialog pick, the marker sent
             * for that section is "1".
             */
            private String s__zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_prispevkov = Uri.encode(String.valueOf(zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov));
            private String s__zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_majetku = Uri.encode(String.valueOf(zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku));

            private String s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov;
            private String s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku;

            private String s__url;
            private String s__params;

            /**
             * Sends each switch's checked state as "1" or "0". The switches can be checked only
             * while enabled, which requires a change in their section.
             */
            public JSONParseVolbaDochodkovychFondovPovinnePrispevky() {
                if (swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.isChecked()) {
                    s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov = "1";
                } else {
                    s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov =  "0";
                }
                if (swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.isChecked()) {
                    s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku = "1";
                } else {
                    s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku =  "0";
                }

                // Relative endpoint path, which is passed to JSONParser.getJSONFromUrl together
                // with the method "POST".
                s__url = "ziadost_o_zmenu_zmluvy_o_sds/dochodkove_fondy_povinne_prispevky/volba_dochodkovych_fondov_povinne_prispevky__fragment.php";

                // Form body in key=value pairs. The key, the timestamp and the percentages come
                // from this fragment's fields and snapshots, and only the digest depends on the
                // activity's encryption key.
                s__params = "objekt_id="+this.s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+this.s__plavajuci_kluc+"&odtlacok_klucov="+this.s__odtlacok_klucov+"&aplikacia_verzia="+this.s__aplikacia_verzia+"&casova_znamka="+sCasovaZnamka+"&fond1_pomer_alokacie_majetku_z_povinnych_prispevkov="+this.s__fond1_pomer_alokacie_majetku_z_povinnych_prispevkov+"&fond2_pomer_alokacie_majetku_z_povinnych_prispevkov="+this.s__fond2_pomer_alokacie_majetku_z_povinnych_prispevkov+"&fond3_pomer_alokacie_majetku_z_povinnych_prispevkov="+this.s__fond3_pomer_alokacie_majetku_z_povinnych_prispevkov+"&fond4_pomer_alokacie_majetku_z_povinnych_prispevkov="+this.s__fond4_pomer_alokacie_majetku_z_povinnych_prispevkov+"&fond1_pomer_alokacie_povinnych_prispevkov="+this.s__fond1_pomer_alokacie_povinnych_prispevkov+"&fond2_pomer_alokacie_povinnych_prispevkov="+this.s__fond2_pomer_alokacie_povinnych_prispevkov+"&fond3_pomer_alokacie_povinnych_prispevkov="+this.s__fond3_pomer_alokacie_povinnych_prispevkov+"&fond4_pomer_alokacie_povinnych_prispevkov="+this.s__fond4_pomer_alokacie_povinnych_prispevkov+"&zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_prispevkov="+this.s__zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_prispevkov+"&zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_majetku="+this.s__zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_majetku+"&zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov="+this.s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov+"&zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku="+this.s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku;
            }


            @Override
            protected void onPreExecute() {
                // Block touch input while the request is running
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                super.onPreExecute();
            }


            @Override
            protected JSONObject doInBackground(String... args) {
                // Runs off the main thread. URL and URI syntax errors are logged and produce null,
                // which onPostExecute treats like a lost connection.
                JSONParser jsonParser = new JSONParser();
                try {
                    return jsonParser.getJSONFromUrl(this.s__url, "POST", this.s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }


            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // The fragment may have been detached while the request ran. Every branch below
                // calls getActivity(), so without a host activity it returns early and leaves the
                // views as they are.
                if(getActivity() == null) return;
                // A null result, or a response whose serialized text contains "bez_pripojenia"
                // anywhere, goes to the connection branch at the bottom.
                if ( (jsonObject != null) && (!jsonObject.toString().contains("bez_pripojenia")) ) {
                    try {
                        // The reply must contain an object under this request's s__objekt_id
                        // holding a "data" array. If either is missing, a JSONException sends
                        // control to the catch block.
                        JSONArray jsonArray = jsonObject.getJSONObject(this.s__objekt_id).getJSONArray("data");

                        JSONObject dataJsonObject;

                        String s__status;

                        for (int i=0; i < jsonArray.length(); i++) {
                            dataJsonObject = jsonArray.getJSONObject(i);
                            s__status = dataJsonObject.getString("status");

                            // Each array entry is handled in order by its status string. "ok"
                            // finishes the activity, and the cleanup after the if statement still
                            // runs on the finishing window.
                            if (s__status.equals("ok")) {
                                getActivity().finish();
                            } else if (s__status.equals("oznamenie")) {
                                etFond1PomerAlokaciePrispevkov.setEnabled(true);
                                etFond1PomerAlokacieMajetku.setEnabled(true);
                                etFond2PomerAlokaciePrispevkov.setEnabled(true);
                                etFond2PomerAlokacieMajetku.setEnabled(true);
                                etFond3PomerAlokaciePrispevkov.setEnabled(true);
                                etFond3PomerAlokacieMajetku.setEnabled(true);
                                etFond4PomerAlokaciePrispevkov.setEnabled(true);
                                etFond4PomerAlokacieMajetku.setEnabled(true);
                                // A switch is re-enabled only when its section has a change, which
                                // matches how it was enabled before submission. A section without
                                // changes keeps its switch disabled.
                                if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                                    swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
                                }
                                if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                                    swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
                                }
                                bPokracovat.setEnabled(true);
                                alertDialogNotifier(dataJsonObject.getString("notifikacia_nadpis"), dataJsonObject.getString("notifikacia_popis") , dataJsonObject.getString("akcia_typ"), dataJsonObject.getString("akcia_popisok"), dataJsonObject.getString("akcia_uri"));
                            } else if (s__status.equals("deaktivacia")) {
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                getActivity().finish();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply unlocks the form in the same way as "oznamenie" and
                        // shows a fixed server notice without an action.
                        e.printStackTrace();
                        etFond1PomerAlokaciePrispevkov.setEnabled(true);
                        etFond1PomerAlokacieMajetku.setEnabled(true);
                        etFond2PomerAlokaciePrispevkov.setEnabled(true);
                        etFond2PomerAlokacieMajetku.setEnabled(true);
                        etFond3PomerAlokaciePrispevkov.setEnabled(true);
                        etFond3PomerAlokacieMajetku.setEnabled(true);
                        etFond4PomerAlokaciePrispevkov.setEnabled(true);
                        etFond4PomerAlokacieMajetku.setEnabled(true);
                        if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                            swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
                        }
                        if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                            swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
                        }
                        bPokracovat.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                } else {
                    // No usable response: it unlocks the form and shows a fixed connection
                    // message. The submitted values stay in the fields for a retry.
                    etFond1PomerAlokaciePrispevkov.setEnabled(true);
                    etFond1PomerAlokacieMajetku.setEnabled(true);
                    etFond2PomerAlokaciePrispevkov.setEnabled(true);
                    etFond2PomerAlokacieMajetku.setEnabled(true);
                    etFond3PomerAlokaciePrispevkov.setEnabled(true);
                    etFond3PomerAlokacieMajetku.setEnabled(true);
                    etFond4PomerAlokaciePrispevkov.setEnabled(true);
                    etFond4PomerAlokacieMajetku.setEnabled(true);
                    if ((zmenaPomeruAlokaciePrispevkov == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov.equals("1"))) {
                        swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.setEnabled(true);
                    }
                    if ((zmenaPomeruAlokacieMajetku == true) || (zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku.equals("1"))) {
                        swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.setEnabled(true);
                    }
                    bPokracovat.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                }
                // Runs on every path that reaches here: it hides the progress overlay and clears
                // the touch-blocking flag set in onPreExecute.
                llcNahravam.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }


            /**
             * Shows a dialog with the title, a message starting with a blank line, and an Ok
             * button. A non-empty action adds a neutral button labelled sPopisok that performs
             * that action with s__akcia_uri.
             */
            public void alertDialogNotifier(String sNadpis, String sSprava, String s__akcia, String sPopisok, String s__akcia_uri) {
                if (!s__akcia.isEmpty()) {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle(sNadpis).setMessage("\n" + sSprava).setNeutralButton(sPopisok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                            if (s__akcia.equals("market__web")) {
                                // "market__web" expects two URIs separated by a semicolon. It
                                // opens the first and falls back to the second when no activity
                                // handles the first. If the second also fails, the outer catch
                                // logs the error.
                                String[] a__akcia_uri = s__akcia_uri.split(";");
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a__akcia_uri[0].toString())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a__akcia_uri[1].toString())));
                                }
                            } else if (s__akcia.equals("web")) {
                                // The "web", "mailto" and "tel" actions open the URI as it is,
                                // prefix it with "mailto:" for ACTION_SENDTO, or prefix it with
                                // "tel:" for ACTION_DIAL. Any other action value makes the button
                                // only close the dialog.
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
                    }).setPositiveButton("Ok", null).show();
                } else {
                    // Empty action: the dialog has only the Ok button.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle(sNadpis).setMessage("\n" + sSprava).setPositiveButton("Ok", null).show();
                }
            }
        }
    }

    /**
     * Supplies the two wizard pages. It is an inner class, so getItem reads the activity's current
     * keys and timestamp when it builds each fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 2;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // The bundle is built for every position but attached only to page 1. Page 0 needs no
            // keys, because it reads only the shared static arrays and preferences.
            Bundle bundle = new Bundle();
            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundle.putString("sCasovaZnamka", sCasovaZnamka);

            Fragment fragment = null;

            // Positions other than 0 and 1 return null. getCount returns 2, so the pager asks only
            // for 0 and 1.
            switch (position) {
                case 0:
                    fragment = new KlucoveInformacieODochodkovychFondochFragment();
                    break;
                case 1:
                    fragment = new VolbaDochodkovychFondovPovinnePrispevkyFragment();
                    fragment.setArguments(bundle);
                    break;
            }

            return fragment;
        }
    }

    /**
     * Loads everything the fragments read before the pager is set up: the keys, the timestamp, the
     * change markers and the fund arrays. It then builds the toolbar and the pager, and resets the
     * session flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref__zakladna_obrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
        // The stored "autentifikovany" flag chooses between reading the keys from the local
        // database and using fixed literal keys.
        if (sharedPref__zakladna_obrazovka.getBoolean("autentifikovany", false)) {
            SQLiteDatabase db__msporitel = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
            Cursor cursor = db__msporitel.rawQuery("SELECT * FROM konto_sporitela", null);
            // Reads every row of konto_sporitela, and the last row's keys remain. If the table has
            // no rows, the field initial values stay in place.
            while (cursor.moveToNext()) {
                sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
            }
            db__msporitel.close();
        } else {
            // Without the flag, both keys get the same fixed literal, and the activity's key
            // fields hold no database values.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }
        SharedPreferences sharedPref__ziadost_o_zmenu_zmluvy = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", MODE_PRIVATE);
        // The timestamp comes from the preferences of the enclosing change-request flow, and it
        // can be null when that flow has not stored one.
        sCasovaZnamka = sharedPref__ziadost_o_zmenu_zmluvy.getString("casova_znamka", null);
        SharedPreferences sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky", MODE_PRIVATE);
        // The markers must exist. Both fragments and the dialog call equals on them, so a missing
        // key would give null and the first such call would throw.
        zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokaciePrispevkov = sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_prispevkov", null);
        zmenaVDochodkoveFondyPovinnePrispevkyPomerAlokacieMajetku = sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_majetku", null);
        // getString returns null for a missing key and split would then throw, so all three keys
        // must be present before this screen starts. Each value is split on ";" into at least four
        // entries for funds 1 to 4.
        sPopisyFondov = sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("mozne_hodnoty_pre_popisy_fondov", null).split(";");
        sNazvyFondov = sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("mozne_hodnoty_pre_nazvy_fondov", null).split(";");
        sKlucoveInformacieODochodkovychFondoch = sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky.getString("mozne_hodnoty_pre_klucove_informacie_o_dochodkovych_fondoch", null).split(";");


        setContentView(R.layout.ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky__activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.dochodkove_fondy_povinne_prispevky__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // The adapter uses the support fragment manager. The pager gets the adapter only after the
        // statics above are loaded, which the fragments' onCreateView relies on.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mCustomViewPager = findViewById(R.id.dochodkove_fondy_povinne_prispevky__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        mCustomViewPager.disableScroll(true);

        // Bound here so the page-1 fragment and its task can show and hide the overlay through the
        // static field.
        llcNahravam = findViewById(R.id.dochodkove_fondy_povinne_prispevky__activity__linearLayoutCompatNahravam);

        // A new activity instance starts with no session changes, even though these statics may
        // still hold values from an earlier instance.
        zmenaPomeruAlokaciePrispevkov = false;
        zmenaPomeruAlokacieMajetku = false;
    }


    /**
     * Checks the logout timer first, then refreshes the keys and runs the consolidation task,
     * unless a submission is running.
     */
    @Override
    public void onResume() {
        super.onResume();

        // When LogoutTimer.logout returns true, this screen and the two screens held in the static
        // aActivity fields are finished. The code below still runs during this call.
        if (LogoutTimer.logout(this)) {
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
            this.finish();
        }
        // While a submission is running, nothing is reloaded and no consolidation request is sent,
        // so the keys the running request used stay unchanged.
        if ((JSONParseVolbaDochodkovychFondovPovinnePrispevkyAsyncFetch != null) && (JSONParseVolbaDochodkovychFondovPovinnePrispevkyAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)) {
        } else {
            SharedPreferences sharedPref__zakladna_obrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
            if (sharedPref__zakladna_obrazovka.getBoolean("autentifikovany", false)) {
                SQLiteDatabase db__msporitel = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                Cursor cursor = db__msporitel.rawQuery("SELECT * FROM konto_sporitela", null);
                // Reloads the keys from the database, which picks up an encryption key stored by
                // an earlier "zmena" reply. The last row wins, as in onCreate.
                while (cursor.moveToNext()) {
                    sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
                }
                db__msporitel.close();
                // The consolidation task reads sSifrovaciKluc in its field initializer, so it must
                // be created after the reload above to hash the freshly stored key.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
        }
    }


    /**
     * Stores a timestamp through LogoutTimer.setTimestamp. The LogoutTimer.logout check in
     * onResume then receives this activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogoutTimer.setTimestamp();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The toolbar's home arrow goes through the same path as the back key. Returning true marks
     * every menu item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    /**
     * Leaving the screen. Back is ignored while a submission is running; otherwise the user is
     * asked to confirm whenever the current page holds input that would be lost.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPref__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_povinne_prispevky", MODE_PRIVATE);
        // The empty then-branch swallows the back press, so the user cannot leave while the form
        // is locked and the overlay is shown.
        if ((JSONParseVolbaDochodkovychFondovPovinnePrispevkyAsyncFetch != null) && (JSONParseVolbaDochodkovychFondovPovinnePrispevkyAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)) {
        } else {
            // On page 0 only the confirmation switch counts: unchecked, the screen closes at once;
            // checked, a yes/no dialog appears and "Áno" finishes the activity.
            if (mCustomViewPager.getCurrentItem() == 0) {
                if (!swKIDFPotvrdenieOOboznameniSa.isChecked()) {
                    finish();
                } else {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle("Zrušiť zadané údaje a operácie?").setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.").setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Nie", null).show();
                }
            } else if (mCustomViewPager.getCurrentItem() == 1) {
                // On page 1, a checked switch or a change made in this session triggers the
                // confirmation. Stored "1" markers alone let the screen close without asking.
                if ((swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.isChecked()) || (swZmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.isChecked()) || (zmenaPomeruAlokaciePrispevkov) || (zmenaPomeruAlokacieMajetku)) {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle("Zrušiť zadané údaje a operácie?").setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.").setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Nie", null).show();
                } else {
                    finish();
                }
            }
        }
    }


    /**
     * Activity-level snackbar used for replies to the consolidation task. It has the same styling
     * as the fragments' version, plus an optional action button.
     */
    public void snackBarNotifier(String sprava, String z__akcia__action, String z__akcia__akcia_popisok, String z__akcia__akcia_uri) {
        Snackbar mSnackbar = Snackbar.make(mCustomViewPager, sprava, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams mSnackbarMargins = (ViewGroup.MarginLayoutParams)mSnackbar.getView().getLayoutParams();
        mSnackbarMargins.setMargins(24, 24, 24, 24);
        View mView = mSnackbar.getView();
        mView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        mView.setLayoutParams(mSnackbarMargins);
        mView.setZ(200);
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setMaxLines(20);
        // An action is added only when the action type is non-empty. Its label and URI go to a
        // SnackBarNotifierActionListener.
        if (!z__akcia__action.isEmpty()) {
            mSnackbar.setAction(z__akcia__akcia_popisok, new SnackBarNotifierActionListener(z__akcia__action, z__akcia__akcia_uri));
        }
        mSnackbar.setDuration(4000).show();
    }


    /**
     * Click handler for snackbar actions. It keeps the action type and URI from the server reply
     * and opens them in the same way as the submission task's dialog button.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        private String s__action;
        private String s__uri;


        public SnackBarNotifierActionListener(String s__action, String s__uri) {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }


        @Override
        public void onClick(View v) {
            try{
            // "market__web" splits the URI on ";", tries the first part and falls back to the
            // second when no activity handles it. A second failure is caught by the outer catch
            // and only logged.
            if (s__action.equals("market__web")) {
                String[] a__uri = s__uri.split(";");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a__uri[0].toString())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a__uri[1].toString())));
                }
            } else if (s__action.equals("web")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
            } else if (s__action.equals("mailto")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
            } else if (s__action.equals("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Consolidation request sent from onResume. Its reply can update the stored name, replace the
     * encryption key, show a notice addressed to this module or close the related screens.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * The field initializer runs at construction, so the digest uses the value of
         * sSifrovaciKluc at that moment. onResume reloads that value just before creating the
         * task.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(this.s__plavajuci_kluc+sSifrovaciKluc);
        private String s__url;
        private String s__params;

        public JSONParseKonsolidaciaUdajovAplikacie() {
            this.s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
            // Sends only the request id, the application key, the one-off key and its digest. None
            // of the wizard's values are part of this request.
            this.s__params = "objekt_id="+this.s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+this.s__plavajuci_kluc+"&odtlacok_klucov="+this.s__odtlacok_klucov;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            try {
                return jsonParser.getJSONFromUrl(this.s__url, "POST", this.s__params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // A missing or unreachable response is ignored here without any message, unlike the
            // submission task, which shows a dialog.
            if ( (jsonObject != null) && (!jsonObject.toString().contains("bez_pripojenia")) ) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONObject(this.s__objekt_id).getJSONArray("data");

                    JSONObject dataJsonObject;

                    String s__status;

                    for (int i=0; i < jsonArray.length(); i++) {
                        dataJsonObject = jsonArray.getJSONObject(i);
                        s__status = dataJsonObject.getString("status");

                        // "ok" writes the returned name into meno_sporitela. The UPDATE has no
                        // WHERE clause, so every row of konto_sporitela receives it.
                        if (s__status.equals("ok")) {
                            SQLiteDatabase db__msporitel = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                            db__msporitel.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{dataJsonObject.getString("meno_sporitela")});
                            db__msporitel.close();
                        } else if (s__status.equals("oznamenie")) {
                            // The notice is shown only when the semicolon-separated
                            // "notifikacia_pre_modul" list contains
                            // "dochodkove_fondy_povinne_prispevky". For example, a list made of
                            // that entry and another module's name shows it; a list without it
                            // shows nothing.
                            if (Arrays.asList(dataJsonObject.getString("notifikacia_pre_modul").split(";")).contains("dochodkove_fondy_povinne_prispevky")) {
                                snackBarNotifier(dataJsonObject.getString("notifikacia_popis"), dataJsonObject.getString("akcia_typ"), dataJsonObject.getString("akcia_popisok"), dataJsonObject.getString("akcia_uri"));
                            }
                        } else if (s__status.equals("zmena")) {
                            // "zmena" stores the new encryption key and name in every row, then
                            // updates the field, so a submission started afterwards hashes with
                            // the new key without waiting for the next onResume.
                            SQLiteDatabase db__msporitel = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                            db__msporitel.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{dataJsonObject.getString("sifrovaci_kluc"), dataJsonObject.getString("meno_sporitela")});
                            db__msporitel.close();
                            sSifrovaciKluc = dataJsonObject.getString("sifrovaci_kluc");
                            snackBarNotifier(dataJsonObject.getString("notifikacia_popis"), "", "", "");
                        } else if (s__status.equals("deaktivacia")) {
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. Entries processed before the error, such
                    // as a key change, have already been applied.
                    e.printStackTrace();
                }
            }
        }
    }
}
