/*
 * Checks the site map screen. A site map with three locations is inserted, plus one exhibitor at
 * the middle location, marked as a favorite. The test waits for the pins and title, checks which
 * pin drawables were used, then taps the middle pin and expects a footer with the exhibitor's
 * details. It also waits for the exhibitor icon and a map tile to load from the server, and last
 * opens the map at a given location.
 */
package com.zenmebex.android.activities;

import static org.junit.Assert.assertEquals;
import static com.zenmebex.android.TestSupport.insert;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.TestSupport;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.SiteMapProvider;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SiteMapActivityTest {

    @Test
    public void showsTilesAndPinsAndTheTappedPinsExhibitor() throws Exception {
        // Starts the server at baseUrl, which serves both the tile template's URLs and the icon
        // URL.
        TestSupport.server();
        // osmdroid caches tiles on external storage and reads them back only when it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The template's zoom, x and y placeholders are filled per tile, on paths under baseUrl.
        insert(SiteMapProvider.getContentUri(1), "_id", 5, "name", "Hall", "center", "40.0,-75.0", "zoom_start", 3, "zoom_levels", 4,
                "map_image_hash", "h1", "tile_url_template", TestSupport.baseUrl() + "tiles/{{ zoom }}/{{ x }}/{{ y }}.png");
        // Location 11 + i sits at latitude 40 + 5i and longitude -75 + 10i, so the three pins are
        // well apart for the tap.
        for (int i = 0; i < 3; i++) {
            insert(LocationProvider.getContentUri(1), "_id", 11 + i, "name", "Booth " + i, "latitude", 40 + 5 * i,
                    "longitude", -75 + 10 * i, "site_map_id", 5);
        }
        insert(ExhibitorProvider.getContentUri(1), "_id", 21, "name", "Acme", "location_id", 12, "sponsor_level_name", "Gold",
                "icon_url", TestSupport.baseUrl() + "tiles/0/0/0.png");
        // The favorite on exhibitor 21, at location 12, is what should give the middle pin its
        // starred drawable.
        insert(FavoriteResourceProvider.getExhibitorsContentUri(1), "entity_id", 21);

        final SiteMapActivity activity = Robolectric.buildActivity(SiteMapActivity.class,
                new Intent().putExtra("site_map_id", 5L)).setup().get();
        // The layout's root holds the map as child 0 and the footer as child 1; overlay 0 holds
        // the pins.
        final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final MapView mapView = (MapView) root.getChildAt(0);
        final ItemizedIconOverlay<?> overlay = (ItemizedIconOverlay<?>) mapView.getOverlays().get(0);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return overlay.size() == 3 && "Hall".equals(activity.getTitle().toString());
            }
        });
        // Only the favorite exhibitor's location gets the starred pin; the other two stay
        // transparent.
        int[] pins = { R.drawable.map_pin_transparent, R.drawable.map_pin_starred, R.drawable.map_pin_transparent };
        for (int i = 0; i < 3; i++) {
            assertEquals(pins[i], shadowOf(overlay.getItem(i).getMarker(0)).getCreatedFromResId());
        }

        // Draws once into an offscreen bitmap so the map has a projection to map points to pixels.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
        final Point center = mapView.getProjection().getCenterMapTileCoords();
        Point p = mapView.getProjection().toPixels(overlay.getItem(1).getPoint(), null);
        // Shifts the projected point by half the view size less the scroll, into the view
        // coordinates a tap event carries.
        p.offset(mapView.getWidth() / 2 - mapView.getScrollX(), mapView.getHeight() / 2 - mapView.getScrollY());
        // A single ACTION_UP at that point stands for the tap on location 12's pin.
        overlay.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0), mapView);
        final ViewGroup footer = (ViewGroup) root.getChildAt(1);
        assertEquals(View.VISIBLE, footer.getVisibility());
        ViewGroup labels = (ViewGroup) footer.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            // The footer's labels read the exhibitor's name, its sponsor level and the location's
            // name.
            assertEquals(new String[] { "Acme", "Gold", "Booth 1" }[i], ((TextView) labels.getChildAt(i)).getText().toString());
        }
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both downloads: the exhibitor icon in the footer and the tile at zoom
                // 5 under the map center.
                return ((ImageView) footer.getChildAt(1)).getDrawable() != null
                        && mapView.getTileProvider().getMapTile(new MapTile(5, center.x, center.y)) != null;
            }
        });

        // With a location_id extra the title becomes that location's name, "Booth 2" for location
        // 13.
        final SiteMapActivity located = Robolectric.buildActivity(SiteMapActivity.class,
                new Intent().putExtra("site_map_id", 5L).putExtra("location_id", 13L)).setup().get();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Booth 2".equals(located.getTitle().toString());
            }
        });
    }
}
