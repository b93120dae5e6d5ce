/*
 * Turns each ItemsDetailObratu record into one list row built from a single layout. A row view
 * handed back for reuse keeps the child-view lookups made when it was first inflated, via a holder
 * stored in its tag. Each row shows the amount and the unit value, each followed by the same
 * currency. The social-insurance period block is hidden whenever that text is empty.
 */
package sk.talnebex.dochodok.ObratyUctu.DetailObratu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

import sk.talnebex.dochodok.R;

public class ListAdapterDetailObratu extends ArrayAdapter<ItemsDetailObratu> {
    private final Activity context;
    private final ArrayList<ItemsDetailObratu> items;
    /**
     * Holds the child views found once per inflated row; it is attached as the row's tag and read
     * back on every bind.
     */
    static class ViewHolder {
        public TextView datum_pripisania;
        public TextView ciastka_a_mena;
        public TextView druh_fondu;
        public TextView typ_transakcie;
        public LinearLayoutCompat obdobie_odvodu_do_socialnej_poistovne_kontajner;
        public TextView obdobie_odvodu_do_socialnej_poistovne;
        public TextView pocet_dj;
        public TextView datum_kurzu;
        public TextView hodnota_dj_a_mena;
    }

    public ListAdapterDetailObratu(Activity context, ArrayList<ItemsDetailObratu> items) {
        super(context, R.layout.obraty_uctu__detail_obratu__list, items);
        this.context = context;
        this.items = items;
    }
    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        // A null view means no row is being reused, so only then is the layout inflated and a
        // holder built; a reused row must already carry its ViewHolder tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.obraty_uctu__detail_obratu__list, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.datum_pripisania = rowView.findViewById(R.id.detail_obratu__datum_pripisania);
            viewHolder.ciastka_a_mena = rowView.findViewById(R.id.detail_obratu__ciastka_a_mena);
            viewHolder.druh_fondu = rowView.findViewById(R.id.detail_obratu__druh_fondu);
            viewHolder.typ_transakcie = rowView.findViewById(R.id.detail_obratu__typ_transakcie);
            viewHolder.obdobie_odvodu_do_socialnej_poistovne_kontajner = rowView.findViewById(R.id.detail_obratu__obdobie_odvodu_do_socialnej_poistovne_kontajner);
            viewHolder.obdobie_odvodu_do_socialnej_poistovne = rowView.findViewById(R.id.detail_obratu__obdobie_odvodu_do_socialnej_poistovne);
            viewHolder.pocet_dj = rowView.findViewById(R.id.detail_obratu__pocet_dj);
            viewHolder.datum_kurzu = rowView.findViewById(R.id.detail_obratu__datum_kurzu);
            viewHolder.hodnota_dj_a_mena = rowView.findViewById(R.id.detail_obratu__hodnota_dj_a_mena);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.datum_pripisania.setText(items.get(position).datum_pripisania);
        // For example, ciastka "12.50" and mena "EUR" show as "12.50 EUR".
        holder.ciastka_a_mena.setText(items.get(position).ciastka + " " + items.get(position).mena);
        holder.druh_fondu.setText(items.get(position).druh_fondu);
        holder.typ_transakcie.setText(items.get(position).typ_transakcie);

        // Visibility is set in both branches because a reused row may still be hidden from an
        // earlier item; a null period here would throw rather than hide.
        if (items.get(position).obdobie_odvodu_do_socialnej_poistovne.isEmpty()) {
            holder.obdobie_odvodu_do_socialnej_poistovne_kontajner.setVisibility(View.GONE);
        } else {
            holder.obdobie_odvodu_do_socialnej_poistovne_kontajner.setVisibility(View.VISIBLE);
            holder.obdobie_odvodu_do_socialnej_poistovne.setText(items.get(position).obdobie_odvodu_do_socialnej_poistovne);
        }

        holder.pocet_dj.setText(items.get(position).pocet_dj);
        holder.datum_kurzu.setText(items.get(position).datum_kurzu);
        // The unit value reuses the row's single mena field, so both amounts always show the same
        // currency.
        holder.hodnota_dj_a_mena.setText(items.get(position).hodnota_dj + " " + items.get(position).mena);

        return rowView;
    }
}
