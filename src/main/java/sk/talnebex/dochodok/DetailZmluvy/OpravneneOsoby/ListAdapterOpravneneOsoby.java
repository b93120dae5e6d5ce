/*
 * Renders ItemsOpravneneOsoby records as rows in which position 0 shows a header layout in place
 * of the person card. Each row's texts get the initials, the name and surname joined by a space,
 * and the share followed by a percent sign. Rows are inflated once, their five views are cached in
 * a ViewHolder tag, and recycled rows reuse that holder.
 */
package sk.talnebex.dochodok.DetailZmluvy.OpravneneOsoby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import sk.talnebex.dochodok.R;

public class ListAdapterOpravneneOsoby extends ArrayAdapter<ItemsOpravneneOsoby> {

    private final Activity                    context;
    /**
     * getView reads this list at the row position, position 0 included.
     */
    private final ArrayList<ItemsOpravneneOsoby> items;


    public ListAdapterOpravneneOsoby(Activity context, ArrayList<ItemsOpravneneOsoby> items) {
        super(context, R.layout.detail_zmluvy__opravnene_osoby__list, items);
        this.context = context;
        this.items   = items;
    }


    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            // Looks up the header and the card as well as the three texts, since visibility is
            // switched on every bind.
            view = context.getLayoutInflater().inflate(R.layout.detail_zmluvy__opravnene_osoby__list, null);
            viewHolder = new ViewHolder();
            viewHolder.hlavicka           = view.findViewById(R.id.opravnene_osoby__hlavicka);
            viewHolder.karta              = view.findViewById(R.id.opravnene_osoby__karta);
            viewHolder.inicialky          = view.findViewById(R.id.opravnene_osoby__inicialky);
            viewHolder.meno_a_priezvisko  = view.findViewById(R.id.opravnene_osoby__meno_a_priezvisko);
            viewHolder.podiel_a_meritko   = view.findViewById(R.id.opravnene_osoby__podiel_a_meritko);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // schovaj / zobraz hlavicku
        if (position == 0) {
            // Position 0 shows the header and hides the card, whatever record sits at index 0.
            viewHolder.hlavicka .setVisibility(View.VISIBLE);
            viewHolder.karta    .setVisibility(View.GONE);
        } else {
            // Both branches set both visibilities because a recycled row may come from another
            // position; a row first used at position 0 would otherwise keep its header shown and
            // its card hidden elsewhere.
            viewHolder.hlavicka .setVisibility(View.GONE);
            viewHolder.karta    .setVisibility(View.VISIBLE);
        }

        viewHolder.inicialky        .setText(items.get(position).inicialky);
        // Name and surname are joined with one space, so meno "M" and priezvisko "P" give "M P".
        viewHolder.meno_a_priezvisko.setText(items.get(position).meno + " " + items.get(position).priezvisko);
        // The share gets a space and a percent sign added, so a podiel of "25" shows as "25 %".
        viewHolder.podiel_a_meritko .setText(items.get(position).podiel + " %");

        return view;
    }



    /**
     * Caches the header, the card and the three text views of one row for reuse.
     */
    static class ViewHolder {

        public LinearLayoutCompat hlavicka;
        public MaterialCardView   karta;
        public TextView           inicialky;
        public TextView           meno_a_priezvisko;
        public TextView           podiel_a_meritko;

    }

}
