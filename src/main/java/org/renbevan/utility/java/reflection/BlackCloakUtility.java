package org.renbevan.utility.java.reflection;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that can be used to work with an object through a process of assumed immersion until reverted.  Each
 * time an object or field value is assumed, that object is added to a stack.  When the object is reverted, the child
 * object on the top of the stack is removed, revealing the next assumed object in the stack.
 *
 */
public class BlackCloakUtility {

    /** The class logger. */
    private static final Logger logger = LoggerFactory.getLogger(BlackCloakUtility.class);

    /** The list of assumed objects, in order of last assumed. */
    private List<Object> assumedObjects;


    /**
     * Assumes the specified object as the initial object.
     * @param assumedObject The specified assumed object.
     */
    public BlackCloakUtility(Object assumedObject) {

        assumedObjects = new ArrayList<Object>();

        // revertObject never removes this initial object, so the stack holds at least one entry
        // for this instance's lifetime.
        assumeObject(assumedObject);
    }

    /**
     * Gets the number of objects currently assumed.
     *
     * @return The number of objects currently assumed.
     */
    public int depth() {

        return assumedObjects.size();
    }

    /**
     * Reverts all objects up to the initial object.
     */
    public void reset() {

        // Ends because depth never drops below 1.
        while(depth() != 1) {

            revertObject();
        }
    }

    /**
     * Gets the current object assumed by this cloak.
     * @return The current assumed object
     */
    public Object getAssumedObject() {

        // The index is valid because the list is never empty.
        return assumedObjects.get(assumedObjects.size() - 1);
    }

    /**
     * Assumes the specified object and adds it to the stack.
     * @param assumedObject The assumed object to be added to the stack.
     * @return The assumed object that was just added to the stack.
     */
    public Object assumeObject(Object assumedObject) {

        logger.debug("Assuming object [{}].", assumedObject);

        // Null is accepted; once it is on top, field access and method calls fail with
        // NullPointerException when its class is looked up.
        assumedObjects.add(assumedObject);

        return assumedObject;
    }

    /**
     * Assumes the value of the specified field path.  If the field is an object, then the field object is assumed and
     * added to the stack; if the field is a primitive value, then that value is assumed and added. Nesting object
     * fields of the current assumed object are represented using dot notation; for example: getAssumedField("foo")
     * would assume the "foo" field of the current assumed object, while getAssumedField("foo.bar") would assume the
     * "bar" field object of the current assumed "foo" field object.
     * @param fieldPath The specified path of the sub-field value to assume.
     * @return The object that was just added to the stack.
     */
    public Object assumeField(String fieldPath) {

        logger.debug("Assuming field [{}].", fieldPath);

        String[] fieldPathSplit = fieldPath.split("\\.");
        Object assumedField = null;

        //assume each step of the path in turn, ending on the last sub-field
        for(String fieldPathStep : fieldPathSplit) {

            // Each segment pushes one entry and is looked up on the entry pushed before it.
            // Example: "foo.bar" raises depth by 2, so two revertObject calls return to the
            // starting object.
            assumedField = assumeObject(getFieldValue(fieldPathStep));
        }

        return assumedField;
    }

    /**
     * Reverts the current assumed object.
     * @return The new current assumed object after reverting.
     */
    public Object revertObject() {

        //we don't want to be able to pop the very first object
        if(assumedObjects.size() > 1) {

            logger.debug("Reverting to [{}].", assumedObjects.get(assumedObjects.size() - 1));

            assumedObjects.remove(assumedObjects.size() - 1);
        } else {

            // At depth 1 nothing is removed and the initial object is returned.
            logger.warn("No Parent Object, unable to revert object.");
        }

        return getAssumedObject();
    }

    /**
     * Gets the value of the field with the specified name on the current assumed field.
     * @param fieldName The specified name of the field on the current assumed object whose value should be retrieved.
     * @return The value of the field with the specified name on the current assumed field.
     */
    public Object getFieldValue(String fieldName) {

        return BlackScryUtility.getFieldValue(getAssumedObject(), fieldName);
    }

    /**
     * Sets the value of the field with the specified name of the current assumed object.
     * @param fieldName The name of the field on the current assumed object whose value is to be set.
     * @param value The value to be set to the field with the specified name.
     */
    public void setFieldValue(String fieldName, Object value) {

        BlackScryUtility.setFieldValue(getAssumedObject(), fieldName, value);
    }

    /**
     * Invokes a target method on the current assumed object using the specified target method parameters.
     * @param methodName The name of the method to be invoked on the current assumed object.
     * @param parameters Any parameters to be passed to the specified method.
     * @return The object returned by the specified method, or null.
     */
    public Object invokeMethod(String methodName, Object... parameters) {

        return BlackScryUtility.invokeMethod(getAssumedObject(), methodName, parameters);
    }
}
