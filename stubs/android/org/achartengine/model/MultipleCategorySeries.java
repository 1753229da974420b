// Stand-in for AChartEngine's MultipleCategorySeries (not the library): keeps each category's values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries {
	private final String title;
	private final List<double[]> values = new ArrayList<double[]>();

	public MultipleCategorySeries(String title) {
		this.title = title;
	}

	/** Adds a category; the titles name its values and are not drawn. */
	public void add(String[] titles, double[] values) {
		this.values.add(values);
	}

	public int getCategoriesCount() {
		return values.size();
	}

	public double[] getValues(int category) {
		return values.get(category);
	}
}
