/*
 * Text-search form of the place query: the constructor stores the search text, and giving a
 * location also sets a 2500 radius unless a radius was already set.
 */
package com.lge.qmemoplus.reminder.location.search;

import android.location.Location;

public class TextSearchQuery extends SearchQuery  {

    public   TextSearchQuery(String apiKey, String query, boolean includeDetails)
    {
        super(apiKey);
        setQuery(query);
    }
    /**
     * The radius is filled in only when absent, so an earlier setRadius call wins over the
     * default.
     */
    @Override
    public TextSearchQuery setLocation(double latitude, double longitude)
    {
        super.setLocation(latitude, longitude);

        // Default radius
        if(mQueryBuilder.getParameter("radius") == null)
            setRadius(2500);

        return this;
    }
    @Override
    public TextSearchQuery setLocation(Location location)
    {
        return setLocation(location.getLatitude(), location.getLongitude());
    }
    public void setQuery(String query) {
        mQueryBuilder.addParameter("query", query);
    }
    @Override
    public String getUrl() {
        return "https://maps.googleapis.com/maps/api/place/textsearch/json?";
    }

}
