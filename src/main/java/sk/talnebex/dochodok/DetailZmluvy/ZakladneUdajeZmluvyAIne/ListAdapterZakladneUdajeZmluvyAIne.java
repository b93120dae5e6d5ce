/*
 * Binds a list of ItemsZakladneUdajeZmluvyAIne to rows of one layout, one row per item. getView
 * inflates a row only when the list hands it no recycled view, caches the row's seven TextViews in
 * a ViewHolder kept as the row's tag, and then copies the item's seven strings into those
 * TextViews on every call.
 */
package sk.talnebex.dochodok.DetailZmluvy.ZakladneUdajeZmluvyAIne;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sk.talnebex.dochodok.R;

public class ListAdapterZakladneUdajeZmluvyAIne extends ArrayAdapter<ItemsZakladneUdajeZmluvyAIne>
{

    private final Activity context;
    /**
     * getView reads rows by position from this same list that was handed to ArrayAdapter, so the
     * item count and the shown data come from one list.
     */
    private final ArrayList<ItemsZakladneUdajeZmluvyAIne> items;

    /**
     * Caches one row's TextViews so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {

        public TextView typ_zmluvy;
        public TextView cislo_zmluvy;
        public TextView datum_dojednania_zmluvy;
        public TextView datum_ucinnosti_zmluvy;
        public TextView stav_zmluvy;
        public TextView znizenie_pomeru_majetku_garantovany_fond;
        public TextView sposob_dorucovania_vypisu;

    }

    public ListAdapterZakladneUdajeZmluvyAIne(Activity context, ArrayList<ItemsZakladneUdajeZmluvyAIne> items)
    {

        super(context, R.layout.detail_zmluvy__zakladne_udaje_zmluvy_a_ine__list, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {

        ViewHolder viewHolder;

        // A null view means no row is available for reuse, so a new row is inflated and its holder
        // is built once.
        if(view == null)
        {

            LayoutInflater layoutInflater = context.getLayoutInflater();
            // Inflated without a parent, so the returned view is the layout root itself, which the
            // list then attaches as the row.
            view = layoutInflater.inflate(R.layout.detail_zmluvy__zakladne_udaje_zmluvy_a_ine__list, null);

            viewHolder = new ViewHolder();

            viewHolder.typ_zmluvy = view.findViewById(R.id.zakladne_udaje_zmluvy__typ_zmluvy);
            viewHolder.cislo_zmluvy = view.findViewById(R.id.zakladne_udaje_zmluvy__cislo_zmluvy);
            viewHolder.datum_dojednania_zmluvy = view.findViewById(R.id.zakladne_udaje_zmluvy__datum_dojednania_zmluvy);
            viewHolder.datum_ucinnosti_zmluvy = view.findViewById(R.id.zakladne_udaje_zmluvy__datum_ucinnosti_zmluvy);
            viewHolder.stav_zmluvy = view.findViewById(R.id.zakladne_udaje_zmluvy__stav_zmluvy);
            viewHolder.znizenie_pomeru_majetku_garantovany_fond = view.findViewById(R.id.znizenie_pomeru_majetku_garantovany_fond__znizenie_pomeru_majetku_garantovany_fond);
            viewHolder.sposob_dorucovania_vypisu = view.findViewById(R.id.vypis_z_osobneho_dochodkoveho_učtu__sposob_dorucovania_vypisu);

            // The holder travels with the view; the else branch relies on every recycled row
            // carrying it as its tag.
            view.setTag(viewHolder);

        }
        else
            viewHolder = (ViewHolder) view.getTag();

        // All seven fields are set on each call, so a recycled row never keeps text from the item
        // it showed before.
        viewHolder.typ_zmluvy.setText(this.items.get(position).typ_zmluvy);
        viewHolder.cislo_zmluvy.setText(this.items.get(position).cislo_zmluvy);
        viewHolder.datum_dojednania_zmluvy.setText(this.items.get(position).datum_dojednania_zmluvy);
        viewHolder.datum_ucinnosti_zmluvy.setText(this.items.get(position).datum_ucinnosti_zmluvy);
        viewHolder.stav_zmluvy.setText(this.items.get(position).stav_zmluvy);
        viewHolder.znizenie_pomeru_majetku_garantovany_fond.setText(this.items.get(position).znizenie_pomeru_majetku_garantovany_fond);
        viewHolder.sposob_dorucovania_vypisu.setText(this.items.get(position).sposob_dorucovania_vypisu);

        return(view);

    }

}
