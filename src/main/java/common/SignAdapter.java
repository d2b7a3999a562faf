/*
 * Supplies one grid cell per entry of names: the position doubles as the item id, getItem returns
 * the name, and getView fills a reused or newly inflated cell with the mipmap looked up by the
 * parallel image name and with the sign's name.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinera.itrafficsigns.us.R;

/**
 * The grid's adapter: a cell per sign with its image, a mipmap found by the image name, and its
 * name. names and images are parallel.
 */
public class SignAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;
    private final String[] images;

    public SignAdapter(Context context, String[] names, String[] images) {
        this.context = context;
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is refilled instead of inflating again; inflating with parent but
        // attach false lets the grid add the cell itself.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sign_cell, parent, false);
        ImageView image = cell.findViewById(R.id.sign_image);
        // getIdentifier returns 0 when no mipmap has that name; images must be at least as long as
        // names or this index throws.
        image.setImageResource(context.getResources()
                .getIdentifier(images[position], "mipmap", context.getPackageName()));
        TextView name = cell.findViewById(R.id.sign_name);
        name.setText(names[position]);
        return cell;
    }
}
