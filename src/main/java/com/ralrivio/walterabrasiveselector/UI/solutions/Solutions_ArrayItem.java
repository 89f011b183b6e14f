/*
 * Pairs a list row's payload with its kind; the adapter casts the payload by kind and uses the
 * kind's value, 0 to 2, as the row view type.
 */
package com.ralrivio.walterabrasiveselector.UI.solutions;

public class Solutions_ArrayItem
{
	public enum EItemType {
		Solution_Header(0),
		Solution_Step(1),
		Solution_Product(2);

		private int value;

		private EItemType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

    public Object object;
	public EItemType type;

    public Solutions_ArrayItem(EItemType type, Object o)
	{
		object = o;
		this.type = type;
    }

}
