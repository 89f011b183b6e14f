/*
 * Serializable pair of nullable Float values; the two-argument constructor stores latitude in x
 * and longitude in y.
 */
package com.ralrivio.walterabrasiveselector.model.nsobject;

import java.io.Serializable;

public class J2DCoordinate implements Serializable {
    public Float x;
    public Float y;

    // Default constructor to Montreal's center
    public J2DCoordinate() {
        this.x = 45.51982f;
        this.y = -73.58654f;
    }

    public J2DCoordinate(Float latitude, Float longitude) {
        this.x = latitude;
        this.y = longitude;
    }
}
