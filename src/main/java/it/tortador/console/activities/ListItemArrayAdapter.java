/*
 * Feeds the home list view from SimpleListItem rows. Plain items get a two-line layout, and
 * DecoratedListItem rows get a layout that adds an icon loaded from the app assets. getView picks
 * the layout for each item, reuses a recycled row only when its shape fits, fills both text lines
 * and, for decorated items, decodes the image again each time the row is bound.
 */
package it.tortador.console.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.tortador.console.R;

import java.io.InputStream;
import java.util.List;

public class ListItemArrayAdapter extends ArrayAdapter<SimpleListItem> {
    private static final String TAG = "ListItemArrayAdapter";
    private Context _context;

    /**
     * The resource id is passed to ArrayAdapter, but getView inflates its own layouts.
     */
    public ListItemArrayAdapter(Context context, int resourceId, List<SimpleListItem> listItems) {
        super(context, resourceId, listItems);
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        SimpleListItem listItem = getItem(position);

        // The layout is chosen by item type. A recycled convertView is reused only when it has
        // the icon that the item needs, or none when it needs none.
        if (row == null || (listItem instanceof DecoratedListItem) != (row.findViewById(R.id.list_item_icon) != null)) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int layoutId;
            if (listItem instanceof DecoratedListItem) {
                layoutId = R.layout.decorated_list_item;
            } else {
                layoutId = R.layout.simple_list_item;
            }

            row = inflater.inflate(layoutId, parent, false);
        }

        TextView textViewLineOne = (TextView) row.findViewById(R.id.list_item_line_one);
        textViewLineOne.setText(listItem.getLineOne());
        TextView textViewLineTwo = (TextView) row.findViewById(R.id.list_item_line_two);
        textViewLineTwo.setText(listItem.getLineTwo());
        

        if (listItem instanceof DecoratedListItem) {

            DecoratedListItem dli = (DecoratedListItem) listItem;
            ImageView imageView = (ImageView) row.findViewById(R.id.list_item_icon);
            // Never null here, since a decorated item always gets a row with the icon.
            if (imageView != null) {
                // A failed asset load is only logged; the icon keeps whatever image it had before,
                // which can come from a recycled row.
                try {
					// load image
					InputStream stream = _context.getAssets().open(dli.getImagePath());
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					stream.close();
                    imageView.setImageBitmap(bitmap);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }

        return row;
    }
}
