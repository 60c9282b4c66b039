/*
 * Shows the comments of one offer and lets the author delete their own. Each row shows the
 * author's photo and name, a marker for comments left by a place, the message, and a delete icon
 * for comments flagged as owned. Deletion asks for confirmation through BaseActivity.dialog and
 * removes the comment from the list at once. It then calls the API with the adapter's offer id; if
 * the call fails, the comment is put back where it was and a toast shows the error.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.BaseActivity;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Comment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsAdapter extends BaseAdapter {
    private final long offerId;
    /**
     * Exposed as-is by getItems, so changes callers make show up in the rows once
     * notifyDataSetChanged is called.
     */
    ArrayList<Comment> items;

    public CommentsAdapter(long offerId) {
        super();
        this.offerId = offerId;
        items = new ArrayList<>();
    }

    public ArrayList<Comment> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Comment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are neither clickable nor selectable as list items; the delete icon still takes clicks
     * through its own listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Comment comment = getItem(position);
        ViewHolder holder;
        // Views are only ever created here, so a recycled view's tag is always this adapter's
        // ViewHolder.
        if (convertView == null) {
            convertView = View.inflate(viewGroup.getContext(), R.layout.item_comment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A user author wins over a place. Only place comments show the place indicator. With
        // neither, the name is hidden. A photo still loading for the row's previous comment is
        // cancelled first.
        Picasso.with(viewGroup.getContext()).cancelRequest(holder.photoImageView);
        if (comment.user != null) {
            if (comment.user.photo == null) {
                holder.photoImageView.setImageResource(R.drawable.img_placeholder_profile);
            } else {
                Picasso.with(viewGroup.getContext()).load(comment.user.photo).placeholder(R.drawable.img_placeholder_profile).into(holder.photoImageView);
            }
            holder.userTextView.setText(comment.user.name);
            holder.userTextView.setVisibility(View.VISIBLE);
            holder.placeIndicator.setVisibility(View.INVISIBLE);

        } else if (comment.place != null) {
            holder.photoImageView.setImageResource(R.drawable.icon_store_avatar);
            holder.userTextView.setText(comment.place.name);
            holder.userTextView.setVisibility(View.VISIBLE);
            holder.placeIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.photoImageView.setImageResource(R.drawable.img_placeholder_profile);
            holder.userTextView.setVisibility(View.GONE);
            holder.placeIndicator.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind, so a recycled row deletes the comment it now shows
        // rather than the one it showed before.
        if (comment.owner) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteComment(v.getContext(), comment);
                }
            });
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        holder.messageTextView.setText(comment.message);

        return convertView;
    }

    private void confirmDeleteComment(Context context, final Comment comment) {

        String message = context.getString(R.string.fragment_comments_confirm_delete_message);

        BaseActivity.dialog(context, R.string.fragment_comments_confirm_delete_title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(comment);
            }
        }, R.string.yes, R.string.no);
    }

    /**
     * Removes first, so the row disappears without waiting for the server. The index is kept so a
     * failure can reinsert the comment at the same place: deleting the third of five comments
     * takes it from index 2, and a failed call puts it back at index 2.
     */
    protected void deleteComment(final Comment comment) {
        final int index = items.indexOf(comment);
        items.remove(index);
        notifyDataSetChanged();
        ApiClient.getDBuyServices().deleteComment(offerId, comment.remoteId, new ApiCallback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                // Lets ApiCallback's own failure handling run before the row is restored.
                super.failure(error);
                items.add(index, comment);
                notifyDataSetChanged();

                // The callback holds no view, so the context from DBuyApplication supplies the
                // strings and the toast.
                Context context = DBuyApplication.context;
                String message = context.getString(R.string.fragment_comments_delete_message, BaseActivity.getErrorMessage(context, error));
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ButterKnife fills these fields from the annotated ids; the row layout must contain every one
     * of them or inject fails.
     */
    protected static class ViewHolder {

        @InjectView(R.id.user_photo)            ImageView photoImageView;
        @InjectView(R.id.user_name)             TextView userTextView;
        @InjectView(R.id.comment_message)       TextView messageTextView;
        @InjectView(R.id.place_indicator)       View placeIndicator;
        @InjectView(R.id.img_delete)            ImageView deleteIcon;

        public ViewHolder(View rootView) {
            ButterKnife.inject(this, rootView);
        }
    }
}
