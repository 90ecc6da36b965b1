/*
 * Refreshes the local contact tables from the phone's address book in the background.
 * doInBackground reads all device contacts, replaces the contacts_live table with them, copies the
 * rows returned by getContactsNew into contacts, and then deletes from contacts the rows returned
 * by getContactsNewReverse. Only a manual refresh shows a progress dialog and notifies
 * UpdatePhoneList when finished; other runs are silent.
 */
package com.zenrirel.Asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zenrirel.R;
import com.zenrirel.bean.ContactBean;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.PhoneContact;

import java.util.ArrayList;

public class SaveContacts extends AsyncTask<String, Void, String> {
    private Context context;
    private ArrayList<ContactBean> contactPhoneBean;
    private ArrayList<ContactBean> contactDataBean;
    private PhoneContact phoneContact;
    private MyDatabase database;

    UpdatePhoneList updatePhoneList;
    private ProgressDialog dialog;
    /**
     * Controls both the progress dialog and the listener call, and is fixed at construction.
     */
    private boolean isManual = false;

    public SaveContacts(Context context, UpdatePhoneList updatePhoneList, boolean isManual) {
        this.context = context;
        this.updatePhoneList = updatePhoneList;
        this.isManual = isManual;
        phoneContact = PhoneContact.getInstance();
        database = MyDatabase.getInstance(context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isManual) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.txt_Refresh_Contacts));
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling only closes the dialog; the sync keeps running, and onPostExecute still
            // calls the listener.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogProgress) {
                    dialogProgress.dismiss();

                }
            });
            dialog.show();
        }

    }


    @Override
    protected String doInBackground(String... params) {
        contactPhoneBean = new ArrayList<ContactBean>();
        contactDataBean = new ArrayList<ContactBean>();
        contactPhoneBean = phoneContact.getAllContacts(context);
        // The table is cleared first, so contacts_live holds only the current device list with no
        // rows left from an earlier run.
        if (database.getTableContentCount("contacts_live") > 0) {
            database.Delete_TableContent("contacts_live");
        }
        database.onPhoneContacts("contacts_live", contactPhoneBean);
        contactDataBean = database.getContactsNew();

        // The insert is skipped when getContactsNew returns null or an empty list.
        if (contactDataBean != null && contactDataBean.size() > 0)
            database.onPhoneContacts("contacts", contactDataBean);

        if (contactDataBean != null)
            contactDataBean.clear();

        // This list holds the rows passed to the delete step below, which removes them from
        // contacts.
        contactDataBean = database.getContactsNewReverse();

        database.Delete_TableContentRow("contacts", contactDataBean);

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


        // updatePhoneList is used only on this path, so it is read only when isManual is true.
        if (isManual) {

            updatePhoneList.updatePhoneContacts();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    public interface UpdatePhoneList {
        public void updatePhoneContacts();
    }
}
