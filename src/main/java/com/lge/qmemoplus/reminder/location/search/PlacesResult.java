/*
 * Holds places parsed from the response's "results" array and hands them back through getResults.
 */
package com.lge.qmemoplus.reminder.location.search;

import com.google.api.client.util.Key;

import java.util.List;

public class PlacesResult extends Result {
    @Key("results")
    public List<Place> mResults;

    @Override
    public List<Place> getResults() {
        return mResults;
    }
}
