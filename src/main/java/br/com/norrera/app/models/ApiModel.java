/*
 * Base for ActiveAndroid models keyed by the server id in remote_id: saveOrUpdate looks up a
 * stored row with that id, inserting this object if none exists, otherwise copying its fields onto
 * the stored one and saving that. isPersisted runs the same lookup.
 */
package br.com.norrera.app.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

public class ApiModel extends Model {
	@Column(name = "remote_id", unique = true)
	@SerializedName("id")
	public long remoteId;

	public ApiModel saveOrUpdate() {
		ApiModel savedModel = new Select().from(this.getClass()).where("remote_id = ?", remoteId).executeSingle();
		if (savedModel == null) {
			super.save();
			return this;

		} else {
			savedModel.update(this);
			return savedModel;
		}
	}

	// Copies every declared field of the given model's class into this one, then saves
	public void update(ApiModel remoteModel) {
		// Only fields declared on the runtime class are copied, not inherited ones such as
		// remoteId; fields that cannot be set are skipped.
		Field[] fields = remoteModel.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			try {
				fields[i].set(this, fields[i].get(remoteModel));
			} catch (IllegalArgumentException | IllegalAccessException e) {
			}
		}
		super.save();
	}

	public boolean isPersisted() {
		return (new Select().from(this.getClass()).where("remote_id = ?", remoteId).executeSingle() != null);
	}
}
