package com.mobile.taxibooking.ui.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Google directions answer into routes: each route is the list of points of all its
 * steps' polylines, each point a map with "lat" and "lng" as strings.
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    decodePoly(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"), path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Google's encoded polyline: per point a latitude then a longitude delta in 1e-5 degrees, each
     * zig-zag encoded in 5-bit chunks offset by 63, low chunk first, 0x20 marking more chunks.
     */
    private void decodePoly(String encoded, List<HashMap<String, String>> path) {
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int n = 0; n < 2; n++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                deltas[n] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            lat += deltas[0];
            lng += deltas[1];
            HashMap<String, String> point = new HashMap<>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }
}
