/*
 * Lists ContactPhoneBean entries with name, mobile and an invite label on alternating gray and
 * white rows, and supports a case-insensitive search on the name. The given list is both the
 * adapter's live data and the source copied into originalItems. Each search scans originalItems on
 * Filter's worker thread, then on the UI thread clears the adapter and re-adds the matches, which
 * rewrites the caller's list. mLock serializes access to originalItems between those two threads.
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
import com.zenrirel.bean.ContactPhoneBean;

import java.util.ArrayList;
import java.util.Iterator;

public class PhoneContactListAdapter extends ArrayAdapter<ContactPhoneBean> implements Filterable {
    /**
     * The same list object passed to super, so clear() and add() during filtering change it in
     * place.
     */
    ArrayList<ContactPhoneBean> contactPhoneBeans;
    Context context;
    /**
     * Created lazily by getFilter() and reused for every search.
     */
    private SearchHajjUser filter;

    /**
     * Full, unfiltered set that every search starts from; it must stay separate from the adapter's
     * list, since publishResults clears that list before adding the matches.
     */
    private ArrayList<ContactPhoneBean> originalItems = new ArrayList<ContactPhoneBean>();
    /**
     * Held while originalItems is read on the filtering thread and while results are published on
     * the UI thread.
     */
    private final Object mLock = new Object();

    public PhoneContactListAdapter(Context context, int resource, ArrayList<ContactPhoneBean> contactPhoneBeans) {
        super(context, resource, contactPhoneBeans);
        this.context = context;
        this.contactPhoneBeans = contactPhoneBeans;

        // Copies references only, so edits to a bean show in both lists.
        this.cloneItems(contactPhoneBeans);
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
        ContactPhoneBean contactBean = getItem(position);
        ViewHolder viewHolder = null;
        // New rows look up their child views once and store them in a ViewHolder tag; recycled
        // rows take the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater =  LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.phone_contact_list_row, parent, false);

            viewHolder.text_Contact = (TextView) convertView
                    .findViewById(R.id.txt_CONTACT_NAME);
            viewHolder.relative_List_Contact = (RelativeLayout) convertView.findViewById(R.id.relative_List_Contact);
            viewHolder.text_NUMBER = (TextView) convertView
                    .findViewById(R.id.txt_CONTACT_NUMBER);
            viewHolder.text_Status = (TextView) convertView
                    .findViewById(R.id.txt_CONTACT_Status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.pos = position;

        // Concatenating with "" gives a String even for null, which shows as the text "null".
        viewHolder.text_Contact.setText("" + contactBean.getName());
        viewHolder.text_NUMBER.setText("" + contactBean.getMobile());
        // Only the exact string "1" reads "Invite sent"; null, "0" or any other value reads
        // "Invite". Setting the text in both branches keeps a recycled row from showing an old
        // status.
        String status = contactBean.getInviteStatus();
        if(status != null && status.equals("1")) {
            viewHolder.text_Status.setText("Invite sent");
        } else {
            viewHolder.text_Status.setText("Invite");
        }
        // Even positions are gray and odd ones white, e.g. 0 gray, 1 white.
        if (viewHolder.pos%2 == 0) {
            viewHolder.relative_List_Contact.setBackground(context.getResources().getDrawable(R.drawable.listrowgray_bg));
        } else {
            viewHolder.relative_List_Contact.setBackground(context.getResources().getDrawable(R.drawable.listrowwhite_bg));
        }
        return convertView;
    }


    /**
     * Appends to originalItems, so calling it twice would duplicate every item; only the
     * constructor calls it.
     */
    protected void cloneItems(ArrayList<ContactPhoneBean> items) {
        Iterator<ContactPhoneBean> iterator = items.iterator();
        while (iterator.hasNext()) {
            ContactPhoneBean item = iterator.next();
            originalItems.add(item);
        }
    }

    class ViewHolder {
        TextView text_Contact;
        TextView text_NUMBER;
        TextView text_Status;
        RelativeLayout relative_List_Contact;
        int pos;
    }


    /**
     * Case-insensitive filter that matches the query anywhere in the contact name.
     */
    class SearchHajjUser extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults() ;

            // A null or empty query hands back originalItems itself, restoring the full list on
            // publish.
            if (constraint == null || constraint.length() == 0) {
                synchronized (mLock) {
                    results.values = originalItems;
                    results.count = originalItems.size();
                }
            } else {
                synchronized (mLock) {

                    // Used as a substring, not only a prefix: query "an" matches both "Anna" and
                    // "Dan".
                    String prefixString = constraint.toString().toLowerCase() ;

                    final ArrayList<ContactPhoneBean> filteredItems = new ArrayList<ContactPhoneBean>() ;

                    // The loop works on a copy of originalItems taken while the lock is held.
                    final ArrayList<ContactPhoneBean> localItems = new ArrayList<ContactPhoneBean>();
                    localItems.addAll(originalItems);

                    int count = localItems.size() ;


                    for (int i = 0; i < count; i++) {
                        ContactPhoneBean item = localItems.get(i);
                        // A null name is treated as "", which never contains the non-empty query
                        // here, so such contacts drop out of any search.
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
                // performFiltering always stores an ArrayList in values, so this cast holds for
                // both branches.
                final ArrayList<ContactPhoneBean> localItems = (ArrayList<ContactPhoneBean>) results.values;
                // add the filtered result to the adapter
                notifyDataSetChanged();
                // Rebuilds the adapter's list from the matches; with ArrayAdapter's default
                // notify-on-change, clear() and each add() also refresh the view.
                clear();
                Iterator<ContactPhoneBean> iterator = localItems.iterator();
                while (iterator.hasNext()) {
                    ContactPhoneBean item = iterator.next();
                    add(item);
                }
            }
        }
    }
}
