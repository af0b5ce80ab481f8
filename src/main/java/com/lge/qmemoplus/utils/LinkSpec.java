/*
 * Holds a link's URL and its start and end offsets as plain package-private fields.
 */
package com.lge.qmemoplus.utils;

class LinkSpec {
    int end;
    int start;
    String url;
}
