package org.renbevan.core.element.transformer;

import java.util.List;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.crosstalk.XTContextUtility;
import org.renbevan.utility.geometry.Point3D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <code>GeometryCenterAndScaleTransformer</code> applies a global scaling and
 * translation on all geometric entities in the context.  It takes an optional
 * {@link FilterCriteria} to filter any entities that should not be transformed.
 * Global scaling and translation can be applied via the scaling and centerPoint
 * parameters.
 *
 */
public class GeometryCenterAndScaleTransformer extends AbstractTransformer {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(GeometryCenterAndScaleTransformer.class);
	
	public static final String TYPE = "Transformer-GeometryCenterAndScale";

	/**
	 * Defaults move the group center to the origin with a scaling of 1 on every axis.
	 */
	public static final Point3D DEFAULT_CENTER_POINT = new Point3D(0.0, 0.0, 0.0);
	public static final Point3D DEFAULT_SCALING = new Point3D(1.0, 1.0, 1.0);

	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-transformation", position = 1)
	private Point3D centerPoint;
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-transformation", position = 2)
	private Point3D scaling;
	
	/**
	 * Initializes using a random identifier with default values.
	 */
	public GeometryCenterAndScaleTransformer(){
		this(IdentifierUtility.generateRandomIdentifier());
	}
	
	
	/**
	 * Initializes with the specified identifier and default values.
	 * 
	 * @param id the identifier to use.
	 */
	public GeometryCenterAndScaleTransformer(String id){
		this(id, DEFAULT_CENTER_POINT, DEFAULT_SCALING);
	}
	
	/**
	 * Initializes with the specified identifier and parameters.
	 * 
	 * @param id the identifier to use.
	 * @param centerPoint the point at which we should center.
	 * @param scaling the 3-D scaling to apply.
	 */
	public GeometryCenterAndScaleTransformer(String id, Point3D centerPoint, Point3D scaling){
		super(id, TYPE);
		setCenterPoint(centerPoint);
		setScaling(scaling);
	}
	
	public void setCenterPoint(Point3D centerPoint){
		this.centerPoint = centerPoint;
	}
	
	public Point3D getCenterPoint(){
		return centerPoint;
	}
	
	public void setScaling(Point3D scaling){
		this.scaling = scaling;
	}
	
	public Point3D getScaling(){
		return scaling;
	}
	
	/**
	 * Transforms the context.
	 * 
	 * @throws XTProcessingException 
	 */
	@Override
	public void transform() throws XTProcessingException{
		getTaskMonitor().setTaskStatus("Transforming geometric entities...");
		getTaskMonitor().setIsIndefinite(true);
		logger.info("Filtering entities...");
		
		// Only entities accepted by the transform filter are candidates.
		List<XTEntity> acceptedEntities = getContext().filter(getTransformFilter());
		
		//Filters out all invalid entities from this list.
		FilterCriteria filterCriteria = 
				FilterCriteriaFactory.isNotNull(
						"geo:posX", 
						"geo:posY", 
						"geo:posZ");
		// Entities missing any of the three position properties are dropped, so the centers below
		// and the transformation use only fully positioned entities.
		List<XTEntity> geoEntities = XTContextUtility.filterEntities(acceptedEntities, filterCriteria);
		
		logger.info("Calculating translation...");
		Point3D centerPoint = getCenterPoint();
		// The translation moves the current center onto centerPoint. For example, a current center
		// x of 40 with a centerPoint x of 10 gives transX = 10 - 40 = -30.
		double transX = centerPoint.getX() - XTContextUtility.findCenterOfPropertyValue("geo:posX", geoEntities);
		double transY = centerPoint.getY() - XTContextUtility.findCenterOfPropertyValue("geo:posY", geoEntities);
		double transZ = centerPoint.getZ() - XTContextUtility.findCenterOfPropertyValue("geo:posZ", geoEntities);
		
		Point3D translation = new Point3D(transX, transY, transZ);		
		// Scaling is passed through unchanged; only the translation is derived from the data.
		transformEntities(geoEntities, translation, getScaling());
	}
	
	/**
	 * Applies scaling and translation to the specified entities.
	 * 
	 * @param transformedEntities the entities to transform.
	 * @param translation the translation in 3 dimensions.
	 * @param scaling the scaling in 3 dimensions.
	 */
	public static void transformEntities(List<XTEntity> transformedEntities, Point3D translation, Point3D scaling){
		logger.info("Transforming entities...");
		// Recomputed from the same list with the same per-axis calls, so when called from
		// transform it equals the center that the translation was measured from.
		Point3D groupCenter = findGroupCenter(transformedEntities);
		
		logger.info("Translation [{}], Scaling [{}], GroupCenter [{}].", translation, scaling, groupCenter);
		for(XTEntity entity : transformedEntities){
			// Every entity gets the same group center, scaling and translation.
			entity.as(XTdeGeometry.class).transformWithGroup(groupCenter, scaling, translation);
		}
	}
	
	/**
	 * Finds the group center for the specified entities.
	 * 
	 * @param groupEntities the entities to find the center of.
	 * @return the centerpoint, determined by a 3D average.
	 */
	public static Point3D findGroupCenter(List<XTEntity> groupEntities){
		// Each axis is computed on its own from its position property.
		double grpCenterX = XTContextUtility.findCenterOfPropertyValue("geo:posX", groupEntities);
		double grpCenterY = XTContextUtility.findCenterOfPropertyValue("geo:posY", groupEntities);
		double grpCenterZ = XTContextUtility.findCenterOfPropertyValue("geo:posZ", groupEntities);
		
		return new Point3D(grpCenterX, grpCenterY, grpCenterZ);
	}
}
