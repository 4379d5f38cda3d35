/*
 * Creates one ContentObserver for the phone-number rows of the contacts provider and registers it,
 * including descendant URIs, on the first call to getMAMAContactsObserver. Later calls return that
 * same instance and ignore the Context they pass. onChange only defers to the superclass.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Contacts;

public class MAContactsObserver extends ContentObserver{
	
	private static MAContactsObserver mContactsObserver = null;
	private Context ctx;
	private ContentResolver contentResolver;
	
	private MAContactsObserver(Handler handler, Context aContext) {
		super(handler);
		ctx = aContext;
		contentResolver = ctx.getContentResolver();

	}
	
	public static MAContactsObserver getMAMAContactsObserver(Context aContext) {
		if (mContactsObserver == null) {
			Uri uri;
			// Build.VERSION.SDK is a string and is parsed here. Levels above 4 watch the newer
			// contacts provider URI, and older levels use Contacts.Phones.
			if (Integer.parseInt(Build.VERSION.SDK) > 4) {
				uri = Uri.parse("content://com.android.contacts/data/phones");
			} else {
				uri = Contacts.Phones.CONTENT_URI;
			}
			// The Handler binds to the calling thread, so the first call must come from a thread
			// with a Looper.
			mContactsObserver = new MAContactsObserver(new Handler(), aContext);
			aContext.getContentResolver().registerContentObserver(uri, true, mContactsObserver);
		}

		return mContactsObserver;
	}
	
@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
	}

}
