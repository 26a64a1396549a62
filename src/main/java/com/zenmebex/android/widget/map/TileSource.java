/*
 * An online osmdroid tile source that builds each 256-pixel JPEG tile's URL by filling the zoom, x
 * and y placeholders in a template string.
 */
package com.zenmebex.android.widget.map;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class TileSource extends OnlineTileSourceBase {
	private String urlFormat;

	public TileSource(String tileSourceName, int minimumZoomLevel,
			int maximumZoomLevel, String urlFormat) {
		super(tileSourceName, null, minimumZoomLevel, maximumZoomLevel, 256,
				".jpg");
		this.urlFormat = urlFormat;
	}

	/**
	 * Example: a tile at map zoom 5, x 3, y 7 turns "{{ zoom }}/{{ x }}/{{ y }}" into "3/3/7".
	 */
	@Override
	public String getTileURLString(MapTile pTile) {
		// The server's zoom levels are offset by 2 from the map's zoom levels
		return urlFormat.replace("{{ zoom }}", "" + (pTile.getZoomLevel() - 2))
				.replace("{{ x }}", "" + pTile.getX())
				.replace("{{ y }}", "" + pTile.getY());
	}
}
