// Stand-in for AMap's GeocodeResult: the app never asks for forward geocoding, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
