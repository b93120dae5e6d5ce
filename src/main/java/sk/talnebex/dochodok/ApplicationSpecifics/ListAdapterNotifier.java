/*
 * Binds a list of ItemsNotifier entries to rows of a notification layout, each row holding an
 * icon, a message and a restart button. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag. It picks the icon and the button's visibility from the item's icon key, and
 * wires the button to relaunch the hosting activity.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sk.talnebex.dochodok.R;

public class ListAdapterNotifier extends ArrayAdapter<ItemsNotifier> {
    private final Activity context;
    private final ArrayList<ItemsNotifier> items;

    public ListAdapterNotifier(final Activity it, final ArrayList<ItemsNotifier> l_ico) {
        super(it, R.layout.application_specifics__adapter_notifier__list, l_ico);
        this.context = it;
        this.items = l_ico;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        // Only a newly inflated row looks up its child views. A recycled row gets the same holder
        // back from its tag, which saves repeated findViewById calls.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.application_specifics__adapter_notifier__list, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.ikona = (ImageView) rowView.findViewById(R.id.list_adapter_notifier__ikona);
            viewHolder.notifikacia = (TextView) rowView.findViewById(R.id.list_adapter_notifier__notifikacia);
            viewHolder.restart = (Button) rowView.findViewById(R.id.list_adapter_notifier__restart);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // The key "bez_pripojenia" shows the no-connection icon with the restart button visible,
        // while "ziadne_zaznamy" shows the no-data icon and hides the button.
        if (items.get(position).ikona.equals("bez_pripojenia")) {
            Map<String, Integer> mIcons = new HashMap<>();
            mIcons.put("ikona", R.drawable.ic_no_internet_connection);
            viewHolder.ikona.setImageResource(mIcons.get("ikona"));
            viewHolder.restart.setVisibility(View.VISIBLE);
        }
        if (items.get(position).ikona.equals("ziadne_zaznamy")) {
            Map<String, Integer> mIcons = new HashMap<>();
            mIcons.put("ikona", R.drawable.ic_no_data_found);
            viewHolder.ikona.setImageResource(mIcons.get("ikona"));
            viewHolder.restart.setVisibility(View.GONE);
        }
        // Every dot in the message is removed, so "a.b." is shown as "ab".
        viewHolder.notifikacia.setText(items.get(position).notifikacia.replace(".", ""));
        viewHolder.restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first and then starting an Intent for the same activity class
                // recreates the screen. The zero-duration transition suppresses the switch
                // animation.
                context.finish();
                Intent intent = new Intent(context, context.getClass());
                context.overridePendingTransition(0, 0);
                context.startActivity(intent);
            }
        });
        return rowView;
    }

    static class ViewHolder {
        public TextView notifikacia;
        public ImageView ikona;
        public Button restart;
    }
}
