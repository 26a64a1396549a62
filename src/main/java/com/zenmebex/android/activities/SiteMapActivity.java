/*
 * Shows a site map as a tiled image in an osmdroid MapView, with a marker for each location and a
 * footer panel that describes the selected location and its exhibitor. Three loaders feed it: the
 * site map row sets zoom, centre and tile source, while the location and exhibitor cursors are
 * kept in fields and each arrival rebuilds the markers through updateOverlay, which joins
 * exhibitors to locations by location id. When the intent carries a location_id, that location is
 * titled, centred and shown in the footer; otherwise exhibitors marked as favourites get star
 * markers. Taps go through NearestNeighborOverlay, which picks the closest marker within a pixel
 * radius and hands it to hideAnnotations, displayMarker and displayFooter.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.SiteMapProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.PointUtils;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;
import com.zenmebex.android.widget.map.BlankTileSource;
import com.zenmebex.android.widget.map.LocationOverlayItem;
import com.zenmebex.android.widget.map.TileSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.MapView.Projection;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class SiteMapActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Read from the intent; 0 when absent, and it filters both the site map query and the location
     * query.
     */
    private long siteMapId;
    /**
     * Location to focus on; any value of 0 or less means no location was requested, which turns on
     * star markers for favourites.
     */
    private long locationId;
    private MapView mapView;
    /**
     * The marker whose footer is shown, so hideAnnotations can reset its pin when another one is
     * chosen.
     */
    private LocationOverlayItem selectedLocation;
    private ItemizedIconOverlay<LocationOverlayItem> overlay;
    private RelativeLayout footerView;
    private TextView exhibitorNameLabel;
    private WebImageView exhibitorIcon;
    private TextView locationLabel;
    private TextView exhibitorSponsorNameLabel;
    /**
     * Latest cursors from the two secondary loaders; null until loaded or after a reset, and
     * updateOverlay reads both.
     */
    private Cursor locationCursor;
    private Cursor exhibitorCursor;
    /**
     * Rebuilt by updateOverlay, keyed by location id; when two exhibitors share a location, the
     * one read later replaces the earlier.
     */
    private LongSparseArray<Exhibitor> exhibitorLocationMap = new LongSparseArray<Exhibitor>();

    public SiteMapActivity() {
        super("site_maps", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts on a blank tile source; onLoadFinished swaps in the real tiles once the site map
        // row is known.
        mapView = new MapView(this, 256, new DefaultResourceProxyImpl(this), new MapTileProviderBasic(this, new BlankTileSource()));
        mapView.setMultiTouchControls(true);

        RelativeLayout view = new RelativeLayout(this);
        view.addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContentView(view);

        // Added to the overlay manager before the loaders start, so updateOverlay always has an
        // overlay to fill.
        overlay = new NearestNeighborOverlay(this);

        mapView.getOverlayManager().add(overlay);

        siteMapId = getIntent().getLongExtra("site_map_id", 0);
        locationId = getIntent().getLongExtra("location_id", 0);
        // Loader 0 uses this activity's own callbacks to query the site map row; ids 1 and 2 must
        // differ from it because each id keeps its own callbacks.
        getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);

        long gatheringId = getActiveGathering().getId();
        // Locations and exhibitors load on separate callback objects, and either may finish first.
        getSupportLoaderManager().initLoader(1, null, new LocationLoader(this, LocationProvider.getContentUri(gatheringId)));
        getSupportLoaderManager().initLoader(2, null, new ExhibitorLoader(this, ExhibitorProvider.getContentUri(gatheringId)));

        footerView = new RelativeLayout(this);
        footerView.setPadding(UI.px(this, 5), UI.px(this, 3), UI.px(this, 5), UI.px(this, 3));
        footerView.setBackgroundColor(0xDD505050);
        // Stays hidden until a location is selected through displayFooter.
        footerView.setVisibility(View.GONE);
        LayoutParams footerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerLayout.setMargins(UI.px(this, 3), 0, UI.px(this, 3), UI.px(this, 3));
        footerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.addView(footerView, footerLayout);

        LinearLayout exhibitorLabelHolder = new LinearLayout(this);
        exhibitorLabelHolder.setOrientation(LinearLayout.VERTICAL);
        footerView.addView(exhibitorLabelHolder);

        exhibitorIcon = new WebImageView(this);
        LayoutParams exhibitorIconLayout = new LayoutParams(UI.px(this, 66), UI.px(this, 66));
        exhibitorIconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        footerView.addView(exhibitorIcon, exhibitorIconLayout);

        exhibitorNameLabel = new TextView(this);
        exhibitorNameLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        exhibitorNameLabel.setTextColor(Color.WHITE);
        exhibitorNameLabel.setTypeface(null, Typeface.BOLD);
        exhibitorNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Hidden until displayFooter finds an exhibitor name; the location label below is always
        // shown with the footer.
        exhibitorNameLabel.setVisibility(View.GONE);
        exhibitorLabelHolder.addView(exhibitorNameLabel);

        exhibitorSponsorNameLabel = new TextView(this);
        exhibitorSponsorNameLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        exhibitorSponsorNameLabel.setTextColor(Color.WHITE);
        exhibitorSponsorNameLabel.setTypeface(null, Typeface.BOLD);
        exhibitorSponsorNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        exhibitorSponsorNameLabel.setVisibility(View.GONE);
        exhibitorLabelHolder.addView(exhibitorSponsorNameLabel);

        locationLabel = new TextView(this);
        locationLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        locationLabel.setTextColor(Color.WHITE);
        locationLabel.setTypeface(null, Typeface.BOLD);
        locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        exhibitorLabelHolder.addView(locationLabel);
    }

    /**
     * Resets the previous selection's pin to the see-through pin (a starred pin stays starred, see
     * displayMarker) and hides the footer before a new item is selected.
     */
    void hideAnnotations() {
        if (selectedLocation != null) displayMarker(mapView, selectedLocation, false, true);
        footerView.setVisibility(View.GONE);
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureId);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s - %s", getFeature().getLabel(), getTitle());
    }

    @Override
    String getTrackingPath() {
        // Path built from the fixed number 2054, the active gathering id and siteMapId, e.g.
        // gathering 7 and map 3 give /apps/2054/gatherings/7/site_maps/3.
        return String.format("/apps/%d/gatherings/%d/site_maps/%d", 2054, getActiveGathering().getId(), siteMapId);
    }

    /**
     * Clears and rebuilds every marker from the current cursors; it runs after each loader change,
     * so it must not rely on which cursor arrived first.
     */
    void updateOverlay() {
        overlay.removeAllItems();
        exhibitorLocationMap.clear();
        // Without locations there is nothing to place; exhibitor data alone is ignored until
        // locations arrive.
        if (locationCursor == null) return;
        if (exhibitorCursor != null) {
            // Rewinds because the same cursor is walked again on every rebuild.
            exhibitorCursor.moveToPosition(-1);
            CursorHelper exhibitor = new CursorHelper(exhibitorCursor);
            while (exhibitorCursor.moveToNext()) {
                exhibitorLocationMap.put(exhibitor.getLong("location_id"), new Exhibitor(exhibitor));
            }
        }
        locationCursor.moveToPosition(-1);
        CursorHelper location = new CursorHelper(locationCursor);
        while (locationCursor.moveToNext()) {
            long currentLocationId = location.getLong("_id");
            String name = location.getString("name");
            GeoPoint point = new GeoPoint(location.getDouble("latitude"), location.getDouble("longitude"));

            Exhibitor exhibitor = exhibitorLocationMap.get(currentLocationId);
            Map<String, String> locationData = new HashMap<String, String>();
            locationData.put("location_id", String.valueOf(currentLocationId));
            // Markers default to the see-through pin; only a favourite exhibitor's location is
            // made visible.
            Boolean markerHidden = true;
            if (exhibitor != null) {
                locationData.put("exhibitorName", exhibitor.name);
                locationData.put("exhibitorSponsorLevel", exhibitor.sponsorLevelName);
                locationData.put("exhibitorIconUrl", exhibitor.iconUrl);
                // Stars are shown only on the overview map; when a single location is focused,
                // favourites keep the plain pin.
                if (exhibitor.isFavorite() && locationId <= 0) {
                    locationData.put("iconName", "star");
                    markerHidden = false;
                }
            }

            LocationOverlayItem item = new LocationOverlayItem(name, null, point, locationData);
            // The requested location gets an opaque pin, becomes the title and map centre, and
            // opens the footer as soon as locations load.
            if (locationId > 0 && locationId == currentLocationId) {
                setTitle(name);
                selectedLocation = item;
                displayMarker(mapView, item, false, false);
                IGeoPoint geoPoint = item.getPoint();
                mapView.getController().setCenter(geoPoint);
                displayFooter(item);
            } else {
                displayMarker(mapView, item, false, markerHidden);
            }
            // The bottom centre of the pin sits on the coordinate, so the pin's tip marks the
            // spot.
            item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
            overlay.addItem(item);
        }
    }

    /**
     * Chooses among three pin drawables: transparent applies only to items without an iconName,
     * any "star" item keeps the starred pin, and everything else gets the plain pin; animate also
     * pans the map to the item.
     */
    void displayMarker(MapView mapView, LocationOverlayItem item, Boolean animate, Boolean transparent) {
    	if (transparent && item.getLocationData().get("iconName") == null) {
    		item.setMarker(ApiCompatability.getDrawable(this, R.drawable.map_pin_transparent, null));
    	} else if(item.getLocationData().get("iconName") != null && item.getLocationData().get("iconName").equals("star")){
    		item.setMarker(ApiCompatability.getDrawable(this, R.drawable.map_pin_starred, null));
    	}else {
    		item.setMarker(ApiCompatability.getDrawable(this, R.drawable.map_pin, null));
    	}
        if (animate) mapView.getController().animateTo(item.getPoint());
    }

    /**
     * Fills the footer from the item's location data, hiding each exhibitor row whose key is
     * missing, e.g. a location with no exhibitor shows only its title.
     */
    void displayFooter(LocationOverlayItem item) {
        if (item.getLocationData().get("exhibitorName") != null) {
            exhibitorNameLabel.setText(item.getLocationData().get("exhibitorName"));
            exhibitorNameLabel.setVisibility(View.VISIBLE);
        } else {
            exhibitorNameLabel.setVisibility(View.GONE);
        }
        if (item.getLocationData().get("exhibitorSponsorLevel") != null) {
            exhibitorSponsorNameLabel.setText(item.getLocationData().get("exhibitorSponsorLevel"));
            exhibitorSponsorNameLabel.setVisibility(View.VISIBLE);
        } else {
            exhibitorSponsorNameLabel.setVisibility(View.GONE);
        }
        if (item.getLocationData().get("exhibitorIconUrl") != null) {
            exhibitorIcon.setImageURL(item.getLocationData().get("exhibitorIconUrl"));
            exhibitorIcon.setVisibility(View.VISIBLE);
        } else {
            exhibitorIcon.setVisibility(View.GONE);
        }
        locationLabel.setText(item.getTitle());
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[] { "_id", "name", "center", "zoom_start", "zoom_levels", "tile_url_template", "map_image_hash" };
        // Queries the single site map row for the active gathering and siteMapId; the args bundle
        // is not used.
        return new CursorLoader(this, SiteMapProvider.getContentUri(getActiveGathering().getId(), siteMapId), projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor leaves the blank map and skips tracking.
        if (cursor.moveToFirst()) {
            trackView();
            CursorHelper helper = new CursorHelper(cursor);
            // Zoom is the stored start plus two, e.g. zoom_start 3 gives zoom 5.
            mapView.getController().setZoom(helper.getInt("zoom_start") + 2);
            // If a location was requested and locations have already loaded, updateOverlay has
            // centred on it, so the map centre must not override it; if locations arrive later,
            // updateOverlay recentres then.
            if (locationId <= 0 || locationCursor == null) {
                setTitle(helper.getString("name"));
                IGeoPoint geoPoint = helper.getGeoPoint("center");
                mapView.getController().setCenter(geoPoint);
                Point dimensions = UI.getDisplaySize(this);
                // Scrolls by half the display in each axis, e.g. 1080x1920 scrolls by 540 and 960.
                mapView.getController().scrollBy(dimensions.x / 2, dimensions.y / 2);
            }
            // Tile source is built from the image hash, the fixed value 2, zoom_levels plus 3
            // (e.g. 4 gives 7) and the URL template.
            ITileSource tileSource = new TileSource(helper.getString("map_image_hash"), 2, helper.getInt("zoom_levels") + 3, helper.getString("tile_url_template"));
            mapView.setTileSource(tileSource);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Snapshot of one exhibitor cursor row, copied out so the data outlives cursor movement.
     */
    private class Exhibitor {
        String iconUrl;
        String sponsorLevelName;
        String name;
        String location;
        /**
         * Set from the favorite column, which is 1 when an active favourite row exists and NULL
         * otherwise.
         */
        private boolean favorite;

        public Exhibitor(CursorHelper exhibitor) {
            iconUrl = exhibitor.getString("icon_url");
            sponsorLevelName = exhibitor.getString("sponsor_level_name");
            name = exhibitor.getString("name");
            location = exhibitor.getString("location_name");
            favorite = exhibitor.getBoolean("favorite");
        }

        public boolean isFavorite(){
        	return favorite;
        }

    }

    /**
     * Loads exhibitors with their location id and name filled in by subqueries, and hands the
     * cursor to updateOverlay.
     */
    class ExhibitorLoader implements LoaderCallbacks<Cursor> {
        Context context;
        Uri contentUri;

        public ExhibitorLoader(Context context, Uri contentUri) {
            this.context = context;
            this.contentUri = contentUri;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The favorite subquery matches only exhibitor favourites whose removed_at is NULL, so
            // removed favourites read as not favourite.
            String[] projection = {
                    "exhibitors._id",
                    "icon_url",
                    "exhibitors.name",
                    "sponsor_level_name",
                    "(SELECT _id FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_id",
                    "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name",
                    "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL) AS favorite" };
            return new CursorLoader(context, contentUri, projection, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Stores the cursor before rebuilding, since updateOverlay reads the field rather than
            // the argument.
            exhibitorCursor = cursor;
            updateOverlay();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the reference on reset keeps updateOverlay from reading a cursor the loader
            // is closing.
            exhibitorCursor = null;
            updateOverlay();
        }
    }

    /**
     * Loads this site map's locations and keeps locationCursor current for updateOverlay.
     */
    private class LocationLoader implements LoaderCallbacks<Cursor> {
        Context context;
        Uri contentUri;

        public LocationLoader(Context context, Uri contentUri) {
            this.context = context;
            this.contentUri = contentUri;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = {"_id", "name", "latitude", "longitude"};
            // Only rows of this site map with a latitude are returned, so each marker gets a
            // coordinate.
            return new CursorLoader(
                    context,
                    contentUri,
                    projection,
                    "site_map_id = ? AND latitude IS NOT NULL",
                    new String[]{String.valueOf(siteMapId)},
                    null
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            locationCursor = cursor;
            updateOverlay();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // With locationCursor null, updateOverlay only clears the markers.
            locationCursor = null;
            updateOverlay();
        }
    }

    /**
     * Item overlay that reacts to the marker nearest the touch instead of the marker whose bounds
     * were hit.
     */
    class NearestNeighborOverlay extends ItemizedIconOverlay<LocationOverlayItem> {
            /**
             * Reused scratch points, so the sort below allocates no Point per comparison.
             */
            Point touchScreenPoint = new Point();
            Point itemPoint = new Point();
            Point lhItemPoint = new Point(); // Left hand
            Point rhItemPoint = new Point(); // Right hand

        public NearestNeighborOverlay(Context context) {
            super(context, new ArrayList<LocationOverlayItem>(0), null);
            // Both gestures run the same selection steps; tap returns true and long press returns
            // false.
            this.mOnItemGestureListener = new ItemizedIconOverlay.OnItemGestureListener<LocationOverlayItem>() {
                @Override
                public boolean onItemSingleTapUp(final int index, final LocationOverlayItem item) {
                    hideAnnotations();
                    selectedLocation = item;
                    displayMarker(mapView, item, true, false);
                    displayFooter(item);
                    return true;
                }

                @Override
                public boolean onItemLongPress(final int index, final LocationOverlayItem item) {
                    hideAnnotations();
                    selectedLocation = item;
                    displayMarker(mapView, item, true, false);
                    displayFooter(item);
                    return false;
                }
            };
        }

        /**
         * When no marker is within reach, falls through to the base overlay's handling.
         */
        @Override
        public boolean onSingleTapUp(final MotionEvent event, final MapView mapView) {
            return activateSelectedItems(event, mapView, new ItemizedIconOverlay.ActiveItem() {
                @Override
                public boolean run(final int index) {
                    // Delegates to the base helper, which calls the gesture listener above for the
                    // chosen index.
                    return (mOnItemGestureListener != null) && onSingleTapUpHelper(index, mItemList.get(index), mapView);
                }
            }) || super.onSingleTapUp(event, mapView);
        }

        @Override
        public boolean onLongPress(final MotionEvent event, final MapView mapView) {
            return activateSelectedItems(event, mapView, new ItemizedIconOverlay.ActiveItem() {
                @Override
                public boolean run(final int index) {
                    return (mOnItemGestureListener != null) && onLongPressHelper(index, getItem(index));
                }
            }) || super.onLongPress(event, mapView);
        }

        /**
         * Give precedence to the marker closest to the tapped point, activating it
         * only if it lies within the touch radius.
         */
        private boolean activateSelectedItems(final MotionEvent event, final MapView mapView, final ItemizedIconOverlay.ActiveItem task) {
            // An empty overlay handles nothing, which also guards the get(0) below.
            if (mItemList.isEmpty()) return false;

            // Projection taken once so every distance uses the same map state.
            final Projection projection = mapView.getProjection();
            final int eventX = (int) event.getX();
            final int eventY = (int) event.getY();

            // Compute a touch point
            projection.fromMapPixels(eventX, eventY, touchScreenPoint);

            // make a copy of the list, sort it by distance from the touch point
            final List<LocationOverlayItem> sortedItems = new ArrayList<LocationOverlayItem>(mItemList);
            // Sorts a copy so mItemList keeps its order; each comparison projects both items into
            // the shared scratch points.
            Collections.sort(sortedItems, new Comparator<OverlayItem>() {
                @Override
                public int compare(final OverlayItem lhs, final OverlayItem rhs) {
                    projection.toPixels(lhs.getPoint(), lhItemPoint);
                    projection.toPixels(rhs.getPoint(), rhItemPoint);
                    return Double.compare(PointUtils.distance(touchScreenPoint, lhItemPoint),
                            PointUtils.distance(touchScreenPoint, rhItemPoint));
                }
            });
            // The nearest item by pixel distance; equal distances keep their list order because
            // the sort is stable.
            final LocationOverlayItem selectedItem = sortedItems.get(0);

            // determine if it is within the touch area
            double touchAreaClickRadiusPX = 100;
            projection.toPixels(selectedItem.getPoint(), itemPoint);
            // Activates only within 100 pixels, e.g. the nearest pin at 60 px is selected, but at
            // 120 px nothing is.
            if (PointUtils.distance(touchScreenPoint, itemPoint) < touchAreaClickRadiusPX) {
                // The index is looked up in the original list, since the gesture helpers read
                // items by that index.
                final int index = mItemList.indexOf(selectedItem);
                task.run(index);
                return true;
            }

            // False lets onSingleTapUp and onLongPress pass the event to the base class.
            return false;
        }
    }
}
