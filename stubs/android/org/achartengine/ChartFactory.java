// Stand-in for AChartEngine's ChartFactory (not the library): only the doughnut chart is made.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	public static GraphicalView getDoughnutChartView(Context context,
			MultipleCategorySeries dataset, DefaultRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
