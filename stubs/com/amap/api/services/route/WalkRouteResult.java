// Stand-in for AMap's WalkRouteResult: the app asks only for driving routes, so it carries nothing.
package com.amap.api.services.route;

public class WalkRouteResult {
}
