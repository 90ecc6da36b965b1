/*
 * Shows a list of ServerContactBean entries where each row's name comes not from the bean but from
 * looking up the bean's mobile in the "contacts_live" table through MyDatabase. Rows alternate
 * gray and white by position and reuse inflated views through a ViewHolder kept in each row's tag.
 * The lookup runs inside getView, so it repeats every time a row is drawn.
 */
package com.zenrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrirel.R;
import com.zenrirel.bean.ServerContactBean;
import com.zenrirel.database.MyDatabase;

import java.util.ArrayList;

public class FriendsListAdapter extends ArrayAdapter<ServerContactBean>{

    /**
     * The same list passed to super, so changes made to it show in the adapter once
     * notifyDataSetChanged is called.
     */
    ArrayList<ServerContactBean> serverContactBeans;
    Context context;
    private MyDatabase myDatabase;

    public FriendsListAdapter(Context context, int resource, ArrayList<ServerContactBean> serverContactBeans) {
        super(context, resource, serverContactBeans);
        this.context = context;
        this.serverContactBeans = serverContactBeans;
        this.myDatabase = MyDatabase.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerContactBean contactBean = getItem(position);
        ViewHolder viewHolder = null;
        // A row is inflated only when none is offered for reuse; its child views are found once
        // and stored in the row's tag, and a recycled row reads them back from there.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater =  LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.contact_list_row, parent, false);

            viewHolder.relative_RoW_List = (RelativeLayout) convertView.findViewById(R.id.relative_RoW_List);
            viewHolder.text_Contact = (TextView) convertView.findViewById(R.id.txt_CONTACT_NAME);
            viewHolder.text_NUMBER = (TextView) convertView.findViewById(R.id.txt_CONTACT_NUMBER);
            viewHolder.text_Msg_Count = (TextView) convertView.findViewById(R.id.txt_Msg_Counter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.pos = position;

        // Position 0 is gray, 1 white, 2 gray and so on; setting it in both branches stops a
        // recycled row from keeping its previous color.
        if (viewHolder.pos%2 == 0) {
            viewHolder.relative_RoW_List.setBackground(context.getResources().getDrawable(R.drawable.listrowgray_bg));
        } else {
            viewHolder.relative_RoW_List.setBackground(context.getResources().getDrawable(R.drawable.listrowwhite_bg));
        }

        // Only rows with a non-empty mobile get a name looked up; the others are cleared, so that a
        // recycled row does not keep the previous contact's texts.
        if(contactBean.getMobile()!=null && contactBean.getMobile().length()>0) {
            String friendsName = getFriendsName(contactBean.getMobile()) ;
            viewHolder.text_Contact.setText("" + friendsName);
            viewHolder.text_NUMBER.setText("" + contactBean.getMobile());
        } else {
            viewHolder.text_Contact.setText("");
            viewHolder.text_NUMBER.setText("");
        }

        return convertView;
    }

    /**
     * Child views of one row, found when the row is inflated and reused while the view is
     * recycled; pos holds the position last bound to it.
     */
    class ViewHolder {
        TextView text_Contact;
        TextView text_NUMBER;
        TextView text_Msg_Count;
        RelativeLayout relative_RoW_List;
        int pos;
        int count;
    }

    /**
     * Takes the part after the first '-', so "a-b" and "a-b-c" both give "b", or a number without
     * '-' whole. Returns its stored name, or "" when the number is null or empty or nothing matches.
     */
    private String getFriendsName(String friendsNumber){
        String f_mobile = "";
        String msg = "";
        // The ternary picks index 1 only when a '-' is present, since split on a string without
        // '-' returns one element.
        if(friendsNumber !=null && friendsNumber.length()>0) f_mobile = friendsNumber.split("-")[friendsNumber.contains("-") ? 1 : 0];
        if(f_mobile !=null && f_mobile.length()>0) {
            String result = myDatabase.getFriendsNameByNumber("contacts_live", f_mobile);
            if(result !=null && result.length()>0) msg = result;
        }
        return msg;
    }
}
