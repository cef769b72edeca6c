/*
 * Combines Volley's success and error callbacks so one object can receive either outcome of a
 * request.
 */
package com.nornetra.ejy.utils;

import com.android.volley.Response;

public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener {
}
