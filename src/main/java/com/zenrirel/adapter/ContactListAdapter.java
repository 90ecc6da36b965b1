/*
 * Shows a list of ServerContactBean rows, each with name and mobile on alternating gray and white
 * backgrounds, and narrows the list by a typed search. The constructor hands the given list to
 * ArrayAdapter as its live data and copies the same items into originalItems, which stays the full
 * set every search starts from. The filter scans that copy on Filter's worker thread, then on the
 * UI thread clears the adapter and adds back the matches, so the caller's list is rewritten on
 * every search. mLock is held around each read of originalItems and around each publish.
 */
package com.zenrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrirel.R;
import com.zenrirel.bean.ServerContactBean;
import com.zenrirel.database.MyDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactListAdapter extends ArrayAdapter<ServerContactBean> implements Filterable {

    /**
     * The same list object passed to super, so the adapter's clear() and add() during filtering
     * change this list in place.
     */
    ArrayList<ServerContactBean> serverContactBeans;
    Context context;
    /**
     * Created on the first getFilter() call and then reused, so all searches go through one
     * Filter.
     */
    private SearchHajjUser filter;
    private MyDatabase myDatabase;

    /**
     * Full, unfiltered item set, filled by cloneItems and only read by the filter. It must be a
     * list separate from the adapter's data: publishResults calls clear() on the adapter's list,
     * which would otherwise empty the source for the next search.
     */
    private ArrayList<ServerContactBean> originalItems = new ArrayList<ServerContactBean>();
    /**
     * Guards originalItems between performFiltering, which runs on a worker thread, and
     * publishResults on the UI thread.
     */
    private final Object mLock = new Object();

    public ContactListAdapter(Context context, int resource, ArrayList<ServerContactBean> serverContactBeans) {
        super(context, resource, serverContactBeans);
        this.context = context;
        this.serverContactBeans = serverContactBeans;
        this.myDatabase = MyDatabase.getInstance(context);

        // Copies element references, not the beans, so a change to a bean shows in both lists.
        this.cloneItems(serverContactBeans);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchHajjUser();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerContactBean contactBean = getItem(position);
        ViewHolder viewHolder = null;
        // A row is inflated only when there is no view to recycle; its child views are looked up
        // once and kept in a ViewHolder in the row's tag, and recycled rows read them back from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater =  LayoutInflater.from(context);
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the list without being added to it.
            convertView = inflater.inflate(R.layout.contact_list_row, parent, false);

            viewHolder.relative_RoW_List = (RelativeLayout) convertView.findViewById(R.id.relative_RoW_List);
            viewHolder.text_Contact = (TextView) convertView
                    .findViewById(R.id.txt_CONTACT_NAME);
            viewHolder.text_NUMBER = (TextView) convertView
                    .findViewById(R.id.txt_CONTACT_NUMBER);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.pos = position;

        // Concatenating with "" always yields a String; a null name or mobile appears as the text
        // "null".
        viewHolder.text_Contact.setText("" + contactBean.getName());
        viewHolder.text_NUMBER.setText("" + contactBean.getMobile());
        // Even positions get gray and odd ones white, e.g. position 0 gray, 3 white; both branches
        // set the background, so a recycled row never keeps its old color.
        if (viewHolder.pos%2 == 0) {
            viewHolder.relative_RoW_List.setBackground(context.getResources().getDrawable(R.drawable.listrowgray_bg));
        } else {
            viewHolder.relative_RoW_List.setBackground(context.getResources().getDrawable(R.drawable.listrowwhite_bg));
        }
        return convertView;
    }


    /**
     * Appends rather than replaces, so a second call would add every item again; the constructor
     * calls it once.
     */
    protected void cloneItems(ArrayList<ServerContactBean> items) {
        Iterator<ServerContactBean> iterator = items.iterator();
        while (iterator.hasNext()) {
            ServerContactBean item = iterator.next();
            originalItems.add(item);
        }
    }

    class ViewHolder {
        TextView text_Contact;
        TextView text_NUMBER;
        RelativeLayout relative_RoW_List;
        int pos;
    }


    /**
     * Case-insensitive filter on each bean's name.
     */
    class SearchHajjUser extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults() ;

            // A null or empty query returns originalItems itself, which restores the full list
            // when published.
            if (constraint == null || constraint.length() == 0) {
                synchronized (mLock) {
                    results.values = originalItems;
                    results.count = originalItems.size();
                }
            } else {
                synchronized (mLock) {

                    // Despite its name, prefixString is matched anywhere in the name: with query
                    // "Al", both "Salim" and "Alice" match, "Bob" does not.
                    String prefixString = constraint.toString().toLowerCase() ;

                    final ArrayList<ServerContactBean> filteredItems = new ArrayList<ServerContactBean>() ;

                    // The loop reads a copy of originalItems taken while the lock is held.
                    final ArrayList<ServerContactBean> localItems = new ArrayList<ServerContactBean>();
                    localItems.addAll(originalItems);

                    int count = localItems.size() ;


                    for (int i = 0; i < count; i++) {
                        ServerContactBean item = localItems.get(i);
                        // A null name counts as "", which never contains the non-empty query in
                        // this branch.
                        String itemName = item.getName() == null ? "" : item.getName().toLowerCase() ;

                        if (itemName.contains(prefixString) ) {
                            filteredItems.add(item);
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
            }
            return results ;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (mLock) {
                // Both branches of performFiltering store an ArrayList, so this cast holds.
                final ArrayList<ServerContactBean> localItems = (ArrayList<ServerContactBean>) results.values;
                // add the filtered result to the adapter
                notifyDataSetChanged();
                // clear() followed by add() for each match rebuilds the adapter's list from the
                // results; with ArrayAdapter's default notify-on-change each of these calls also
                // refreshes the view.
                clear();
                Iterator<ServerContactBean> iterator = localItems.iterator();
                while (iterator.hasNext()) {
                    ServerContactBean item = iterator.next();
                    add(item);
                }
            }
        }
    }

    /**
     * Looks up a name in "contacts" using the part of the number after the first '-'. Both "a-b"
     * and "a-b-c" look up "b", and a number without '-' is looked up whole. Returns "" when the
     * number is null or empty, or when no name is stored.
     */
    private String getFriendsName(String friendsNumber){
        String f_mobile = "";
        String msg = "";
        // The ternary picks index 1 only when a '-' exists, because without one split returns a
        // single element.
        if(friendsNumber !=null && friendsNumber.length()>0) f_mobile = friendsNumber.split("-")[friendsNumber.contains("-") ? 1 : 0];
        if(f_mobile !=null && f_mobile.length()>0) {
            String result = myDatabase.getFriendsNameByNumber("contacts", f_mobile);
            if(result !=null && result.length()>0) msg = result;
        }
        return msg;
    }
}
