/*
 * Stand-in for LG SUI's calendar strategy (com.lge.sui.widget.control): the earliest and latest
 * dates a calendar picker offers; null means no bound.
 */
package com.lge.sui.widget.control;

import java.util.Calendar;

public interface SUICalendarStrategy {
    Calendar getMinDate();

    Calendar getMaxDate();
}
