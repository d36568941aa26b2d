/*
 * Puts a wheel-style API on the platform NumberPicker. An adapter's texts become the displayed
 * values, so the picker's value is the item index. Value changes are passed on to an
 * OnWheelChangedListener together with this view, and the cyclic setting maps to selector
 * wrapping.
 */
package ai.mobile.recipes.widget;

import ai.mobile.recipes.widget.adapters.ArrayWheelAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A spinning wheel of items on the platform's NumberPicker.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] texts = adapter.getItemTexts();
		setMinValue(0);
		// The range runs from 0 to n-1, so three texts give values 0 to 2, one per displayed
		// string.
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		// NumberPicker keeps one value-change listener, so calling this again replaces the earlier
		// listener.
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onChanged(WheelView.this, oldVal, newVal);
			}
		});
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}
}
