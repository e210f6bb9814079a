// Stand-in for AMap's GeocodeResult: the answer of an address-to-point search (the app asks none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
