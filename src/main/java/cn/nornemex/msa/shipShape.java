/*
 * Shape that draws a filled triangle with its apex at (width/2, width/2) and a base 30 px below,
 * turned by arc degrees around the apex. draw ignores the paint passed to it and uses the one
 * given to the constructor or set_paint.
 */
package cn.nornemex.msa;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.shapes.Shape;

public class shipShape extends Shape {
	Paint _paint;
	float arc;
	
	public Paint get_paint() {
		return _paint;
	}

	public void set_paint(Paint _paint) {
		this._paint = _paint;
	}

	public shipShape(float arc,Paint paint) {
		_paint=paint;
		this.arc = arc;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		//原点
		Point p1 = new Point((int)(getWidth()/2),(int)(getWidth()/2));
		//左上角点
		Point p2 = new Point((int)(p1.x  - 30* Math.tan(20*Math.PI/180)),p1.y+30);
		//右上角点
		Point p3 = new Point((int)(p1.x  + 30* Math.tan(20*Math.PI/180)),p1.y+30);
		
		PointF p201 = new PointF();
		// Each base point is rotated about p1 by arc degrees. With arc 90, the offset (-11,30) of
		// p2 becomes (-30,-11), giving (20,39). Because screen y points down, positive arc turns
		// clockwise.
		p201.x = (float)((p2.x - p1.x)*Math.cos(arc*Math.PI/180) -( p2.y-p1.y)*Math.sin(arc*Math.PI/180) + p1.x);
		p201.y = (float)((p2.x - p1.x)*Math.sin(arc*Math.PI/180) + (p2.y-p1.y)*Math.cos(arc*Math.PI/180) + p1.y);
		PointF p301 = new PointF();
		p301.x = (float)((p3.x - p1.x)*Math.cos(arc*Math.PI/180) -( p3.y-p1.y)*Math.sin(arc*Math.PI/180) + p1.x);
		p301.y = (float)((p3.x - p1.x)*Math.sin(arc*Math.PI/180) + (p3.y-p1.y)*Math.cos(arc*Math.PI/180) + p1.y);
		Path path = new Path();
		
		path.moveTo(p1.x, p1.y);
		path.lineTo(p201.x, p201.y);
		path.lineTo(p301.x, p301.y);
		path.close();

		canvas.drawPath(path, _paint);
		
		
		
	}

}
