// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Draws on a bitmap that becomes the view's background. Text sizes are in scaled points.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;

public class CanvasWrapper {
	private Canvas canvas;
	private Bitmap bitmap;

	/**
	 * Unlike B4A's Canvas, which draws the view's existing background onto the canvas when it
	 * initializes, this stub starts from a blank, transparent bitmap and then replaces that
	 * background with it.
	 */
	public void Initialize(View target) {
		ConcreteViewWrapper size = new ConcreteViewWrapper();
		size.setObject(target);
		bitmap = Bitmap.createBitmap(Math.max(1, size.getWidth()), Math.max(1, size.getHeight()), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		target.setBackground(new BitmapDrawable(target.getResources(), bitmap));
	}

	public void DrawColor(int color) {
		canvas.drawColor(color, PorterDuff.Mode.SRC);
	}

	public void DrawLine(float x1, float y1, float x2, float y2, int color, float strokeWidth) {
		Paint p = paint(color);
		p.setStrokeWidth(strokeWidth);
		canvas.drawLine(x1, y1, x2, y2, p);
	}

	public void DrawRect(Rect rect, int color, boolean filled, float strokeWidth) {
		Paint p = paint(color);
		p.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		canvas.drawRect(rect, p);
	}

	public void DrawText(BA ba, String text, float x, float y, Typeface typeface, float textSize, int color, Paint.Align align) {
		canvas.drawText(text, x, y, textPaint(typeface, textSize, color, align));
	}

	/** Text turned by degrees around its anchor (x, y). */
	public void DrawTextRotated(BA ba, String text, float x, float y, Typeface typeface, float textSize, int color, Paint.Align align, float degrees) {
		canvas.save();
		canvas.rotate(degrees, x, y);
		canvas.drawText(text, x, y, textPaint(typeface, textSize, color, align));
		canvas.restore();
	}

	private static Paint paint(int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		return p;
	}

	private static Paint textPaint(Typeface typeface, float textSize, int color, Paint.Align align) {
		Paint p = paint(color);
		p.setTypeface(typeface);
		p.setTextAlign(align);
		p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, BA.applicationContext.getResources().getDisplayMetrics()));
		return p;
	}

	public static class RectWrapper extends AbsObjectWrapper<Rect> {
		public void Initialize(int left, int top, int right, int bottom) {
			setObject(new Rect(left, top, right, bottom));
		}

		public int getLeft() {
			return getObject().left;
		}

		public void setLeft(int v) {
			getObject().left = v;
		}

		public int getTop() {
			return getObject().top;
		}

		public void setTop(int v) {
			getObject().top = v;
		}

		public void setRight(int v) {
			getObject().right = v;
		}

		public int getBottom() {
			return getObject().bottom;
		}

		public void setBottom(int v) {
			getObject().bottom = v;
		}
	}
}
