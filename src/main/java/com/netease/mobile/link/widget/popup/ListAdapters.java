/*
 * Connects a list of items to an AdapterView. ItemAdapter inflates one row layout per position and
 * passes each row and its item to an ItemBinder, and ListBinder builds such an adapter and
 * installs it on a view. The adapter holds the caller's list itself, so any change to that list
 * shows up the next time the view asks for rows.
 */
package com.netease.mobile.link.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

public final class ListAdapters {

    public static final class ListBinder<D> {
        private final ItemAdapter<D> adapter;
        boolean attached = false;

        public ListBinder(
                final Context context,
                final AdapterView<ListAdapter> view,
                final List<D> data,
                final int rowLayout,
                final ItemAdapter.ItemBinder<D> itemBinder) {
            // The view receives its adapter as soon as the binder is constructed.
            adapter = new ItemAdapter<D>(context, data, rowLayout, itemBinder);
            view.setAdapter(adapter);
        }
    }

    /**
     *
     * @param <T> item类型
     */
    public static final class ItemAdapter<T> extends BaseAdapter {

        private final List<T> items;
        private final Context context;
        private final LayoutInflater inflater;
        private final ItemBinder<T> binder;

        private final int layoutId;
        private boolean needsRefresh = true;

        public ItemAdapter(
                final Context context,
                final List<T> items,
                final int layoutId,
                final ItemBinder<T> binder) {
            this.context = context;
            // The inflater is taken from the context's layout inflater system service.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutId = layoutId;
            this.items = items;
            this.binder = binder;
        }

        @Override
        public final int getCount() {
            // The size is read from the list on every call.
            return items.size();
        }

        @Override
        public final T getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position is used as the id, so ids follow positions rather than items.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the view has none to recycle. A recycled row keeps
            // the previous item's state, so the binder must set every field it uses.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
            }
            binder.bind(convertView, getItem(position));
            return convertView;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            needsRefresh = true;
        }

        public interface ItemBinder<T> {

            /**
             * Called on every getView with the row view and the item at that position.
             */
            void bind(View view, T item);
        }
    }
}
