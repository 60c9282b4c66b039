/*
 * A page of items with the total page count; a null items list counts as invalid data.
 */
package br.com.norrera.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListPagination<T> {
	public ArrayList<T> items;

	@SerializedName("total_pages")
	public int totalPages;

	public boolean hasInvalidData() {
		return items == null;
	}
}
