// Stand-in for Google Maps API v1 (maps.jar): MapController.
package com.google.android.maps;

public class MapController {

	private static final int MAX_ZOOM = 21;
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once; the real controller pans there smoothly.
		setCenter(point);
	}

	/** Each zoom level halves the span seen; level 1 shows the whole world. */
	public int setZoom(int zoomLevel) {
		int zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		map.zoomLevel = zoom;
		map.latitudeSpanE6 = 180000000 >> (zoom - 1);
		map.longitudeSpanE6 = 360000000 >> (zoom - 1);
		map.invalidate();
		return zoom;
	}

	/** Shows the given spans, at the deepest zoom level whose view holds them. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = 1;
		while (zoom < MAX_ZOOM && (180000000 >> zoom) >= latSpanE6 && (360000000 >> zoom) >= lonSpanE6) {
			zoom++;
		}
		map.zoomLevel = zoom;
		map.latitudeSpanE6 = latSpanE6;
		map.longitudeSpanE6 = lonSpanE6;
		map.invalidate();
	}
}
