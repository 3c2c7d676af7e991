/*
 * Collects descriptions for property keys by reflecting over public fields annotated with
 * XTDescription, using each field's static value as the key. The shared instance is created on
 * first getInstance and seeded from XTPropertyConstants. Further constant classes can be merged in
 * with registerProperties, and lookups then see every entry added so far.
 */
package org.renbevan.core.registry;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.renbevan.core.context.XTPropertyConstants;
import org.renbevan.utility.crosstalk.XTDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyDescriptionRegistry {

	private static final Logger logger = LoggerFactory.getLogger(PropertyDescriptionRegistry.class);

	/**
	 * TreeMap keeps getKeys in sorted key order; registering the same key again replaces its
	 * earlier description.
	 */
	private Map<String, String> descriptions = new TreeMap<String, String>();

	protected static PropertyDescriptionRegistry instance = null;

	protected PropertyDescriptionRegistry() {
	}

	public static PropertyDescriptionRegistry getInstance() {

		if (instance == null) {
			instance = new PropertyDescriptionRegistry();
			instance.registerProperties(XTPropertyConstants.class);
		}

		return instance;
	}

	public void registerProperties(Class<?> propertyConstantsClazz) {

		logger.info("Registering properties from contants class [{}].", propertyConstantsClazz);

		int count = 0;

		// getFields returns only public fields, inherited ones included; get(null) reads a static
		// value, and a non-static field throws, which skips it.
		for (Field field : propertyConstantsClazz.getFields()) {

			if (field.isAnnotationPresent(XTDescription.class)) {

				try {

					// String.valueOf turns a null constant into the key "null".
					String key = String.valueOf(field.get(null));
					String description = field.getAnnotation(XTDescription.class).value();

					logger.debug("Adding property [{}] description [{}].", key, description);

					descriptions.put(key, description);
					count++;

				} catch (Throwable t) {
					// A failing field is reported and skipped, so count covers only stored
					// entries.
					t.printStackTrace();
				}
			}
		}

		logger.info("...found [{}] property descriptions.", count);
	}

	public Set<String> getKeys() {
		return descriptions.keySet();
	}

	public boolean hasDescription(String key) {
		return descriptions.containsKey(key);
	}

	public String getDescription(String key) {
		return descriptions.get(key);
	}
}
