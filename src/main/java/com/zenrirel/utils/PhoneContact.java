/*
 * Reads the device address book into a list of name and number pairs, with one ContactBean for
 * each phone number. Contacts are visited in display-name order, and those without a phone number
 * are skipped. Each remaining contact costs one extra query for its numbers.
 */
package com.zenrirel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.zenrirel.bean.ContactBean;

import java.util.ArrayList;

/**
 * This class provides the contacts from the device
 */
public class PhoneContact {

	public static PhoneContact phoneContact = null;

	/**
	 * Created on first call and reused; the object holds no state, so all the work happens in
	 * getAllContacts.
	 */
	public static PhoneContact getInstance() {
		if (phoneContact == null) {
			synchronized (PhoneContact.class) {
				phoneContact = new PhoneContact();
			}
		}
		return phoneContact;
	}


	public ArrayList<ContactBean> getAllContacts(Context context)  {

        ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>();
        try {
            ContentResolver cr = context.getContentResolver(); //Activity/Application android.content.Context
            if (cr != null) {

                Cursor resultCur = cr.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null,
                        null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

                if (resultCur != null) {

                    if (resultCur.moveToFirst()) {
                        do {
                            // HAS_PHONE_NUMBER is read as text and parsed; a contact flagged 0 is
                            // skipped without the second query.
                            if (Integer.parseInt(resultCur.getString(
                                            resultCur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                                String id = resultCur.getString(resultCur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                Cursor pCur = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                                        null);
                                // A contact with two numbers yields two beans carrying the same
                                // display name, so the list can hold repeated names.
                                while (pCur.moveToNext()) {
                                    ContactBean contactBean = new ContactBean();
									contactBean.setMobile(pCur.getString(
																	pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

									contactBean.setName(resultCur.getString(
											resultCur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
									contactBeans.add(contactBean);
                                }
                                pCur.close();
                            }

                        } while (resultCur.moveToNext());
                    } resultCur.close();

                }
            }
        }catch ( Exception e ){
            // Any exception is logged and the beans gathered so far are returned, so a failure
            // gives a partial or empty list instead of an error.
            Log.e("Error","Error in loadContactRecord : " + e.toString());
        }
        return contactBeans;
    } //end of contact fetch
}
