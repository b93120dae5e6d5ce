/*
 * Fills each ListView row with one turnover from the supplied list, showing a header in place of
 * the card at position 0. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * sets visibility, writes the texts, then rebinds the card's click listener. A tap stores that
 * row's actran_id in shared preferences and then starts ActivityDetailObratu, so the id travels
 * through preferences rather than through the Intent.
 */
package sk.talnebex.dochodok.ObratyUctu.ZoznamObratov;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import sk.talnebex.dochodok.ObratyUctu.DetailObratu.ActivityDetailObratu;
import sk.talnebex.dochodok.R;

public class ListAdapterZoznamObratov extends ArrayAdapter<ItemsZoznamObratov>
{
    /**
     * Kept for its layout inflater; the click handler uses getContext() instead.
     */
    private final Activity context;
    /**
     * The same list handed to the base adapter; getView indexes it by position, so each position
     * must be below its size.
     */
    private final ArrayList<ItemsZoznamObratov> items;
    public ListAdapterZoznamObratov(Activity context, ArrayList<ItemsZoznamObratov> items)
    {
        super(context, R.layout.obraty_uctu__zoznam_obratov__list, items);
        this.context = context;
        this.items = items;
    }

    //region Jednotlive polozky (riadky) listu
        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            //region viewHolder pre skrolovanie zoznamu
                ViewHolder viewHolder;
                if (view == null) {
                    LayoutInflater inflater = context.getLayoutInflater();
                    // Inflated without a parent, so the root's layout parameters from the XML are
                    // not applied here; the list view assigns its own.
                    view = inflater.inflate(R.layout.obraty_uctu__zoznam_obratov__list, null);

                    viewHolder = new ViewHolder();
                    viewHolder.hlavicka = view.findViewById(R.id.zoznam_obratov__hlavicka);
                    viewHolder.karta = view.findViewById(R.id.zoznam_obratov__karta);
                    viewHolder.datum_pripisania = view.findViewById(R.id.zoznam_obratov__datum_pripisania);
                    viewHolder.ciastka_a_mena = view.findViewById(R.id.zoznam_obratov__ciastka_a_mena);
                    viewHolder.popis_dochodkoveho_fondu = view.findViewById(R.id.zoznam_obratov__popis_dochodkoveho_fondu);
                    viewHolder.nazov_dochodkoveho_fondu = view.findViewById(R.id.zoznam_obratov__nazov_dochodkoveho_fondu);
                    viewHolder.typ_transakcie_a_obdobie_odvodu_do_socialnej_poistovne = view.findViewById(R.id.zoznam_obratov__typ_transakcie_a_obdobie_odvodu_do_socialnej_poistovne);

                    // Caching the looked-up views in the tag lets recycled rows skip findViewById;
                    // the else branch relies on every recycled view having been built here with
                    // this tag.
                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (ViewHolder) view.getTag();
                }
            //endregion

            //region Hlavicka podla toho či ide o prvý alebo ostatné položky v liste
                if (position == 0)
                {
                    // Both branches set both views, because a recycled row keeps the visibility
                    // left by whichever row it showed before.
                    viewHolder.hlavicka.setVisibility(View.VISIBLE);
                    viewHolder.karta.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.hlavicka.setVisibility(View.GONE);
                    viewHolder.karta.setVisibility(View.VISIBLE);
                }
            //endregion

            //region Zobrazenie obratov
            viewHolder.datum_pripisania.setText(items.get(position).datum_pripisania);
            // Amount and currency are joined with one space, e.g. "12.50" and "EUR" give "12.50
            // EUR"; a null field prints as "null".
            viewHolder.ciastka_a_mena.setText(items.get(position).ciastka + " " + items.get(position).mena);
            viewHolder.popis_dochodkoveho_fondu.setText(items.get(position).popis_dochodkoveho_fondu);
            viewHolder.nazov_dochodkoveho_fondu.setText(items.get(position).nazov_dochodkoveho_fondu);
            // Transaction type and contribution period are joined the same way into one text view.
            viewHolder.typ_transakcie_a_obdobie_odvodu_do_socialnej_poistovne.setText(items.get(position).typ_transakcie + " " + items.get(position).obdobie_odvodu_do_socialnej_poistovne);
            //endregion

            //region onClickListener pre kartu obratu
            viewHolder.karta.setOnClickListener(new View.OnClickListener() {
                // A fresh listener is set on every bind, so a recycled card opens the item at its
                // current position, captured through the final parameter.
                @Override
                public void onClick(View view) {

                    // Uloz cislo obratu do pamati
                    SharedPreferences sPrefs = getContext().getSharedPreferences("msporitel__obraty_uctu__detail_obratu", 0);
                    SharedPreferences.Editor sPrefsEditor = sPrefs.edit();
                    // Written to a private (mode 0) preferences file under a fixed key; the Intent
                    // below carries no extras, so the id is passed only through this entry.
                    sPrefsEditor.putString("obrat_uctu_id", items.get(position).actran_id);
                    // commit writes synchronously before returning, so the id is saved before the
                    // next screen is started.
                    sPrefsEditor.commit();

                    // Otvor obrazovku s detailami obratu
                    Intent iDetailFormsView = new Intent(view.getContext(), ActivityDetailObratu.class);
                    view.getContext().startActivity(iDetailFormsView);
                }
            });
            //endregion

            return view;
        }
    //endregion

    //region Private classes
        static class ViewHolder {
           /**
            * Filled once per inflated row in getView and read on every later bind of that view.
            */
           public LinearLayoutCompat hlavicka;
           public MaterialCardView karta;
           public TextView nazov_dochodkoveho_fondu, popis_dochodkoveho_fondu, datum_pripisania, ciastka_a_mena, typ_transakcie_a_obdobie_odvodu_do_socialnej_poistovne;
        }
    //endregion
}
