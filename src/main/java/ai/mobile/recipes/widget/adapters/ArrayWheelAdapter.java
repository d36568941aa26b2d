/*
 * Holds an item array and gives each item's toString text, in array order, for WheelView to
 * display.
 */
package ai.mobile.recipes.widget.adapters;

import android.content.Context;

/**
 * The items a WheelView shows, as their text.
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public String[] getItemTexts() {
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			// Each item must be non-null, or toString throws.
			texts[i] = items[i].toString();
		}
		return texts;
	}
}
