// Stand-in for AChartEngine's SimpleSeriesRenderer (not the library): the colour of one value.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
