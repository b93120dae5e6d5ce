/*
 * Binds a list of ItemsKontaktyAAdresy records to list rows, one
 * detail_zmluvy__kontakty_a_adresy__list layout per record. getView either inflates a new row and
 * caches its ten text views in a ViewHolder stored as the row's tag, or gets that holder back from
 * the tag of a recycled row. It then copies the record's ten string fields into the text views of
 * the same name. The list given to the constructor is handed to ArrayAdapter and also kept in
 * items, which getView reads.
 */
package sk.talnebex.dochodok.DetailZmluvy.KontaktyAAdresy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import sk.talnebex.dochodok.R;

public class ListAdapterKontaktyAAdresy extends ArrayAdapter<ItemsKontaktyAAdresy> {

    private final Activity             context;
    /**
     * getView indexes this list by row position, so each position must be below its size or get
     * throws IndexOutOfBoundsException.
     */
    private final ArrayList<ItemsKontaktyAAdresy> items;


    /**
     * The layout id also goes to ArrayAdapter, but getView inflates the layout itself and never
     * calls the base class to build a row.
     */
    public ListAdapterKontaktyAAdresy(Activity context, ArrayList<ItemsKontaktyAAdresy> items) {
        super(context, R.layout.detail_zmluvy__kontakty_a_adresy__list, items);
        this.context = context;
        this.items   = items;
    }


    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so the layout is inflated and all ten
        // lookups by id run once here; setTag attaches the holder so later reuse of this row skips
        // findViewById.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.detail_zmluvy__kontakty_a_adresy__list, null);
            viewHolder                                      = new ViewHolder();
            viewHolder.email                                = view.findViewById(R.id.kontakty__email);
            viewHolder.telefon                              = view.findViewById(R.id.kontakty__telefon);
            viewHolder.ulica_a_cislo_trvaleho_pobytu        = view.findViewById(R.id.adresa_trvaleho_pobytu__ulica_a_cislo);
            viewHolder.obec_trvaleho_pobytu                 = view.findViewById(R.id.adresa_trvaleho_pobytu__obec);
            viewHolder.psc_trvaleho_pobytu                  = view.findViewById(R.id.adresa_trvaleho_pobytu__psc);
            viewHolder.stat_trvaleho_pobytu                 = view.findViewById(R.id.adresa_trvaleho_pobytu__stat);
            viewHolder.ulica_a_cislo_korespondencnej_adresy = view.findViewById(R.id.korespondencna_adresa__ulica_a_cislo);
            viewHolder.obec_korespondencnej_adresy          = view.findViewById(R.id.korespondencna_adresa__obec);
            viewHolder.psc_korespondencnej_adresy           = view.findViewById(R.id.korespondencna_adresa__psc);
            viewHolder.stat_korespondencnej_adresy          = view.findViewById(R.id.korespondencna_adresa__stat);
            view.setTag(viewHolder);
        } else {
            // A recycled row got its tag when this method first inflated it, so the cast holds as
            // long as the list only hands back rows made by this adapter.
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every text view is set on every call, reused rows included, so no text from the record a
        // recycled row showed before stays on screen.
        viewHolder.email                                .setText(items.get(position).email);
        viewHolder.telefon                              .setText(items.get(position).telefon);
        viewHolder.ulica_a_cislo_trvaleho_pobytu        .setText(items.get(position).ulica_a_cislo_trvaleho_pobytu);
        viewHolder.obec_trvaleho_pobytu                 .setText(items.get(position).obec_trvaleho_pobytu);
        viewHolder.psc_trvaleho_pobytu                  .setText(items.get(position).psc_trvaleho_pobytu);
        viewHolder.stat_trvaleho_pobytu                 .setText(items.get(position).stat_trvaleho_pobytu);
        viewHolder.ulica_a_cislo_korespondencnej_adresy .setText(items.get(position).ulica_a_cislo_korespondencnej_adresy);
        viewHolder.obec_korespondencnej_adresy          .setText(items.get(position).obec_korespondencnej_adresy);
        viewHolder.psc_korespondencnej_adresy           .setText(items.get(position).psc_korespondencnej_adresy);
        viewHolder.stat_korespondencnej_adresy          .setText(items.get(position).stat_korespondencnej_adresy);

        return view;
    }



    /**
     * Caches the ten text views of one row, one per field of ItemsKontaktyAAdresy, so a recycled
     * row is refilled without searching its layout again.
     */
    static class ViewHolder {

        public TextView email;
        public TextView telefon;
        public TextView ulica_a_cislo_trvaleho_pobytu;
        public TextView obec_trvaleho_pobytu;
        public TextView psc_trvaleho_pobytu;
        public TextView stat_trvaleho_pobytu;
        public TextView ulica_a_cislo_korespondencnej_adresy;
        public TextView obec_korespondencnej_adresy;
        public TextView psc_korespondencnej_adresy;
        public TextView stat_korespondencnej_adresy;

    }

}
