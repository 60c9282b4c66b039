/*
 * Map cluster renderer that keeps a set of opened items. showItemsToCluster adds a cluster's items
 * to it and forces a recluster, and shouldRenderAsCluster then declines any cluster wholly inside
 * the set. Items are never removed, so an opened item stays opened for as long as the renderer
 * lives.
 */
package br.com.norrera.app.views;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Cluster renderer that can open a cluster: its items are then drawn as single markers, which
 * zooming alone cannot do for offers that share a place's position.
 */
public class MapClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    /**
     * Read by the renderer's background thread while clicks add to it.
     */
    private final Set<T> shownItems = Collections.synchronizedSet(new HashSet<T>());
    /**
     * Kept so that opening a cluster can make the manager cluster again.
     */
    private final ClusterManager<T> clusterManager;

    public MapClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
        this.clusterManager = clusterManager;
    }

    /**
     * Takes effect on the next ClusterManager.cluster(). The manager keeps the clusters it made
     * for each zoom and the renderer skips clusters it has drawn; adding items (none) drops them.
     */
    public void showItemsToCluster(Cluster<T> cluster) {
        shownItems.addAll(cluster.getItems());
        clusterManager.addItems(Collections.<T>emptyList());
    }

    /**
     * A cluster made only of opened items is drawn as its items; one holding any other item is
     * still drawn as a cluster.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // containsAll runs under the synchronized set's lock. The base rule, such as the minimum
        // cluster size, still decides for clusters that are not fully opened.
        return !shownItems.containsAll(cluster.getItems()) && super.shouldRenderAsCluster(cluster);
    }
}
