// Stand-in for AChartEngine's GraphicalView (not the library): draws a doughnut, one ring per
// category (outermost first), each value an arc proportional to its share of the category, in the
// colour of the series renderer with the same index.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private final MultipleCategorySeries dataset;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, MultipleCategorySeries dataset, DefaultRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		// Margins are top, left, bottom, right.
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0];
		float width = getWidth() - m[1] - m[3], height = getHeight() - m[0] - m[2];
		float cx = left + width / 2, cy = top + height / 2;
		float radius = Math.min(width, height) * 0.35f * renderer.getScale();
		int categories = dataset.getCategoriesCount();
		// The rings fill the outer half of the radius; the inner half is the hole.
		float ring = radius / 2 / categories;
		paint.setStrokeWidth(ring);
		for (int c = 0; c < categories; c++) {
			double[] values = dataset.getValues(c);
			double total = 0;
			for (double v : values) {
				total += v;
			}
			if (total == 0) {
				continue;
			}
			float r = radius - c * ring - ring / 2;
			RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
			float angle = renderer.getStartAngle();
			for (int i = 0; i < values.length; i++) {
				float sweep = (float) (360 * values[i] / total);
				paint.setColor(renderer.getSeriesRendererAt(i).getColor());
				canvas.drawArc(oval, angle, sweep, false, paint);
				angle += sweep;
			}
		}
	}
}
