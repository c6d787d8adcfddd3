/* Stand-in for the Newland ME11 SDK's ModuleType: which reader module read the card. */
package com.newland.mtype;

public enum ModuleType {
    COMMON_SWIPER, COMMON_ICCARD
}
