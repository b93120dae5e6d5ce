/*
 * Renders the security module list and opens the matching screen when a card is tapped. Position 0
 * is drawn as a header with its card hidden. Every other row shows a card whose icon and label are
 * chosen by comparing nazov_modulu with three fixed names. Rows are recycled through a ViewHolder
 * kept in the view tag, and each card's click listener starts ActivityZmenaPin,
 * ActivitySnimacOdtlackovPrstov or ActivityMojeAplikacie.
 */
package sk.talnebex.dochodok.Bezpecnost;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sk.talnebex.dochodok.Bezpecnost.MojeAplikacie.ActivityMojeAplikacie;
import sk.talnebex.dochodok.Bezpecnost.SnimacOdtlackovPrstov.ActivitySnimacOdtlackovPrstov;
import sk.talnebex.dochodok.Bezpecnost.ZmenaPin.ActivityZmenaPin;
import sk.talnebex.dochodok.R;

public class ListAdapterBezpecnost extends ArrayAdapter<ItemsBezpecnost> {
    private final Activity                             context;
    /**
     * The same list handed to the ArrayAdapter; getView reads it directly by position.
     */
    private final ArrayList<ItemsBezpecnost>           items;

    /**
     * Caches the four child views found once per inflated row, so recycled rows skip the
     * findViewById calls.
     */
    static class ViewHolder {
        public LinearLayoutCompat    hlavicka_modulu;
        public MaterialCardView      karta_modulu;
        public ImageView             ikona_modulu;
        public TextView              nazov_modulu;
    }

    public ListAdapterBezpecnost(Activity context, ArrayList<ItemsBezpecnost> items) {
        super(context, R.layout.bezpecnost__list, items);
        this.context = context;
        this.items = items;
    }

    @Override public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is passed in; otherwise its holder
        // comes back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.bezpecnost__list, null);
            viewHolder.hlavicka_modulu = (LinearLayoutCompat) view.findViewById(R.id.bezpecnost__hlavicka_modulu);
            viewHolder.karta_modulu = (MaterialCardView) view.findViewById(R.id.bezpecnost__karta_modulu);
            viewHolder.ikona_modulu = (ImageView) view.findViewById(R.id.bezpecnost__ikona_modulu);
            viewHolder.nazov_modulu = (TextView) view.findViewById(R.id.bezpecnost__nazov_modulu);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // prva polozka je hlavicka zoznamu
        if (position == 0) {
            viewHolder.hlavicka_modulu.setVisibility(View.VISIBLE);
            viewHolder.karta_modulu.setVisibility(View.GONE);
        } else {
            viewHolder.hlavicka_modulu.setVisibility(View.GONE);
            viewHolder.karta_modulu.setVisibility(View.VISIBLE);
        }
        // The empty header name matches none of these branches, so the header row gets no icon or
        // text here.
        if (items.get(position).nazov_modulu.equals("Zmena PIN")) {
            // The one-entry map only carries the drawable id into setImageResource.
            final Map<String,Integer> ikona;
            ikona = new HashMap<>();
            ikona.put("ikona", R.drawable.ic_pin);
            viewHolder.ikona_modulu.setImageResource(ikona.get("ikona"));
            viewHolder.nazov_modulu.setText("Zmena PIN");
        } else if (items.get(position).nazov_modulu.equals("Prihlasovanie odtlačkom prsta")) {
            final Map<String,Integer> ikona;
            ikona = new HashMap<>();
            ikona.put("ikona", R.drawable.ic_fingerprint);
            viewHolder.ikona_modulu.setImageResource(ikona.get("ikona"));
            viewHolder.nazov_modulu.setText("Prihlasovanie odtlačkom prsta");
        } else if (items.get(position).nazov_modulu.equals("Moje aplikácie")) {
            final Map<String,Integer> ikona;
            ikona = new HashMap<>();
            ikona.put("ikona", R.drawable.ic_mobile);
            viewHolder.ikona_modulu.setImageResource(ikona.get("ikona"));
            viewHolder.nazov_modulu.setText("Moje aplikácie");
        }
        // A new listener is set on every bind, capturing the position; on click it reads the item
        // at that position again, and a name matching none of the three opens nothing.
        viewHolder.karta_modulu.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (items.get(position).nazov_modulu.equals("Zmena PIN")) {
                            Intent intent = new Intent(v.getContext(), ActivityZmenaPin.class);
                            v.getContext().startActivity(intent);
                        } else if (items.get(position).nazov_modulu.equals("Prihlasovanie odtlačkom prsta")) {
                            Intent intent = new Intent(v.getContext(), ActivitySnimacOdtlackovPrstov.class);
                            v.getContext().startActivity(intent);
                        } else if (items.get(position).nazov_modulu.equals("Moje aplikácie")) {
                            Intent intent = new Intent(v.getContext(), ActivityMojeAplikacie.class);
                            v.getContext().startActivity(intent);
                        }
                    }
                }
        );
        return view;
    }
}
