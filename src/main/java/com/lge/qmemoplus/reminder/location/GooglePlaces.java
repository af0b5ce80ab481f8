/*
 * Sends a place search query as an HTTP GET and turns the JSON answer into the caller's Result
 * subclass. getServiceUrl builds the address from Query.toString, switching servers when the
 * property is set. getPlaces then runs the request with fixed timeouts, parses the body with the
 * library's JSON parser and returns the result only when it lists at least one place.
 * isSupportedPlace checks a type against a fixed set of names that a search may be restricted to.
 */
package com.lge.qmemoplus.reminder.location;

import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.lge.qmemoplus.reminder.location.search.Query;
import com.lge.qmemoplus.reminder.location.search.Result;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Client of the place search web service. A query's service address can be redirected to
 * another server with the system property {@value #PROPERTY_SERVER}: its value (for example
 * "http://127.0.0.1:8080") replaces the scheme, host and port of the query's address.
 */
public class GooglePlaces {
    private static final String TAG = GooglePlaces.class.getSimpleName();

    public static final String PROPERTY_SERVER = "qmemoplus.places.server";

    /**
     * Applied to connecting and to reading separately, so each phase can wait up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    /** The place types that a search may be restricted to ("types" parameter). */
    private static final Set<String> SUPPORTED_TYPES = new HashSet<>(Arrays.asList(
            "accounting", "airport", "amusement_park", "aquarium", "art_gallery", "atm", "bakery",
            "bank", "bar", "beauty_salon", "bicycle_store", "book_store", "bowling_alley",
            "bus_station", "cafe", "campground", "car_dealer", "car_rental", "car_repair",
            "car_wash", "casino", "cemetery", "church", "city_hall", "clothing_store",
            "convenience_store", "courthouse", "dentist", "department_store", "doctor",
            "electrician", "electronics_store", "embassy", "fire_station", "florist",
            "funeral_home", "furniture_store", "gas_station", "gym", "hair_care",
            "hardware_store", "hindu_temple", "home_goods_store", "hospital", "insurance_agency",
            "jewelry_store", "laundry", "lawyer", "library", "liquor_store",
            "local_government_office", "locksmith", "lodging", "meal_delivery", "meal_takeaway",
            "mosque", "movie_rental", "movie_theater", "moving_company", "museum", "night_club",
            "painter", "park", "parking", "pet_store", "pharmacy", "physiotherapist", "plumber",
            "police", "post_office", "real_estate_agency", "restaurant", "roofing_contractor",
            "rv_park", "school", "shoe_store", "shopping_mall", "spa", "stadium", "storage",
            "store", "subway_station", "synagogue", "taxi_stand", "train_station",
            "transit_station", "travel_agency", "university", "veterinary_care", "zoo"));

    private final String mApiKey;
    private final HttpRequestFactory mRequestFactory;

    public GooglePlaces(String apiKey) {
        mApiKey = apiKey;
        // A single request factory per client, reused by every getPlaces call.
        mRequestFactory = new NetHttpTransport().createRequestFactory();
    }

    /** Whether a search can be restricted to the given place type. */
    public boolean isSupportedPlace(String type) {
        // Null or empty types are rejected before the set lookup; matching is exact and
        // case-sensitive, so "Cafe" is not supported while "cafe" is.
        return !TextUtils.isEmpty(type) && SUPPORTED_TYPES.contains(type);
    }

    /**
     * Runs the query and parses the answer into resultClass. Returns null when the answer holds no
     * result (no match, or the service refused the request).
     */
    public <T extends Result> T getPlaces(Query query, Class<T> resultClass) throws IOException {
        GenericUrl url = new GenericUrl(getServiceUrl(query));
        HttpRequest request = mRequestFactory.buildGetRequest(url);
        request.setConnectTimeout(TIMEOUT_MS);
        request.setReadTimeout(TIMEOUT_MS);
        // Without a parser, parseAs could not map the JSON body onto the @Key fields of
        // resultClass.
        request.setParser(new JsonObjectParser(GsonFactory.getDefaultInstance()));
        // A failed connection or a timeout throws here and reaches the caller as an IOException,
        // as does, by the library's default, a non-success HTTP status.
        HttpResponse response = request.execute();
        T result;
        try {
            result = response.parseAs(resultClass);
        } finally {
            // The connection is released even when parsing throws.
            response.disconnect();
        }
        if (result == null) {
            return null;
        }
        List<?> places = result.getResults();
        Log.d(TAG, "[getPlaces] status " + result.mStatus + " count "
                + (places == null ? 0 : places.size()));
        // A missing list and an empty one both give null, so an answer whose status carries no
        // places is reported the same as no match.
        if (places == null || places.isEmpty()) {
            return null;
        }
        return result;
    }

    static String getServiceUrl(Query query) {
        String url = query.toString();
        String server = System.getProperty(PROPERTY_SERVER);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "/" : url.substring(pathStart);
        // Dropping one trailing slash keeps a single slash between the server and the path, which
        // always starts with "/".
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + path;
    }
}
