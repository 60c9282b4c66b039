/*
 * Provides two kinds of map helpers. One computes and caches a latitude offset for a pixel
 * distance from the map center. The others build marker icons by inflating a layout, rendering it
 * into its drawing cache and wrapping that bitmap for Google Maps. The offset method needs the map
 * already laid out, so its projection has a visible region.
 */
package br.com.norrera.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.Offer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.makeramen.RoundedDrawable;

public class MapHelper {
    /**
     * Shared by all callers, with zero meaning not yet computed. The first call with a non-null
     * map and activity fills it; later calls return it unchanged, even if the map or the screen
     * changes.
     */
    static double distanceToCenterInLat;

    public static double getDistanceToCenterInLat(Activity activity, GoogleMap map) {
        if (distanceToCenterInLat == 0 && map != null && activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The screen height minus a fixed strip scaled by density is treated as the map
            // height. yPx is half of what remains after subtracting R.dimen.map_heigth.
            float mapHeight = metrics.heightPixels - (73 * metrics.density);
            float yPx = (mapHeight - activity.getResources().getDimension(R.dimen.map_heigth))/2;

            LatLngBounds latlonBounds = map.getProjection().getVisibleRegion().latLngBounds;

            // Convert the pixel offset into a latitude offset using the visible latitude span
            double distanceLat = (latlonBounds.southwest.latitude - latlonBounds.northeast.latitude);
            // Example: mapHeight 1000 px, yPx 200, southwest latitude 10.0 and northeast 11.0 give
            // distanceLat -1.0, so the cached value is -0.2 degrees. Subtracting northeast from
            // southwest makes the result negative whenever yPx is positive.
            distanceToCenterInLat = yPx * distanceLat / mapHeight;
        }

        return distanceToCenterInLat;
    }

    public static BitmapDescriptor createUserMarkerIcon(Context context, Bitmap userBitmap) {
        View view = View.inflate(context, R.layout.user_map_marker, null);
        Bitmap bitmap = userBitmap;

        if (bitmap == null) {
            // A null photo falls back to the placeholder profile image, so the marker always shows
            // a picture.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_placeholder_profile);
        }

        bitmap = RoundedDrawable
                .fromBitmap(bitmap)
                .setCornerRadius(60)
                .setBorderWidth(0)
                .setBorderColor(Color.TRANSPARENT)
                .setOval(false)
                .toBitmap();

        ImageView image = (ImageView) view.findViewById(R.id.user_photo);
        image.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED lets the view take its natural size. Layout must follow
        // before buildDrawingCache, because a view that has not been laid out has zero size and
        // yields no drawing cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);

        return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
    }

    public static BitmapDescriptor createClusterMarkerIcon(Context context, Cluster<Offer> cluster) {
        TextView view = (TextView) View.inflate(context, R.layout.view_cluster_marker, null);
        // The marker text is the number of offers grouped in the cluster.
        view.setText(cluster.getSize() + "");
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);

        return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
    }
}
