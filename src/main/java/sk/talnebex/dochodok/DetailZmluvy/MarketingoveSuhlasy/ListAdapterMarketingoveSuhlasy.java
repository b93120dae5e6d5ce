/*
 * Shows each ItemsMarketingoveSuhlasy record as one detail_zmluvy__marketingove_suhlasy__list row
 * and copies its six strings into six text views. A new row is inflated and its views are cached
 * in a ViewHolder set as the row's tag. A recycled row fetches that holder from its tag, so
 * findViewById runs once per inflated row.
 */
package sk.talnebex.dochodok.DetailZmluvy.MarketingoveSuhlasy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import sk.talnebex.dochodok.R;

public class ListAdapterMarketingoveSuhlasy extends ArrayAdapter<ItemsMarketingoveSuhlasy> {

    private final Activity             context;
    /**
     * getView reads this list at the row position, which must be below its size.
     */
    private final ArrayList<ItemsMarketingoveSuhlasy> items;


    public ListAdapterMarketingoveSuhlasy(Activity context, ArrayList<ItemsMarketingoveSuhlasy> items) {
        super(context, R.layout.detail_zmluvy__marketingove_suhlasy__list, items);
        this.context = context;
        this.items   = items;
    }


    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the six lookups happen only when there is no row to reuse; the holder tag
        // lets later calls on the same row skip them.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.detail_zmluvy__marketingove_suhlasy__list, null);
            viewHolder = new ViewHolder();
            viewHolder.mark_dss             = view.findViewById(R.id.marketingove_suhlasy__mark_dss);
            viewHolder.mark_dss_tel         = view.findViewById(R.id.marketingove_suhlasy__mark_dss_tel);
            viewHolder.mark_vub             = view.findViewById(R.id.marketingove_suhlasy__mark_vub);
            viewHolder.mark_vub_tel         = view.findViewById(R.id.marketingove_suhlasy__mark_vub_tel);
            viewHolder.mark_gen             = view.findViewById(R.id.marketingove_suhlasy__mark_gen);
            viewHolder.mark_gen_tel         = view.findViewById(R.id.marketingove_suhlasy__mark_gen_tel);
            view.setTag(viewHolder);
        } else {
            // The cast relies on every recycled row having been inflated and tagged by this
            // method.
            viewHolder = (ViewHolder) view.getTag();
        }

        // The views are filled in another order than the fields are declared, but each view gets
        // the field of the same name, so the order of these lines does not change what is shown.
        viewHolder.mark_dss     .setText(items.get(position).mark_dss);
        viewHolder.mark_dss_tel .setText(items.get(position).mark_dss_tel);
        viewHolder.mark_vub     .setText(items.get(position).mark_vub);
        viewHolder.mark_vub_tel .setText(items.get(position).mark_vub_tel);
        viewHolder.mark_gen     .setText(items.get(position).mark_gen);
        viewHolder.mark_gen_tel .setText(items.get(position).mark_gen_tel);

        return view;
    }



    /**
     * Caches the six text views of one row so a recycled row is refilled without searching its
     * layout again.
     */
    static class ViewHolder {

        public TextView mark_dss;
        public TextView mark_dss_tel;
        public TextView mark_vub;
        public TextView mark_vub_tel;
        public TextView mark_gen;
        public TextView mark_gen_tel;

    }

}
