/*
 * Feeds the drawer's list from a list of ItemRecord, each row showing the record's icon and title
 * in R.layout.drawer_list_item. Item ids are the positions. A tap on a row calls back into the
 * hosting MainDrawerActivity with that position, so the context passed in must be that activity.
 */
package spg.wallpaper.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import spg.wallpaper.library.R;
import spg.wallpaper.library.activity.MainDrawerActivity;
import spg.wallpaper.library.model.ItemRecord;

public class DrawerItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ItemRecord> items;

    public DrawerItemAdapter(Context context, ArrayList<ItemRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it comes; icon, title and listener are all set again below,
        // so a reused row never keeps an earlier position's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        ItemRecord item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        // A row tap hands its position to the activity, which does what the row stands for.
        convertView.setOnClickListener(new View.OnClickListener() {
            // The cast throws ClassCastException on a tap when the adapter was built with any
            // other context.
            @Override
            public void onClick(View v) {
                ((MainDrawerActivity) context).selectItem(position);
            }
        });
        return convertView;
    }
}
