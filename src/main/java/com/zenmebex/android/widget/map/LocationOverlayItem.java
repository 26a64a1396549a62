package com.zenmebex.android.widget.map;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.Map;

/**
 * A map pin that carries the data of its location (ids, exhibitor name, icon URL and so on).
 */
public class LocationOverlayItem extends OverlayItem {
    private final Map<String, String> locationData;

    public LocationOverlayItem(String title, String snippet, GeoPoint point, Map<String, String> locationData) {
        super(title, snippet, point);
        this.locationData = locationData;
    }

    public Map<String, String> getLocationData() {
        return locationData;
    }
}
