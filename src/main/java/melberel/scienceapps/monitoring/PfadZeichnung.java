/*
 * Draws a curved connection between two points into a bitmap the size of their bounding box. The
 * points are shifted so the box's top-left corner becomes the origin, and the curve is built from
 * two quadratic segments that meet at the midpoint. The same path is stroked three times: first a
 * wide orange border, then a thinner yellow line, then the bezierline paint. The bitmap and canvas
 * must exist before ZeichnePfad runs, because ZeichnePfad draws into the canvas itself.
 */
package melberel.scienceapps.monitoring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.ImageView;

import melberel.scienceapps.fftandpcaanalysis.R;

public class PfadZeichnung
{
	private android.graphics.Bitmap.Config _bmp_config = Bitmap.Config.ARGB_8888;
	public Bitmap bmp;
	public Canvas canv;
	public ImageView imgV;

	public int ID1;
	public int ID2;

	public Paint pLine;
	public Paint pLineBorder;

	public static final int  CONNECTION_ENDEN_COLOR = R.color.DarkOrange;
	public static final int  CONNECTION_COLOR_DARK  = Color.rgb(255, 165, 0);
	public static final int  CONNECTION_LINE_COLOR  = Color.YELLOW;
	public static final float CONNECTION_LINE_WIDTH = 1.0f;

	public Paint bezierline = new Paint()
	{
		{
			setStyle(Paint.Style.STROKE);
			setStrokeCap(Paint.Cap.ROUND);
			setStrokeWidth(CONNECTION_LINE_WIDTH);
			setAntiAlias(true);
			setColor(CONNECTION_LINE_COLOR);
		}
	};

	public PfadZeichnung(float x1, float y1, float x2, float y2)
	{
		ZeichneVerbindung(x1, y1, x2, y2);
	}

	public void ZeichneVerbindung(float x1, float y1, float x3, float y3)
	{
		// Sizes are clamped to at least 1, since createBitmap rejects a width or height of 0; for
		// example, two points with the same x give width 1.
		bmp = Bitmap.createBitmap(GetWidth((int)Math.abs (x3-x1)),GetHeight((int)Math.abs (y3-y1)), _bmp_config );
		canv  = new Canvas(bmp);

		Point startpoint = new Point ((int)x1,(int)y1);
		Point endpoint = new Point ((int)x3,(int)y3);

		canv.drawPath(ZeichnePfad(startpoint, endpoint),  bezierline);
	}

	/**
	 * Returns val, or 1 when val is 0 or negative.
	 */
	public int GetWidth(int val)
	{
		if (val < 1.0)
			return 1;

		return val;
	}

	public int GetHeight(int val)
	{
		if (val < 1.0)
			return 1;

		return val;
	}

	private Path ZeichnePfad(Point Start, Point End)
	{
		pLine = new Paint()
		{
			{
				setStyle(Paint.Style.STROKE);
				setAntiAlias(true);
				setStrokeWidth(CONNECTION_LINE_WIDTH + 0.5f);
				setColor(CONNECTION_LINE_COLOR);
			}
		};

		pLineBorder = new Paint()
		{
			{
				setStyle(Paint.Style.STROKE);
				setAntiAlias(true);
				setStrokeWidth(CONNECTION_LINE_WIDTH + 2);
				setStrokeCap(Paint.Cap.ROUND);
				setColor(CONNECTION_COLOR_DARK );
				setAlpha(254);
			}
		};

			Path            p = new Path();
		Point             mid = new Point();
		Point             start = new Point();
		Point             end = new Point();

		// Whichever end is further left gets x = 0, and the other gets the horizontal distance;
		// the y axis is handled the same way.
		if (Start.x < End.x)
		{
			start.x = 0;
			end.x = End.x - Start.x;
		}
		else
		{
			end.x = 0;
			start.x = Start.x - End.x;
		}

		if (Start.y < End.y)
		{
			start.y = 0;
			end.y = End.y - Start.y;
		}
		else
		{
			end.y = 0;
			start.y = Start.y - End.y;
		}
		mid.set((start.x + end.x) / 2, (start.y + end.y) / 2);
		p.reset();
		p.moveTo(start.x, start.y);
		// Each control point takes its y from an endpoint, so the curve leaves and arrives
		// horizontally. For example, Start (10, 50) and End (110, 20) give a path from (0, 30)
		// through (50, 15) to (100, 0), with controls at (25, 30) and (75, 0).
		p.quadTo((start.x + mid.x) / 2, start.y, mid.x, mid.y);
		p.quadTo((mid.x + end.x) / 2, end.y, end.x, end.y);


		// The border goes on first, so the thinner yellow stroke stays visible on top of it.
		canv.drawPath(p, pLineBorder);
		canv.drawPath(p, pLine);

		return p;
	}
}
