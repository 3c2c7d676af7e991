/*
 * Gives an entity typed geometry: position, end point, length, width, height, rotation and level,
 * each stored as a geo: property on the wrapped entity through set and read back with getDouble or
 * getInteger. Setters return this so calls chain, and the grouped setters call the single ones in
 * turn. The bounding box, group transform and rotation range test are computed from the stored
 * values on each call, with nothing cached. setUnassignedPropertyDefaultValues fills the same
 * eight keys that hasCompleteGeometry checks.
 */
package org.renbevan.core.context.entity.decorations;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.geometry.Rectangle3D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XTdeGeometry extends AbstractXTEntityDecoration {


    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(XTdeGeometry.class);
    /**
     * The eight keys hasCompleteGeometry requires; the end-point keys are not among them.
     */
    public static final String[] GEOMETRIC_PROPERTIES = new String[]{"geo:posX", "geo:posY", "geo:posZ", "geo:width", "geo:length", "geo:height", "geo:rotation", "geo:level"};

    public XTdeGeometry(XTEntity decoratedEntity) {
        super(decoratedEntity);
    }

    public XTdeGeometry setEndPosition(double endX, double endY, double endZ) {
        return setEndX(endX).setEndY(endY).setEndZ(endZ);
    }

    public XTdeGeometry setEndX(double endX) {
        set("geo:endX", endX);
        return this;
    }

    /**
     * The Double from getDouble is unboxed to double, so a null result throws
     * NullPointerException. The same holds for the other primitive getters that take no default.
     */
    public double getEndX() {
        return getDouble("geo:endX");
    }

    public double getEndX(double defaultValue) {
        return getDouble("geo:endX", defaultValue);
    }

    public XTdeGeometry setEndY(double endY) {
        set("geo:endY", endY);
        return this;
    }

    public double getEndY() {
        return getDouble("geo:endY");
    }

    public double getEndY(double defaultValue) {
        return getDouble("geo:endY", defaultValue);
    }

    public XTdeGeometry setEndZ(double endZ) {
        set("geo:endZ", endZ);
        return this;
    }

    public double getEndZ() {
        return getDouble("geo:endZ");
    }

    public double getEndZ(double defaultValue) {
        return getDouble("geo:endZ", defaultValue);
    }


    public XTdeGeometry setPosition(double posX, double posY, double posZ) {
        return setPosX(posX).setPosY(posY).setPosZ(posZ);
    }

    public Point3D getPosition() {
        return new Point3D(getPosX(), getPosY(), getPosZ());
    }

    public XTdeGeometry setPosX(double posX) {
        set("geo:posX", posX);
        return this;
    }

    public double getPosX() {
        return getDouble("geo:posX");
    }

    public double getPosX(double defaultValue) {
        return getDouble("geo:posX", defaultValue);
    }

    public XTdeGeometry setPosY(double posY) {
        set("geo:posY", posY);
        return this;
    }

    public double getPosY() {
        return getDouble("geo:posY");
    }

    public double getPosY(double defaultValue) {
        return getDouble("geo:posY", defaultValue);
    }

    public XTdeGeometry setPosZ(double posZ) {
        set("geo:posZ", posZ);
        return this;
    }

    public double getPosZ() {
        return getDouble("geo:posZ");
    }

    public double getPosZ(double defaultValue) {
        return getDouble("geo:posZ", defaultValue);
    }

    public XTdeGeometry shiftPosition(double shiftX, double shiftY) {
        return shiftPosition(shiftX, shiftY, 0);
    }

    /**
     * Missing coordinates count as 0 before the shift, so shifting an entity with no geo:posX by 5
     * sets it to 5. All three axes are written back, including geo:posZ when its shift is 0.
     */
    public XTdeGeometry shiftPosition(double shiftX, double shiftY, double shiftZ) {
        return setPosX(getPosX(0) + shiftX).setPosY(getPosY(0) + shiftY).setPosZ(getPosZ(0) + shiftZ);
    }

    public XTdeGeometry setDimensions(double length, double width, double height) {
        return setLength(length).setWidth(width).setHeight(height);
    }

    /**
     * Ordered length, width, height, so its X component is the length.
     */
    public Point3D getDimensions() {
        return new Point3D(getLength(), getWidth(), getHeight());
    }

    public XTdeGeometry setLength(double length) {
        set("geo:length", length);
        return this;
    }

    public double getLength() {
        return getDouble("geo:length");
    }

    public double getLength(double defaultValue) {
        return getDouble("geo:length", defaultValue);
    }

    public XTdeGeometry setWidth(double width) {
        set("geo:width", width);
        return this;
    }

    public double getWidth() {
        return getDouble("geo:width");
    }

    public double getWidth(double defaultValue) {
        return getDouble("geo:width", defaultValue);
    }

    public XTdeGeometry setHeight(double height) {
        set("geo:height", height);
        return this;
    }

    /**
     * Returns a boxed Double, unlike the other size getters, so a null result is passed on here
     * instead of being unboxed.
     */
    public Double getHeight() {
        return getDouble("geo:height");
    }

    public Double getHeight(double defaultValue) {
        return getDouble("geo:height", defaultValue);
    }


    public XTdeGeometry setLevel(int level) {
        set("geo:level", level);
        return this;
    }

    public int getLevel() {
        return getInteger("geo:level");
    }

    /**
     * Tests has first, because getLevel unboxes the Integer from getInteger and no defaulting
     * getInteger is used here.
     */
    public int getLevel(int defaultValue) {
        if (has("geo:level")) {
            return getLevel();
        } else {
            return defaultValue;
        }
    }

    public XTdeGeometry setRotation(double rotation) {
        set("geo:rotation", rotation);
        return this;
    }

    public double getRotation() {
        return getDouble("geo:rotation");
    }

    public double getRotation(double defaultValue) {
        return getDouble("geo:rotation", defaultValue);
    }

    /**
     * Pairs width with X and length with Y: position (0,0,0) with width 2, length 5 and height 3
     * gives (2,5,3).
     */
    public Point3D calculateBoundingPosition() {
        return new Point3D(getPosX() + getWidth(), getPosY() + getLength(), getPosZ() + getHeight());
    }

    public Rectangle3D calculateBoundingBox() {
        // Rectangle3D takes its size as (width, length, height), unlike getDimensions.
        return new Rectangle3D(getPosition(), new Point3D(getWidth(), getLength(), getHeight()));
    }

    public boolean hasCompleteGeometry() {
        for (String geoPropertyName : GEOMETRIC_PROPERTIES) {
            if (!has(geoPropertyName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Positions and rotation default to 0.0, sizes to 1000.0 and level to the Integer 0, each only
     * when absent. Returns true if at least one key was filled, and false if all were already
     * present.
     */
    public boolean setUnassignedPropertyDefaultValues() {
        logger.debug("Setting unassigned geometric property values for [{}].", getId());
        boolean setUnassignedProperties = false;
        for (String posProperty : new String[]{"geo:posX", "geo:posY", "geo:posZ"}) {
            if (!has(posProperty)) {
                set(posProperty, 0.0);
                setUnassignedProperties = true;
            }
        }

        for (String sizeProperty : new String[]{"geo:length", "geo:width", "geo:height"}) {
            if (!has(sizeProperty)) {
                set(sizeProperty, 1000.0);
                setUnassignedProperties = true;
            }
        }

        if (!has("geo:rotation")) {
            set("geo:rotation", 0.0);
            setUnassignedProperties = true;
        }

        if (!has("geo:level")) {
            set("geo:level", 0);
            setUnassignedProperties = true;
        }

        return setUnassignedProperties;
    }

    public static boolean setUnassignedPropertyDefaultValues(XTEntity entity) {
        return entity.asGeometry().setUnassignedPropertyDefaultValues();
    }

    /**
     * Scales the position about groupCenter on each axis, then adds groupTranslation: center X 10,
     * scale X 2, translation X 5 and posX 12 give 10 + 5 + (12 - 10) * 2 = 19. Size and rotation
     * are left unchanged, and positions are read without defaults.
     */
    public void transformWithGroup(Point3D groupCenter, Point3D groupScale, Point3D groupTranslation) {
        // Captured before the update only for the debug log.
        Point3D initialPoint = getPosition();

        double resultX = groupCenter.getX() + groupTranslation.getX()
                + (getPosX() - groupCenter.getX()) * groupScale.getX();

        double resultY = groupCenter.getY() + groupTranslation.getY()
                + (getPosY() - groupCenter.getY()) * groupScale.getY();

        double resultZ = groupCenter.getZ() + groupTranslation.getZ()
                + (getPosZ() - groupCenter.getZ()) * groupScale.getZ();

        setPosition(resultX, resultY, resultZ);
        logger.debug("Transformed enity [{}] from [{}] to [{}].", getId(), initialPoint, getPosition());
    }

    /**
     * Half-open range: with min 0 and max 90, rotation 0 matches but 90 does not.
     */
    public boolean isRotation(double minRotation, double maxRotation) {
        double rotation = getRotation();
        return rotation >= minRotation && rotation < maxRotation;
    }

    /**
     * Same test, but uses defaultRotation when geo:rotation is absent.
     */
    public boolean isRotation(double defaultRotation, double minRotation, double maxRotation) {
        double rotation = getRotation(defaultRotation);
        return rotation >= minRotation && rotation < maxRotation;
    }
}
