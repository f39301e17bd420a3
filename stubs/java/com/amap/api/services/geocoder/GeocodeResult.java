// Stands in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult, which the app's
// OnGeocodeSearchListener names but never receives here (the app asks for no forward geocoding).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
