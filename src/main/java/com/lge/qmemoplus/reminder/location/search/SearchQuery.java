/*
 * Adds the search parameters shared by place queries to the inherited query builder: location as
 * "lat,lng", radius, the open-now flag and a pipe-joined type list. The setters return the query
 * itself so calls can be chained, while addType returns nothing.
 */
package com.lge.qmemoplus.reminder.location.search;

import android.location.Location;

public abstract class SearchQuery extends Query {

    public SearchQuery(String apiKey) {
        super(apiKey);
    }


    /**
     * Double.toString keeps full precision, so 37.5 and 127.0 become "37.5,127.0".
     */
    public SearchQuery setLocation(double latitude, double longitude){
        String lat = Double.toString(latitude);
        String lng = Double.toString(longitude);

        String location = lat + "," + lng;

        mQueryBuilder.addParameter("location", location);
        return this;
    }

    public SearchQuery setOpenNow(boolean value){
        mQueryBuilder.addParameter("opennow", Boolean.toString(value));
        return this;
    }

    public SearchQuery  setLocation(Location location){
        setLocation(location.getLatitude(), location.getLongitude());
        return this;
    }

    public SearchQuery  setRadius(int radius){
        mQueryBuilder.addParameter("radius",Integer.toString(radius));
        return this;
    }

    /**
     * Appends the type and a trailing pipe to whatever types value is already stored, so adding
     * cafe and then bar gives "cafe|bar|".
     */
    public void addType(String type){
        StringBuilder types = new StringBuilder();
        String previous = mQueryBuilder.getParameter("types");
        if(previous != null)
            types.append(previous);
        types.append(type).append("|");
        mQueryBuilder.addParameter("types",types.toString());
    }
    public String getTypes(){
        return mQueryBuilder.getParameter("types");
    }
}
