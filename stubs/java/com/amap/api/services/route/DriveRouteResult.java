// Stands in for the AMap search SDK's com.amap.api.services.route.DriveRouteResult, which the app's
// OnRouteSearchListener names but never receives here (the app asks for walking routes only).
package com.amap.api.services.route;

public class DriveRouteResult {
}
