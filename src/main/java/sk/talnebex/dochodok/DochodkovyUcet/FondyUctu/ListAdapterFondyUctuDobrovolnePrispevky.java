/*
 * Shows fund rows as a list in which row 0 is a header and each later row is a tappable card.
 * getView reuses or inflates a row, caches its views in a ViewHolder tag, binds the item's strings
 * with currency and percent suffixes, and shows or hides the extra-details block from the item's
 * "0"/"1" flag. Tapping a card flips that flag in the item itself and updates the block at once.
 * Because of this, the expanded or collapsed state outlives view recycling and comes back the next
 * time the row is bound.
 */
package sk.talnebex.dochodok.DochodkovyUcet.FondyUctu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import sk.talnebex.dochodok.R;

public class ListAdapterFondyUctuDobrovolnePrispevky extends ArrayAdapter<ItemsFondyUctuDobrovolnePrispevky>
{

    private final Activity context;
    /**
     * The same list handed to ArrayAdapter; besides the display strings, it keeps each row's
     * expand flag between binds.
     */
    private final ArrayList<ItemsFondyUctuDobrovolnePrispevky> items;

    /**
     * Holds the header, the card and the text views of one row; viac_udajov is the block that a
     * tap on the card shows or hides.
     */
    static class ViewHolder {

        public LinearLayoutCompat hlavicka;
        public MaterialCardView karta;
        public TextView popis_dochodkoveho_fondu;
        public TextView nazov_dochodkoveho_fondu;
        public TextView hodnota_majetku_a_mena;
        public LinearLayoutCompat viac_udajov;
        public TextView pomer_prispevkov_a_meritko;
        public TextView pomer_majetku_a_meritko;
        public TextView pocet_dochodkovych_jednotiek;
        public TextView hodnota_dochodkovej_jednotky_a_mena;

    }

    public ListAdapterFondyUctuDobrovolnePrispevky(Activity context, ArrayList<ItemsFondyUctuDobrovolnePrispevky> items)
    {

        super(context, R.layout.dochodkovy_ucet__fondy_uctu_dobrovolne_prispevky__list, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {

        ViewHolder viewHolder;

        // Only a row with no recycled view pays for inflation and the ten findViewById lookups.
        if(view == null)
        {

            LayoutInflater layoutInflater = context.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.dochodkovy_ucet__fondy_uctu_dobrovolne_prispevky__list, null);

            viewHolder = new ViewHolder();

            viewHolder.hlavicka = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__hlavicka);
            viewHolder.karta = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__karta);
            viewHolder.popis_dochodkoveho_fondu = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__popis_dochodkoveho_fondu);
            viewHolder.nazov_dochodkoveho_fondu = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__nazov_dochodkoveho_fondu);
            viewHolder.hodnota_majetku_a_mena = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__hodnota_majetku_a_mena);
            viewHolder.viac_udajov = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__viac_udajov);
            viewHolder.pomer_prispevkov_a_meritko = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__pomer_prispevkov_a_meritko);
            viewHolder.pomer_majetku_a_meritko = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__pomer_majetku_a_meritko);
            viewHolder.pocet_dochodkovych_jednotiek = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__pocet_dochodkovych_jednotiek);
            viewHolder.hodnota_dochodkovej_jednotky_a_mena = view.findViewById(R.id.fondy_uctu_dobrovolne_prispevky__hodnota_dochodkovej_jednotky_a_mena);

            view.setTag(viewHolder);

        }
        else
            viewHolder = (ViewHolder) view.getTag();

        // Row 0 shows only the header and hides the card; every other row does the reverse. Both
        // branches set both views because a recycled row may have been either kind before.
        if(position == 0)
        {

            viewHolder.hlavicka.setVisibility(View.VISIBLE);
            viewHolder.karta.setVisibility(View.GONE);

        }
        else
        {

            viewHolder.hlavicka.setVisibility(View.GONE);
            viewHolder.karta.setVisibility(View.VISIBLE);

        }

        // Item 0's values are still bound, but into the card that is hidden for that row.
        viewHolder.popis_dochodkoveho_fondu.setText(this.items.get(position).popis_dochodkoveho_fondu);
        viewHolder.nazov_dochodkoveho_fondu.setText(this.items.get(position).nazov_dochodkoveho_fondu);
        // Amount and currency are joined with a space, e.g. hodnota_majetku "1250,30" and mena
        // "EUR" give "1250,30 EUR"; the two ratio lines append " %", so "40" becomes "40 %".
        viewHolder.hodnota_majetku_a_mena.setText(this.items.get(position).hodnota_majetku + " " + this.items.get(position).mena);
        viewHolder.pomer_prispevkov_a_meritko.setText(this.items.get(position).pomer_prispevkov + " %");
        viewHolder.pomer_majetku_a_meritko.setText(this.items.get(position).pomer_majetku + " %");
        viewHolder.pocet_dochodkovych_jednotiek.setText(this.items.get(position).pocet_dochodkovych_jednotiek);
        viewHolder.hodnota_dochodkovej_jednotky_a_mena.setText(this.items.get(position).hodnota_dochodkovej_jednotky + " " + this.items.get(position).mena);

        // Any flag other than "0" shows the block; the flag must be non-null because equals is
        // called on it.
        if(this.items.get(position).viac_udajov_menej_udajov_prepinac.equals("0"))
            viewHolder.viac_udajov.setVisibility(View.GONE);
        else
            viewHolder.viac_udajov.setVisibility(View.VISIBLE);

        // Final copy of the holder for the click listener to use.
        final ViewHolder viewHolderFinal = viewHolder;

        // A new listener is set on each bind and replaces the one a recycled card held, so a tap
        // acts on the item at this position. For row 0 it sits on a hidden card.
        viewHolder.karta.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Only "1" collapses; any other value becomes "1" and expands, so a flag such as
                // "2" that is already shown expanded needs one tap just to become "1".
                if(items.get(position).viac_udajov_menej_udajov_prepinac.equals("1"))
                {

                    // Writing to the item and not only to the view lets the flag check during
                    // binding restore this state after the row is recycled.
                    items.get(position).viac_udajov_menej_udajov_prepinac = "0";
                    viewHolderFinal.viac_udajov.setVisibility(View.GONE);

                }
                else
                {

                    items.get(position).viac_udajov_menej_udajov_prepinac = "1";
                    viewHolderFinal.viac_udajov.setVisibility(View.VISIBLE);

                }

            }

        });

        return(view);

    }

}
