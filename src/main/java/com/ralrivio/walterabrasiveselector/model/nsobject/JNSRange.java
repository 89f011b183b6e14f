/*
 * Mutable pair of nullable Integer values; the no-argument constructor starts at location 0 with
 * length 1.
 */
package com.ralrivio.walterabrasiveselector.model.nsobject;

public class JNSRange {
    public Integer location;
    public Integer length;

    public JNSRange() {
        this.location = 0;
        this.length = 1;
    }

    public JNSRange(Integer location, Integer length) {
        this.location = location;
        this.length = length;
    }
}
