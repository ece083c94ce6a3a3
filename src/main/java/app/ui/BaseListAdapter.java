/*
 * ListView adapter over a replaceable list. getView forwards to the abstract bindView, which
 * receives the recycled convertView. A null list counts as empty, and getItem returns null for it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter
{
  public List<T> items;
  public LayoutInflater inflater;
  public Context context;
  /**
   * Built from the runtime subclass's simple name, so each subclass gets its own log tag.
   */
  public final String tag = getClass().getSimpleName(); //标签

  public BaseListAdapter(Context context, List<T> items)
  {
    this.context = context;
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.items = items;
  }

  public Context getContext()
  {
    return context;
  }

  public void setItems(List<T> items)
  {
    // Only the reference is swapped, so later changes made through the caller's list are reflected
    // here.
    this.items = items;
    notifyDataSetInvalidated();
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return items != null ? items.size() : 0;
  }

  @Override
  public T getItem(int position)
  {
    // Returns null when items is null, so callers must handle null.
    if (items == null)
    {
      return null;
    }
    return items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The position doubles as the id, so an id follows the slot rather than the item when the list
    // changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // parent is not passed on, so bindView must create any new view without it.
    return bindView(convertView, position);
  }

  public abstract View bindView(View convertView, int position);
}
