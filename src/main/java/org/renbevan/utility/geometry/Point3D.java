/*
 * A mutable triple of double coordinates, used both as a point and as a size. scale and translate
 * change the point in place and return it for chaining. encode writes "Point3D[x, y, z]", and
 * decode parses that form back. decode also accepts "Point2D.Float[x, y]" or "Point2D.Double[x,
 * y]" text, setting z to 0. The named constant factories build a new point on every call.
 */
package org.renbevan.utility.geometry;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Point3D implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private double z;
	
	/**
	 * Each coordinate needs a decimal point, e.g. "Point3D[1.0, -2.5, 3.0]" matches while
	 * "Point3D[1, 2, 3]" does not. An exponent, as in "1.0E7", may follow.
	 */
	private static final String pt3DRegex = "Point3D\\[((-)?\\d+\\.\\d+(?:E-?\\d+)?), ((-)?\\d+\\.\\d+(?:E-?\\d+)?), ((-)?\\d+\\.\\d+(?:E-?\\d+)?)\\]";

	/**
	 * A fresh object per call, so changing a returned point never alters later results.
	 */
	public static final Point3D ORIGIN(){
		return new Point3D(0,0,0);
	}

	public static final Point3D ONE(){
		return new Point3D(1, 1, 1);
	}

	public static final Point3D TEN(){
		return new Point3D(10, 10, 10);
	}

	public static final Point3D HUNDRED(){
		return new Point3D(100, 100, 100);
	}

	public static final Point3D THOUSAND(){
		return new Point3D(1000, 1000, 1000);
	}

	public static final Point3D TEN_THOUSAND(){
		return new Point3D(10000, 10000, 10000);
	}

	public static final Point3D HUNDRED_THOUSAND(){
		return new Point3D(100000, 100000, 100000);
	}

	public Point3D(){
		this(0, 0, 0);
	}

	public Point3D(double x, double y, double z){
		setX(x);
		setY(y);
		setZ(z);
	}

	public void setX(double x){
		this.x = x;
	}

	public double getX(){
		return x;
	}

	public void setY(double y){
		this.y = y;
	}

	public double getY(){
		return y;
	}

	public void setZ(double z){
		this.z = z;
	}

	public double getZ(){
		return z;
	}
	
	/**
	 * Euclidean distance; from (0,0,0) to (1,2,2) it is sqrt(1+4+4) = 3.
	 */
	public double distanceTo(Point3D otherPoint){
		return Math.sqrt(
				Math.pow(otherPoint.getX() - this.getX(), 2) + 
				Math.pow(otherPoint.getY() - this.getY(), 2) +
				Math.pow(otherPoint.getZ() - this.getZ(), 2));
	}

	/**
	 * Changes this point itself instead of returning a copy.
	 */
	public Point3D scale(double scaleX, double scaleY, double scaleZ){
		setX(getX() * scaleX);
		setY(getY() * scaleY);
		setZ(getZ() * scaleZ);
		return this;
	}

	public Point3D translate(double transX, double transY, double transZ){
		setX(getX() + transX);
		setY(getY() + transY);
		setZ(getZ() + transZ);
		return this;
	}
	
	public static double[] toArray(Point3D point){
		return new double[]{point.getX(), point.getY(), point.getZ()};
	}
	
	/**
	 * Reads only entries 0 to 2; a shorter array throws ArrayIndexOutOfBoundsException and extra
	 * entries are ignored.
	 */
	public static Point3D fromArray(double[] axisValues){
		return new Point3D(axisValues[0], axisValues[1], axisValues[2]);
	}
	
	private static final Pattern pt3DPattern = Pattern.compile(pt3DRegex);
	private static final String pt2DRegex = "Point2D\\.(Float|Double)\\[((-)?\\d+\\.\\d+(?:E-?\\d+)?), ((-)?\\d+\\.\\d+(?:E-?\\d+)?)\\]";
	private static final Pattern pt2DPattern = Pattern.compile(pt2DRegex);
	
	public static Point3D decode(String stringValue) {
		
		// Each call has its own matchers, so points can be decoded in parallel threads.
		Matcher pt3DMatcher = pt3DPattern.matcher(stringValue);
		
		if(pt3DMatcher.matches()){
			
			// Groups 2, 4 and 6 capture only the optional minus signs, so the numbers are in
			// groups 1, 3 and 5.
			double ptX = Double.parseDouble(pt3DMatcher.group(1));
			double ptY = Double.parseDouble(pt3DMatcher.group(3));
			double ptZ = Double.parseDouble(pt3DMatcher.group(5));
			
			return new Point3D(ptX, ptY, ptZ);
		}
		
		Matcher pt2DMatcher = pt2DPattern.matcher(stringValue);
		if(pt2DMatcher.matches()){
			
			// Group 1 holds Float or Double, so the coordinates sit in groups 2 and 4.
			double ptX = Double.parseDouble(pt2DMatcher.group(2));
			double ptY = Double.parseDouble(pt2DMatcher.group(4));
			double ptZ = 0;
			
			return new Point3D(ptX, ptY, ptZ);
		}

		// Reached for text matching neither form, including integers without a decimal point.
		throw new IllegalArgumentException("Unable to parse string [" + stringValue + "] as Point3D.");
 	}
	
	/**
	 * Double.toString always writes a decimal point, as in 1.0 or 1.0E-5, so finite points decode
	 * back; NaN or Infinity produce text that decode rejects.
	 */
	public static String encode(Point3D point) {
		StringBuilder sb = new StringBuilder();
		sb.append("Point3D[").append(point.getX()).append(", ").append(point.getY()).append(", ").append(point.getZ()).append("]");
		return sb.toString();
	}

	/**
	 * Builds a new point from the coordinates rather than calling super.clone.
	 */
	public Point3D clone() {
		return new Point3D(this.getX(), this.getY(), this.getZ());
	}
	
	public boolean equals(Object obj) {
		if(obj != null && obj instanceof Point3D) {
			Point3D otherPoint = (Point3D) obj;
			// Uses ==, so 0.0 equals -0.0 and a point with a NaN coordinate never equals anything,
			// even itself.
			return otherPoint.getX() == this.getX() && otherPoint.getY() == this.getY() && otherPoint.getZ() == this.getZ();
		}
		return false;
	}
	
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, which equals treats as the same coordinate.
		return Objects.hash(getX() + 0.0, getY() + 0.0, getZ() + 0.0);
	}
	
	public String toString() {
		return encode(this);
	}
}
