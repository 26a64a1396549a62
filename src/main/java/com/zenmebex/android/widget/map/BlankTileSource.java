/*
 * An osmdroid bitmap tile source named "blank" with 256-pixel PNG tiles.
 */
package com.zenmebex.android.widget.map;

import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class BlankTileSource extends BitmapTileSourceBase {
	public BlankTileSource() {
		super("blank", null, 0, 0, 256, ".png");
	}
}
