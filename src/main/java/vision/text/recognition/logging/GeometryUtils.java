/*
 * Geometry helpers: getBoundingBox wraps any list of points in the smallest axis-aligned Rect, and
 * getCornerPoints builds the four corners of a rotated box from a zzf.
 */
package vision.text.recognition.logging;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_text_common.zzf;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class GeometryUtils {

  /**
   * The extremes start inverted, so the first point sets every edge; an empty list yields
   * Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE). Example: (2,5) and (7,1) give Rect(2,1,7,5).
   */
  public static Rect getBoundingBox(List<Point> cornerPoints) {
    int leftX = Integer.MAX_VALUE;
    int topY = Integer.MAX_VALUE;
    int rightX = Integer.MIN_VALUE;
    int bottomY = Integer.MIN_VALUE;
    Iterator iterator = cornerPoints.iterator();

    while(iterator.hasNext()) {
      Point point = (Point)iterator.next();
      leftX = Math.min(leftX, point.x);
      rightX = Math.max(rightX, point.x);
      topY = Math.min(topY, point.y);
      bottomY = Math.max(bottomY, point.y);
    }

    return new Rect(leftX, topY, rightX, bottomY);
  }

  public static List<Point> getCornerPoints(zzf geometry) {
    Point[] cornerPoints = new Point[4];
    double theta = Math.toRadians(geometry.e);
    double sinTheta = Math.sin(theta);
    double cosTheta = Math.cos(theta);
    // Corner 0 is (a, b). Corner 1 moves c_4 along angle e in degrees, corner 2 moves d
    // perpendicular from corner 1, and corner 3 closes the box. With e=0, a=10, b=20, c_4=30, d=5
    // the corners are (10,20), (40,20), (40,25), (10,25); the int casts truncate toward zero.
    cornerPoints[0] = new Point(geometry.a, geometry.b);
    cornerPoints[1] = new Point((int)((double)geometry.a + (double)geometry.c_4 * cosTheta), (int)((double)geometry.b + (double)geometry.c_4 * sinTheta));
    cornerPoints[2] = new Point((int)((double)cornerPoints[1].x - (double)geometry.d * sinTheta), (int)((double)cornerPoints[1].y + (double)geometry.d * cosTheta));
    cornerPoints[3] = new Point(cornerPoints[0].x + (cornerPoints[2].x - cornerPoints[1].x), cornerPoints[0].y + (cornerPoints[2].y - cornerPoints[1].y));
    return Arrays.asList(cornerPoints);
  }
}
