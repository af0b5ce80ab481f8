/*
 * Tests TextSearchQuery's URL building and GooglePlaces' fetching and parsing against a local
 * PlacesServer. Before each test the server starts and its base URL is put in the system property
 * named by GooglePlaces.PROPERTY_SERVER; after each test that property is cleared and the server
 * stopped.
 */
package com.lge.qmemoplus.reminder.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.qmemoplus.reminder.location.search.Place;
import com.lge.qmemoplus.reminder.location.search.PlacesResult;
import com.lge.qmemoplus.reminder.location.search.TextSearchQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import standin.places.PlacesServer;

/** The place search query and its client, against the loopback place service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaceSearchTest {
    private PlacesServer mServer;

    @Before
    public void startServer() throws IOException {
        mServer = new PlacesServer().start();
        // Set after the server starts, since the base URL is known only then.
        System.setProperty(GooglePlaces.PROPERTY_SERVER, mServer.getBaseUrl());
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no later test picks up a dead URL.
        System.clearProperty(GooglePlaces.PROPERTY_SERVER);
        mServer.stop();
    }

    @Test
    public void textSearchParsesPlacesNearTheGivenLocation() throws IOException {
        TextSearchQuery query = new TextSearchQuery("key", "City Hall", false);
        query.setLocation(37.5, 127.0);
        query.setLanguage("en");
        PlacesResult result = new GooglePlaces("key").getPlaces(query, PlacesResult.class);

        assertNotNull(result);
        Place place = result.getResults().get(0);
        assertEquals("City Hall", place.getName());
        assertEquals("City Hall, 1 Loopback Road", place.getFormattedAddress());
        // Within 0.05 of the latitude the query was centred on.
        assertEquals(37.5, place.getGeometry().mLocation.mLat, 0.05);
        assertTrue(place.getGeometry().mViewport.mNortheast.mLat
                > place.getGeometry().mViewport.mSouthwest.mLat);
    }

    @Test
    public void locationBringsDefaultRadiusUnlessOneWasSet() {
        TextSearchQuery plain = new TextSearchQuery("key", "cafe", false);
        plain.setLocation(1.5, 2.5);
        // The location is URL-encoded: the comma between latitude and longitude appears as %2C.
        // With no radius set, 2500 is added.
        assertTrue(plain.toString().contains("location=1.5%2C2.5"));
        assertTrue(plain.toString().contains("radius=2500"));

        TextSearchQuery withRadius = new TextSearchQuery("key", "cafe", false);
        // A radius set before the location is kept rather than replaced by the default.
        withRadius.setRadius(700);
        withRadius.setLocation(1.5, 2.5);
        assertTrue(withRadius.toString().contains("radius=700"));

        withRadius.addType("cafe");
        withRadius.addType("bar");
        // Each added type is followed by a pipe, so the list ends with one.
        assertEquals("cafe|bar|", withRadius.getTypes());
    }

    @Test
    public void noMatchOrRefusedRequestGivesNoResult() throws IOException {
        GooglePlaces places = new GooglePlaces("key");
        // Null comes back both for a query of only punctuation and spaces and for an empty key.
        assertNull(places.getPlaces(new TextSearchQuery("key", "  ?! ", false), PlacesResult.class));
        assertNull(places.getPlaces(new TextSearchQuery("", "City Hall", false), PlacesResult.class));
        assertTrue(!places.isSupportedPlace("") && places.isSupportedPlace("cafe"));
    }
}
