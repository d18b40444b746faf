// Stand-in for Google Maps API v1 (maps.jar): Overlay.
package com.google.android.maps;

/**
 * Has no draw or tap methods, unlike the real Overlay.
 */
public abstract class Overlay {
}
