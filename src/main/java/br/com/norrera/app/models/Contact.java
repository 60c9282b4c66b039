/*
 * Holds a device contact's name, email and id, and opens its full-size display photo through the
 * contacts provider.
 */
package br.com.norrera.app.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;

public class Contact {

	public String name, email;
	public Long id;

	/**
	 * A contact without a display photo makes the open throw FileNotFoundException, an
	 * IOException, so null is returned; id must be non-null to be unboxed into the URI.
	 */
	public InputStream openDisplayPhoto(Context context) {
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);

		Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.DISPLAY_PHOTO);

		try {
			ContentResolver contentResolver = context.getContentResolver();
			AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(photoUri, "r");

			return fd.createInputStream();
		} catch (IOException e) {
		}

		return null;
	}
}
