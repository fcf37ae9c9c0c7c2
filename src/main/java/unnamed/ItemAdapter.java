package unnamed;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a reorderable grid (Folder): a live list of items, the position hidden while its cell is
 * dragged, and the moves and removals the grid makes.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> items;
    private int hiddenPosition = AdapterView.INVALID_POSITION;

    public ItemAdapter(Context context, int resource, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getHiddenPosition() {
        return hiddenPosition;
    }

    public void setHiddenPosition(int position) {
        hiddenPosition = position;
    }

    /** Whether the item holds a place only (it neither moves nor takes a drop). */
    public boolean isPlaceholder(T item) {
        return false;
    }

    public int getPosition(T item) {
        return items.indexOf(item);
    }

    public void replaceItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void moveItem(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }
}
