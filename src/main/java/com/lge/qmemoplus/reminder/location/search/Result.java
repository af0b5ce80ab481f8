package com.lge.qmemoplus.reminder.location.search;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * A place search response. "status" is the service's answer code (OK, ZERO_RESULTS,
 * REQUEST_DENIED, ...); subclasses give the typed list of results.
 */
public abstract class Result {

    @Key("status")
    public String mStatus;

    public abstract List<Place> getResults();
}
