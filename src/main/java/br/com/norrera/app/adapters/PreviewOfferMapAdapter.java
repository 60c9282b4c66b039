/*
 * Supplies a custom Google Maps info window filled from one Offer. The constructor inflates a
 * single view once and binds its fields. getInfoWindow refills and returns that same view for
 * every marker, reading the offer from currentSelected rather than from the marker, so the caller
 * must set currentSelected before the window is shown.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.Offer;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

public class PreviewOfferMapAdapter implements GoogleMap.InfoWindowAdapter {

	private View contentView;

	@InjectView(R.id.offer_image) public ImageView photoView;
	@InjectView(R.id.offer_product) public TextView productView;
	@InjectView(R.id.offer_name) public TextView nameView;

	/**
	 * The offer shown by the next getInfoWindow call; it must be non-null by then.
	 */
	public Offer currentSelected;
	
    public PreviewOfferMapAdapter(Context context) {
        contentView = View.inflate(context, R.layout.view_preview_offer_map, null);
        ButterKnife.inject(this, contentView);
    }

	@Override
    public View getInfoWindow(Marker marker) {
		productView.setText(currentSelected.product);
		nameView.setText(currentSelected.name);
		nameView.setTextColor(contentView.getContext().getResources().getColor(currentSelected.type.resourceColor));
		// Without an image URL the category icon is shown centered. With one, the icon is
		// Picasso's placeholder until the photo arrives and is cropped to fill.
		if (TextUtils.isEmpty(currentSelected.image)) {
			photoView.setScaleType(ImageView.ScaleType.CENTER);
			photoView.setImageResource(currentSelected.category.resourceIcon);
		} else {
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Clears the previous marker's photo from the reused view before the new load starts.
			photoView.setImageDrawable(null);
			Picasso.with(contentView.getContext()).load(currentSelected.image)
					.placeholder(currentSelected.category.resourceIcon).into(photoView);
		}
        return contentView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
