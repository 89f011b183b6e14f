/*
 * Pairs a row kind with an untyped payload; the kind's number doubles as the adapter's view type,
 * and item rows carry a WAFilter while the header row carries null.
 */
package com.ralrivio.walterabrasiveselector.UI.query;

public class Query_ArrayItem {
    public enum EItemType {
        // Type of Header
        Query_Header(0),    // Section Header
        Query_Item(1);     // Row Label only


        private int value;

        EItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Class Members
    public EItemType type;
    public Object object;

    // Constructors
    public Query_ArrayItem(EItemType type, Object object) {
        this.object = object;
        this.type = type;
    }
}
