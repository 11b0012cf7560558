/*
 * Immutable coordinate pair whose constructor also bumps a counter shared by all points.
 */
package server;

public class Point {
  private static int number = 0;
  private int x, y;

  Point(int x, int y) {
	  number ++;
	  this.x = x;
	  this.y = y;
  }
  public String getPoint() {
	  // For example (3, 4) gives "GPSD,P=03.0 4.0,A=500.000,V=0,M=3".
	  return "GPSD,P=0" + x  + ".0 " + y + ".0,A=500.000,V=0,M=3\n";
	  
  }
 public int getX() {
	 return x;
 }
 public int getY() {
	 return y;
 }
 /**
  * Returns how many points have been created in total, not this point's own position in that
  * count.
  */
 public int getNumber() {
	 return number;
 }
}
