/*
 * Lists supervisors by e-mail address and shows each one's name and photo, fetching the user from
 * the API the first time a row for that address is drawn. Fetched users are cached by e-mail in
 * users. Each result triggers a redraw, so the row switches from the bare address to the name and
 * photo. addAndValidateSupervisor puts a checked new address at the top. remove drops an address
 * after the user confirms in a dialog opened from the row's button, which shows only while
 * removeEnable is set.
 */
package br.com.norrera.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.User;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupervisorsAdapter extends BaseAdapter {

	/**
	 * Holds the list as passed in, not a copy, so additions made here are seen by whoever supplied
	 * it; remove swaps in a new list.
	 */
	ArrayList<String> supervisors;
	/**
	 * Users already fetched, keyed by the e-mail the response carries.
	 */
	HashMap<String, User> users;
	boolean removeEnable = false;
	
	public SupervisorsAdapter() {
		this(null);
	}

	/**
	 * A null list becomes an empty one, so getCount and the loops never see null.
	 */
	public SupervisorsAdapter(ArrayList<String> supervisors) {
		this.supervisors = supervisors == null ? new ArrayList<String>() : supervisors;
		users = new HashMap<String, User>();
	}
	
	@Override
	public int getCount() {
		return supervisors.size();
	}

	@Override
	public String getItem(int position) {
		return supervisors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * @return the supervisors
	 */
	public ArrayList<String> getSupervisors() {
		return supervisors;
	}

	/**
	 * @param supervisors the supervisors to set
	 */
	public void setSupervisors(ArrayList<String> supervisors) {
		this.supervisors = supervisors == null ? new ArrayList<String>() : supervisors;
		notifyDataSetChanged();
	}
	
	/**
	 * @param removeEnable the removeEnable to set
	 */
	public void setRemoveEnable(boolean removeEnable) {
		// Does not redraw; the change shows as rows are next drawn.
		this.removeEnable  = removeEnable;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final String email = getItem(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_friend_form, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final User user = users.get(email);
		if (user == null) {
			// On a cache miss the row shows the bare address for now. The callback fills the cache
			// and redraws.
			ApiClient.getDBuyServices().getSupervisor(email, new ApiCallback<User>() {
				
				@Override
				public void success(User s, Response response) {
					super.success(s, response);
					
					users.put(s.email, s);
					notifyDataSetChanged();
				}
				
				@Override
				public void failure(RetrofitError e) {
					// Fall back to showing the e-mail as the name
					User u = new User();
					u.email = email;
					u.name = email;
					
					success(u, null);
				}
			});
			// Clears a photo left over in a recycled row, and cancels its load if still running.
			Picasso.with(parent.getContext()).cancelRequest(viewHolder.photo);
			viewHolder.photo.setImageDrawable(null);
			viewHolder.name.setText(email);
		}
		else  {
			Picasso.with(parent.getContext()).load(user.photo).placeholder(R.drawable.img_placeholder_profile).into(viewHolder.photo);
			viewHolder.name.setText(user.name);
		}
		
		if (removeEnable) {
			viewHolder.removeButton.setVisibility(View.VISIBLE);
			viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = users.get(email);
					AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
					// Uses the fetched name when cached, otherwise the address.
					dialog.setMessage(String.format("Tem certeza que deseja remover %s como supervisor?", user == null ? email : user.name));
					dialog.setTitle("Remover supervisor");
					dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							remove(email);
						}
					});
					dialog.setNegativeButton(R.string.no, null);
					dialog.show();
				}
			});
		}
		else {
			viewHolder.removeButton.setVisibility(View.GONE);
		}
		return convertView;
	}


	@Override
	public boolean isEnabled(int position) {
		// Rows ignore list clicks; only the remove button reacts to taps.
		return false;
	}

	public static class ViewHolder {
		@InjectView(R.id.friend_photo) ImageView photo;
		@InjectView(R.id.friend_name) TextView name;
		@InjectView(R.id.remove) View removeButton;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	public void remove(String email) {
		// Keeps every address not equal to email, matching case exactly, so all copies are
		// removed. A list obtained earlier from getSupervisors no longer reflects the adapter
		// afterwards.
		ArrayList<String> temp = new ArrayList<>();
		for (String e : supervisors) {
			if (!e.equals(email))
				temp.add(e);
		}
		supervisors = temp;
		notifyDataSetChanged();
	}
	
	public void addAndValidateSupervisor(String email, EditText et, Context context) {
		// Rejects, in order, an empty or malformed address, the current user's own address and one
		// already listed; the last two are compared ignoring case. Each failure sets an error on
		// the field, focuses it and adds nothing.
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			et.setError(context.getString(R.string.place_email_invalid));
			et.requestFocus();
			return;
		}
		if (email.equalsIgnoreCase(User.getCurrentUser().email)) {
			et.setError(context.getString(R.string.supervisor_error_duplicate));
			et.requestFocus();
			return;
		}
		
		for (String s : getSupervisors()) {
			if (s.equalsIgnoreCase(email)) {
				et.setError(context.getString(R.string.supervisor_error_duplicate));
				et.requestFocus();
				return;
			}
		}
		
		// Only an address that passed every check clears the field and goes to the top of the
		// list.
		et.setText(null);
		getSupervisors().add(0, email);
		notifyDataSetChanged();
	}
}
