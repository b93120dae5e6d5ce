/*
 * Shows each ItemsOsobneUdaje record as a detail_zmluvy__osobne_udaje__list row with five text
 * views. The first view joins the title before the name, the name, the surname and the title after
 * it into one line. The other four views show their fields as given. Rows are inflated once, their
 * views cached in a ViewHolder tag and reused for later positions.
 */
package sk.talnebex.dochodok.DetailZmluvy.OsobneUdaje;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import sk.talnebex.dochodok.R;

public class ListAdapterOsobneUdaje extends ArrayAdapter<ItemsOsobneUdaje> {

    private final Activity             context;
    private final ArrayList<ItemsOsobneUdaje> items;


    public ListAdapterOsobneUdaje(Activity context, ArrayList<ItemsOsobneUdaje> items) {
        super(context, R.layout.detail_zmluvy__osobne_udaje__list, items);
        this.context = context;
        this.items   = items;
    }


    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // No row to recycle, so the layout is inflated and the five lookups run once; the holder
        // tag lets later calls on this row skip them.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.detail_zmluvy__osobne_udaje__list, null);
            viewHolder = new ViewHolder();
            viewHolder.titul_a_meno_a_priezvisko_a_titul             = view.findViewById(R.id.osobne_udaje__titul_a_meno_a_priezvisko_a_titul);
            viewHolder.rodne_cislo                                   = view.findViewById(R.id.osobne_udaje__rodne_cislo);
            viewHolder.datum_narodenia                               = view.findViewById(R.id.osobne_udaje__datum_narodenia);
            viewHolder.aktualny_vek                                  = view.findViewById(R.id.osobne_udaje__aktualny_vek);
            viewHolder.cislo_socialneho_zabezpecenia                 = view.findViewById(R.id.osobne_udaje__cislo_socialneho_zabezpecenia);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The four parts are joined with single spaces and then trimmed, so empty titles leave no
        // outer space: titles "" and "" with meno "M" and priezvisko "P" give " M P ", which trim
        // turns into "M P". Trim removes only outer spaces, so an empty meno leaves two spaces
        // between a title and the surname.
        viewHolder.titul_a_meno_a_priezvisko_a_titul  .setText((items.get(position).titul_pred_menom + " " + items.get(position).meno + " " + items.get(position).priezvisko + " " + items.get(position).titul_za_menom).trim());
        // These four fields are copied as they are, with no formatting.
        viewHolder.rodne_cislo                        .setText(items.get(position).rodne_cislo);
        viewHolder.datum_narodenia                    .setText(items.get(position).datum_narodenia);
        viewHolder.aktualny_vek                       .setText(items.get(position).aktualny_vek);
        viewHolder.cislo_socialneho_zabezpecenia      .setText(items.get(position).cislo_socialneho_zabezpecenia);

        return view;
    }



    /**
     * Caches the five text views of one row; titul_a_meno_a_priezvisko_a_titul takes the joined
     * name line.
     */
    static class ViewHolder {

        public TextView titul_a_meno_a_priezvisko_a_titul;
        public TextView rodne_cislo;
        public TextView datum_narodenia;
        public TextView aktualny_vek;
        public TextView cislo_socialneho_zabezpecenia;

    }

}
