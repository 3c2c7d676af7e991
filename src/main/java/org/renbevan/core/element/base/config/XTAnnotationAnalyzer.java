package org.renbevan.core.element.base.config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbevan.utility.java.reflection.BlackScryUtility;

/**
 * Crosstalk Annotation Analyzer.
 * 
 */
public class XTAnnotationAnalyzer {

	private Class<?> baseClass;

	private Map<String, List<Field>> basicMap;

	private Map<String, List<Field>> extendedMap;

	private Map<String, List<Field>> miscellaneousMap;

	/**
	 * Crosstalk Annotation Analyzer.
	 * 
	 * @param baseClass
	 *            <code>Class</code> base class to collect annotations from.
	 */
	public XTAnnotationAnalyzer(Class<?> baseClass) {
		// Annotations are collected eagerly, so every getter below sees filled maps as soon as the
		// constructor returns.
		this.baseClass = baseClass;
		this.basicMap = new HashMap<String, List<Field>>();
		this.extendedMap = new HashMap<String, List<Field>>();
		this.miscellaneousMap = new HashMap<String, List<Field>>();
		collectAnnotations();
	}

	/**
	 * Returns the map for the given <code>CTXConfigType</code>.
	 * 
	 * @param configType
	 *            <code>CTXConfigType</code> config type.
	 * @return <code>Map<String, List<Field>></code> map of fields for the given
	 *         <code>CTXConfigType</code>.
	 * 
	 */
	public Map<String, List<Field>> getTypeMap(CTXConfigType configType) {
		switch (configType) {
		case BASIC:
			return this.basicMap;
		case EXTENDED:
			return extendedMap;
		case MISCELLANEOUS:
			return miscellaneousMap;
		default:
			// Only reachable if a constant is added to CTXConfigType without a case here; a null
			// configType throws NullPointerException at the switch instead.
			throw new RuntimeException("Unexpected CTXConfigType [" + configType + "].");
		}
	}

	/**
	 * Has group.
	 * 
	 * @param configType
	 *            <code>CTXConfigType</code> config type.
	 * @param groupName
	 *            <code>String</code> group name.
	 * @return <code>boolean</code> <code>true</code> if group exists for the
	 *         given config type, <code>false</code> otherwise.
	 * 
	 */
	public boolean hasGroup(CTXConfigType configType, String groupName) {
		// Group names match by equals, so fields left at the default group all land in "unknown".
		return getTypeMap(configType).keySet().contains(groupName);
	}

	/**
	 * Returns the sorted list of group names for the given
	 * <code>CTXConfigType</code>.
	 * 
	 * @param configType
	 *            <code>CTXConfigType</code> config type.
	 * @return <code>List<String></code> sorted list of group names for the
	 *         given <code>CTXConfigType</code>.
	 * 
	 */
	public List<String> getGroupNames(CTXConfigType configType) {
		Map<String, List<Field>> typeMap = getTypeMap(configType);
		List<String> groupNames = new ArrayList<String>(typeMap.keySet());
		// Natural String order, so "a-x" sorts before "b-sink/source"; a letter prefix in the
		// group name fixes display order.
		Collections.sort(groupNames);
		return groupNames;
	}

	/**
	 * Returns the list of fields for the given <code>CTXConfigType</code> and
	 * group.
	 * 
	 * @param configType
	 *            <code>CTXConfigType</code> config type.
	 * @param groupName
	 *            <code>String</code> group name.
	 * @return <code>List<Field></code> sorted list of fields for the given
	 *         group.
	 * 
	 */
	public List<Field> getFieldList(CTXConfigType configType, String groupName) {
		// Returns the live list held in the map, or null for an unknown group; changes to it
		// change the analyzer.
		return getTypeMap(configType).get(groupName);
	}

	/**
	 * Collects annotations from specified class and populates organized data
	 * structures.
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected void collectAnnotations() {
		// Collect annotations into the proper type and group
		List<Field> annotatedFields = BlackScryUtility.findAnnotatedFields(baseClass, CTXConfig.class);
		for (Field annotatedField : annotatedFields) {
			CTXConfig ctxConfig = annotatedField.getAnnotation(CTXConfig.class);
			CTXConfigType configType = ctxConfig.type();
			String groupName = ctxConfig.group();
			// Each group's list is created on first use, so no type map ever holds an empty list.
			if (!hasGroup(configType, groupName)) {
				getTypeMap(configType).put(groupName, new ArrayList<Field>());
			}
			getFieldList(configType, groupName).add(annotatedField);
		}

		// Sort collected annotations
		Comparator<Field> annotatedFieldComparator = new XTConfigAnnotatedFieldComparator();
		for (CTXConfigType type : new CTXConfigType[] {
				CTXConfigType.BASIC, CTXConfigType.EXTENDED,
				CTXConfigType.MISCELLANEOUS }) {
			for (String groupName : getGroupNames(type)) {
				List<Field> fieldList = getFieldList(type, groupName);
				// Collections.sort is stable, so fields with equal positions keep the order
				// findAnnotatedFields returned.
				Collections.sort(fieldList, annotatedFieldComparator);
			}
		}
	}

	/**
	 * Annotated field comparator for Crosstalk Configuration.
	 * 
	 */
	public class XTConfigAnnotatedFieldComparator implements Comparator<Field> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Field o1, Field o2) {
			int pos1 = o1.getAnnotation(CTXConfig.class).position();
			int pos2 = o2.getAnnotation(CTXConfig.class).position();
			// Compares instead of subtracting, since pos1 - pos2 can overflow for extreme
			// positions such as Integer.MIN_VALUE and 1.
			return pos1 == pos2 ? 0 : pos1 > pos2 ? 1 : -1;
		}

	}

}
