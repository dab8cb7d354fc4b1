// Stand-in for Slidr's com.r0adkll.slidr.model.SlidrPosition: the edge the activity is swiped away from.
package com.r0adkll.slidr.model;

public enum SlidrPosition {
    /**
     * Swiped from the left edge to the right.
     */
    LEFT
}
