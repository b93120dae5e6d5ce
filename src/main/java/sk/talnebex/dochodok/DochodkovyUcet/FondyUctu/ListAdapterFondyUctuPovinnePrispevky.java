/*
 * Lists fund rows, with row 0 acting as a header and each later row as a card that expands and
 * collapses on a tap. getView takes a recycled row or inflates a new one, keeps the row's views in
 * a ViewHolder tag, and fills them from the item with currency and percent suffixes. It then shows
 * or hides the extra-details block according to the item's "0"/"1" flag. A tap flips that flag in
 * the item and updates the block right away, so each row's expanded state survives recycling and
 * is read back on the next bind.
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

public class ListAdapterFondyUctuPovinnePrispevky extends ArrayAdapter<ItemsFondyUctuPovinnePrispevky>
{

    private final Activity context;
    /**
     * Same list instance given to ArrayAdapter; it also stores each row's expand flag, which must
     * survive while views are recycled.
     */
    private final ArrayList<ItemsFondyUctuPovinnePrispevky> items;

    /**
     * Caches one row's header, card and text views; viac_udajov is the block that a card tap shows
     * or hides.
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

    public ListAdapterFondyUctuPovinnePrispevky(Activity context, ArrayList<ItemsFondyUctuPovinnePrispevky> items)
    {

        super(context, R.layout.dochodkovy_ucet__fondy_uctu_povinne_prispevky__list, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {

        ViewHolder viewHolder;

        // Inflation and the ten findViewById calls happen only when the list supplies no view to
        // reuse.
        if(view == null)
        {

            LayoutInflater layoutInflater = context.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.dochodkovy_ucet__fondy_uctu_povinne_prispevky__list, null);

            viewHolder = new ViewHolder();

            viewHolder.hlavicka = view.findViewById(R.id.fondy_uctu_povinne_prispevky__hlavicka);
            viewHolder.karta = view.findViewById(R.id.fondy_uctu_povinne_prispevky__karta);
            viewHolder.popis_dochodkoveho_fondu = view.findViewById(R.id.fondy_uctu_povinne_prispevky__popis_dochodkoveho_fondu);
            viewHolder.nazov_dochodkoveho_fondu = view.findViewById(R.id.fondy_uctu_povinne_prispevky__nazov_dochodkoveho_fondu);
            viewHolder.hodnota_majetku_a_mena = view.findViewById(R.id.fondy_uctu_povinne_prispevky__hodnota_majetku_a_mena);
            viewHolder.viac_udajov = view.findViewById(R.id.fondy_uctu_povinne_prispevky__viac_udajov);
            viewHolder.pomer_prispevkov_a_meritko = view.findViewById(R.id.fondy_uctu_povinne_prispevky__pomer_prispevkov_a_meritko);
            viewHolder.pomer_majetku_a_meritko = view.findViewById(R.id.fondy_uctu_povinne_prispevky__pomer_majetku_a_meritko);
            viewHolder.pocet_dochodkovych_jednotiek = view.findViewById(R.id.fondy_uctu_povinne_prispevky__pocet_dochodkovych_jednotiek);
            viewHolder.hodnota_dochodkovej_jednotky_a_mena = view.findViewById(R.id.fondy_uctu_povinne_prispevky__hodnota_dochodkovej_jednotky_a_mena);

            view.setTag(viewHolder);

        }
        else
            viewHolder = (ViewHolder) view.getTag();

        // Position 0 displays just the header with its card gone, and every other position shows
        // just the card. Both views are set in both branches because a recycled row may come from
        // either kind.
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

        // Row 0's data is bound too, but it lands in the hidden card.
        viewHolder.popis_dochodkoveho_fondu.setText(this.items.get(position).popis_dochodkoveho_fondu);
        viewHolder.nazov_dochodkoveho_fondu.setText(this.items.get(position).nazov_dochodkoveho_fondu);
        // Value and currency are joined by a space, e.g. hodnota_majetku "980,00" with mena "EUR"
        // gives "980,00 EUR"; the ratio lines get " %", so "60" shows as "60 %".
        viewHolder.hodnota_majetku_a_mena.setText(this.items.get(position).hodnota_majetku + " " + this.items.get(position).mena);
        viewHolder.pomer_prispevkov_a_meritko.setText(this.items.get(position).pomer_prispevkov + " %");
        viewHolder.pomer_majetku_a_meritko.setText(this.items.get(position).pomer_majetku + " %");
        viewHolder.pocet_dochodkovych_jednotiek.setText(this.items.get(position).pocet_dochodkovych_jednotiek);
        viewHolder.hodnota_dochodkovej_jednotky_a_mena.setText(this.items.get(position).hodnota_dochodkovej_jednotky + " " + this.items.get(position).mena);

        // The block is hidden only for exactly "0" and shown for anything else; equals on the flag
        // requires it to be non-null.
        if(this.items.get(position).viac_udajov_menej_udajov_prepinac.equals("0"))
            viewHolder.viac_udajov.setVisibility(View.GONE);
        else
            viewHolder.viac_udajov.setVisibility(View.VISIBLE);

        // Final holder reference captured by the click listener below.
        final ViewHolder viewHolderFinal = viewHolder;

        // Set again on every bind, replacing any earlier listener on a recycled card, so a tap
        // always targets the item at this position; row 0's listener sits on a card that is gone.
        viewHolder.karta.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Exactly "1" collapses; every other value turns into "1" and expands, so an
                // expanded row holding e.g. "2" shows no change on its first tap.
                if(items.get(position).viac_udajov_menej_udajov_prepinac.equals("1"))
                {

                    // The item's flag is updated together with the view, so the flag check during
                    // binding restores the same state when this row is shown again.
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
