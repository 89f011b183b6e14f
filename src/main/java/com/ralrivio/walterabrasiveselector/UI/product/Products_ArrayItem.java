package com.ralrivio.walterabrasiveselector.UI.product;

public class Products_ArrayItem {
    /**
     * The sections of the single product list, in the order they are shown.
     */
    public enum EItemType {
        /**
         * The values run from 0 without gaps, in display order, and getValue returns them.
         */
        Expandable_Features(0),
        Expandable_Tips(1),
        Expandable_Packaging(2),
        Expandable_Related(3);

        private int value;

        EItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
