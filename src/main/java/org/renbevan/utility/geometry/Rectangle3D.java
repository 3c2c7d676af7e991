/*
 * An axis-aligned box given by a corner position and a dimensions point whose x, y and z are
 * width, length and height. The constructor and the Point3D setters store the given objects
 * themselves. Coordinate setters, translate and scale then modify those objects in place, so a
 * point shared with other code changes along with the box. The far corner is position plus
 * dimensions, and contains tests inclusively against it.
 */
package org.renbevan.utility.geometry;

import java.io.Serializable;
import java.util.Objects;

public class Rectangle3D implements Serializable {

	private static final long serialVersionUID = 1L;

	private Point3D position;
	private Point3D dimensions;

	/**
	 * Both points must be non-null before any coordinate getter or setter is used, since those
	 * dereference them.
	 */
	public Rectangle3D(Point3D position, Point3D size) {
		setPosition(position);
		setDimensions(size);
	}

	public void setPosition(Point3D position) {
		this.position = position;
	}

	/**
	 * Unlike setPosition(Point3D), this writes into the existing position object.
	 */
	public void setPosition(double posX, double posY, double posZ) {
		setX(posX);
		setY(posY);
		setZ(posZ);
	}

	public Point3D getPosition() {
		return position;
	}

	public Rectangle3D setX(double posX) {
		getPosition().setX(posX);
		return this;
	}

	public double getX() {
		return getPosition().getX();
	}

	public Rectangle3D setY(double posY) {
		getPosition().setY(posY);
		return this;
	}

	public double getY() {
		return getPosition().getY();
	}

	public Rectangle3D setZ(double posZ) {
		getPosition().setZ(posZ);
		return this;
	}

	public double getZ() {
		return getPosition().getZ();
	}

	public void setDimensions(Point3D dimensions) {
		this.dimensions = dimensions;
	}

	public void setDimensions(double width, double length, double height) {
		setWidth(width);
		setLength(length);
		setHeight(height);
	}

	public Point3D getDimensions() {
		return dimensions;
	}

	public Rectangle3D setWidth(double width) {
		getDimensions().setX(width);
		return this;
	}

	public double getWidth() {
		return getDimensions().getX();
	}

	public Rectangle3D setLength(double length) {
		getDimensions().setY(length);
		return this;
	}

	public double getLength() {
		return getDimensions().getY();
	}

	public Rectangle3D setHeight(double height) {
		getDimensions().setZ(height);
		return this;
	}

	public double getHeight() {
		return getDimensions().getZ();
	}

	/**
	 * Position (1,2,3) with size (4,5,6) gives (5,7,9).
	 */
	public Point3D calculateBoundingPoint() {
		return new Point3D(getX() + getWidth(), getY() + getLength(), getZ() + getHeight());
	}

	public boolean contains(Point3D point) {
		Point3D boundingPoint = calculateBoundingPoint();
		// Bounds are inclusive on both sides; a negative size on any axis puts the bounding point
		// below the position, so no point is contained.
		return getX() <= point.getX() && point.getX() <= boundingPoint.getX() && getY() <= point.getY() && point.getY() <= boundingPoint.getY()
				&& getZ() <= point.getZ() && point.getZ() <= boundingPoint.getZ();
	}

	public Rectangle3D translate(Point3D translation) {
		return translate(translation.getX(), translation.getY(), translation.getZ());
	}

	public Rectangle3D translate(double transX, double transY, double transZ) {
		// Moves only the position; dimensions stay as they are.
		setPosition(getX() + transX, getY() + transY, getZ() + transZ);
		return this;
	}

	public Rectangle3D scale(Point3D scale) {
		return scale(scale.getX(), scale.getY(), scale.getZ());
	}

	public Rectangle3D scale(double scaleX, double scaleY, double scaleZ) {
		// Only the size changes, so the box grows or shrinks from its fixed corner; width 4 scaled
		// by 2 becomes 8.
		getDimensions().scale(scaleX, scaleY, scaleZ);
		return this;
	}

	public boolean equals(Object otherObject) {

		if (this == otherObject) {
			return true;
		}

		if (otherObject != null && otherObject instanceof Rectangle3D) {
			Rectangle3D otherRect = (Rectangle3D) otherObject;
			// Compares coordinates through Point3D.equals, which stays consistent with hashCode
			// because both delegate to Point3D.
			return getPosition().equals(otherRect.getPosition()) && getDimensions().equals(otherRect.getDimensions());
		}

		return false;
	}

	public int hashCode() {
		return Objects.hash(getPosition(), getDimensions());
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Rectangle3D[(").append(getX()).append(", ").append(getY()).append(", ").append(getZ()).append(");(").append(getWidth()).append(", ")
				.append(getLength()).append(", ").append(getHeight()).append(")]");
		return sb.toString();
	}
}
