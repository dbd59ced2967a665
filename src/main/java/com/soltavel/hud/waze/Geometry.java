/*
 * Keeps the destination of the current route. readGeometry parses a route's JSON, keeps the last
 * pair of its coordinates array as the destination and saves the whole JSON in private
 * SharedPreferences. The single instance reloads that saved JSON when first created, so the
 * destination survives restarts until deleteLastDestCoordinates clears it. getDestCoordinates
 * turns the kept pair into a Coordinates object, or returns null when there is none or it cannot
 * be read.
 */
package com.soltavel.hud.waze;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltavel.hud.MainActivity;
import com.ma.pontus.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geometry {
    private static final String GEOMETRY = "geometry";
    private static final String COORDINATES = "coordinates";
    /**
     * Pairs store longitude first, then latitude.
     */
    private static final int INDEX_LON = 0;
    private static final int INDEX_LAT = 1;
    private static final String SHAREDREF_GEOMETRY = "SHAREDREF_GEOMETRY";
    private static final String STRING_DEST_COORDINATES = "REF_DEST_COORDINATES";

    private String TAG = this.getClass().getSimpleName();

    private JSONArray mDestCoordinatesJsonArray = null;
    private static Geometry mInstance = null;

    /**
     * Reads MainActivity.sContext, so getInstance must not be called before that is set. With
     * nothing saved, readGeometry gets null and the destination stays null.
     */
    private Geometry() {
        String lastDestString = getDestStringFromSharedPreferences();
        readGeometry(lastDestString);
    }

    public static Geometry getInstance() {
        if (mInstance == null) {
            mInstance = new Geometry();
        }
        return mInstance;
    }

    /**
     * Expects an object such as {"geometry":{"coordinates":[[lon,lat],...]}}. Every parse failure
     * returns false and leaves the previous destination and saved string unchanged.
     */
    public boolean readGeometry(String jsonGeometry) {
        if (jsonGeometry == null) {
            Log.d(TAG, "readGeometry(): " + "geometryJson == null");
            return false;
        }
        JSONObject wholeGeometryJsonObject = null;
        try {
            wholeGeometryJsonObject = new JSONObject(jsonGeometry);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        JSONObject geometry = null;
        try {
            geometry = wholeGeometryJsonObject.getJSONObject(GEOMETRY);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        JSONArray coordinates = null;
        try {
            coordinates = geometry.getJSONArray(COORDINATES);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // An empty coordinates array asks for index -1, which throws and returns false. For
            // [[1,2],[3,4]] the destination becomes [3,4].
            mDestCoordinatesJsonArray = coordinates.getJSONArray(coordinates.length() - 1);
            // When called from the constructor, this rewrites the same string that is already
            // stored.
            saveDestString(jsonGeometry);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private void saveDestString(String jsonGeometry) {
        if (mDestCoordinatesJsonArray == null) {
            return;
        }
        if (jsonGeometry == null) {
            return;
        }
        SharedPreferences sp = MainActivity.sContext.getSharedPreferences(SHAREDREF_GEOMETRY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(STRING_DEST_COORDINATES, jsonGeometry);
        // commit writes synchronously, so the string is stored before readGeometry returns.
        editor.commit();
    }

    private String getDestStringFromSharedPreferences() {
        SharedPreferences sp = MainActivity.sContext.getSharedPreferences(SHAREDREF_GEOMETRY, Context.MODE_PRIVATE);
        String destCoordinatesString = null;
        if(sp.contains(STRING_DEST_COORDINATES)){
            destCoordinatesString = sp.getString(STRING_DEST_COORDINATES, null);
        }
        return destCoordinatesString;
    }

    /**
     * getString also accepts JSON numbers and returns their text, which is then parsed. For [13.4,
     * 52.5] the result has latitude 52.5 and longitude 13.4; any missing or non-numeric entry
     * gives null.
     */
    public Coordinates getDestCoordinates() {
        if (mDestCoordinatesJsonArray == null) {
            return null;
        }
        String latitudeString = null;
        try {
            latitudeString = mDestCoordinatesJsonArray.getString(INDEX_LAT);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String longitudeString = null;
        try {
            longitudeString = mDestCoordinatesJsonArray.getString(INDEX_LON);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        double latitude,longitude;
        try {
            latitude = Double.parseDouble(latitudeString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        try {
            longitude = Double.parseDouble(longitudeString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return new Coordinates(latitude, longitude);
    }

    public void deleteLastDestCoordinates() {
        mDestCoordinatesJsonArray = null;
        SharedPreferences sp = MainActivity.sContext.getSharedPreferences(SHAREDREF_GEOMETRY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in this preferences file, not only the destination string.
        editor.clear();
        editor.commit();
    }

    /**
     * Inner class with a private constructor, so only Geometry creates instances; its values are
     * fixed once built.
     */
    public class Coordinates {

        private double mLat;
        private double mLon;

        private Coordinates(double latitude, double longitude) {
            mLat = latitude;
            mLon = longitude;
        }

        public double getLat() {
            return mLat;
        }

        public double getLon() {
            return mLon;
        }
    }
}
