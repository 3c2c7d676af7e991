/*
 * Defines shared string constants that name entity properties and a few fixed property values.
 * Constants prefixed PK_ hold property keys written as a namespace, a colon and a camel-case name:
 * ctx: for identity, naming and hierarchy, geo: for position, size and path geometry, java: for
 * the instantiating class, and diff: for difference records. Constants prefixed PV_ hold plain
 * values with no namespace. Every PK_ constant carries an XTDescription annotation with a readable
 * description, and no PV_ constant does.
 */
package org.renbevan.core.context;

import org.renbevan.utility.crosstalk.XTDescription;

/**
 * Holds only public static final String fields initialised from literals and no methods. Java
 * therefore inlines each value into the code that uses it, so changing a value means recompiling
 * every caller.
 */
public class XTPropertyConstants {

    // Entity Identifier
    @XTDescription("Unique identifier for an entity")
    public static final String PK_CTX_ID = "ctx:id";
    
    // Entity Type Identifier
    @XTDescription("General category of entities for grouping purposes")
    public static final String PK_CTX_TYPE = "ctx:type";

    /**
     * Type values are capitalised words with no namespace prefix, so they cannot equal any of the
     * prefixed key strings.
     */
    public static final String PV_CTX_TYPE_DIRECTORY = "Directory";
    public static final String PV_CTX_TYPE_VARIABLE = "Variable";
    
    /**
     * The key uses camel case after the prefix, as in ctx:subType, and String matching is
     * case-sensitive, so lookups must use this exact capitalisation.
     */
    @XTDescription("Extended category of entities for grouping purposes")
    public static final String PK_CTX_SUBTYPE = "ctx:subType";
    
    @XTDescription("Commonly used name of the entity")
    public static final String PK_CTX_NAME = "ctx:name";
    
    @XTDescription("Commonly used short name of the entity")
    public static final String PK_CTX_SHORT_NAME = "ctx:shortName";
    
    /**
     * The aliases are kept as one string under a single key; the comma separation is a convention
     * of the stored value, and nothing here enforces it.
     */
    @XTDescription("Comma-separated list of used aliases of the entity")
    public static final String PK_CTX_ALIASES = "ctx:aliases";
    
    @XTDescription("Human-targeted descripiton of the entity")
    public static final String PK_CTX_DESCRIPTION = "ctx:description";
    
    // Entity Property Identifier
    @XTDescription("An defined property key")
    public static final String PK_CTX_PROPERTY = "ctx:property";
    
    // Entity Value Identifier
    @XTDescription("An defined propert's value")
    public static final String PK_CTX_VALUE = "ctx:value";
    
    // Entity Parent Identifier
    @XTDescription("The parent of the entity")
    public static final String PK_CTX_PARENT = "ctx:parent";
    
    // Entity Child Identifier
    @XTDescription("The child of the entity")
    public static final String PK_CTX_CHILD = "ctx:child";
    
    // Entity Children Identifier
    @XTDescription("The children of the entity")
    public static final String PK_CTX_CHILDREN = "ctx:children";
    
    // X-position property key for referenced positions
    @XTDescription("The entity's x-position")
    public static final String PK_GEO_POSX = "geo:posX";
    
    // Y-position property key for referenced positions
    @XTDescription("The entity's y-position")
    public static final String PK_GEO_POSY = "geo:posY";
    
    // Z-position property key for referenced positions
    @XTDescription("The entity's z-position")
    public static final String PK_GEO_POSZ = "geo:posZ";

    // Optional Properties of Entity End Points
    @XTDescription("The entity's end x-position")
    public static final String PK_GEO_ENDX = "geo:endX";
    
    /**
     * The end keys mirror posX, posY and posZ under different names, so an entity's start point
     * and end point are separate properties.
     */
    @XTDescription("The entity's end y-position")
    public static final String PK_GEO_ENDY = "geo:endY";
    
    @XTDescription("The entity's end z-position")
    public static final String PK_GEO_ENDZ = "geo:endZ";

    // Optional Building Location Properties
    @XTDescription("The entity's x-index")
    public static final String PK_GEO_IDXX = "geo:idxX";
    
    /**
     * The index keys idxX, idxY and idxZ share the geo: namespace with the position keys but are
     * distinct properties.
     */
    @XTDescription("The entity's y-index")
    public static final String PK_GEO_IDXY = "geo:idxY";
    
    @XTDescription("The entity's z-index")
    public static final String PK_GEO_IDXZ = "geo:idxZ";
    
    // Additional Optional Dimension Properties
    @XTDescription("The entity's height")
    public static final String PK_GEO_HEIGHT = "geo:height";
    
    @XTDescription("The entity's width")
    public static final String PK_GEO_WIDTH = "geo:width";
    
    @XTDescription("The entity's length")
    public static final String PK_GEO_LENGTH = "geo:length";
    
    /**
     * Rotation is a single key, not split by axis like the positions, ends and indices.
     */
    @XTDescription("The entity's rotation")
    public static final String PK_GEO_ROTATION = "geo:rotation";
    
    // Additional Property Dealing with Level 
    @XTDescription("The entity's level")
    public static final String PK_GEO_LEVEL = "geo:level";
    
    // Additional Property Dealing with Side 
    @XTDescription("The entity's side")
    public static final String PK_GEO_SIDE = "geo:side";
    
    
    // Reference Property Key Containing the Path Information for an
    // Entity.
    @XTDescription("The geometric path for the entity")
    public static final String PK_GEO_PATH = "geo:path";
    
    // Curve Geometric Property Defining the Direction of the Curve
    @XTDescription("The direction of the curve")
    public static final String PK_GEO_CURVE_DIRECTION = "geo:curveDirection";
    
    // Curve Geometric Property Defines the Angle of the Curve
    @XTDescription("The angle of the curve")
    public static final String PK_GEO_CURVE_ANGLE = "geo:curveAngle";
    
    /**
     * This is the only key under the java: prefix.
     */
    @XTDescription("The java class used to instantiate the entity")
    public static final String PK_JAVA_CLASS_NAME = "java:className";
    
    // Difference Entity:
    // These are entity properties dealing with the difference mapping within
    // the context.
    public static final String PV_CTX_TYPE_DIFF_ENTITY = "entityDiff";
    /**
     * Difference type values use lower camel case, unlike the capitalised Directory and Variable
     * values.
     */
    public static final String PV_CTX_TYPE_DIFF_PROPERTY = "propertyDiff";

    /**
     * The three action value strings are defined directly after this key.
     */
    @XTDescription("The action (add/remove/change) describing the difference")
    public static final String PK_DIFF_ACTION = "diff:action";
    /**
     * Action values are upper-case words, unlike the camel-case difference type values.
     */
    public static final String PV_DIFF_ACTION_ADD = "ADD";
    public static final String PV_DIFF_ACTION_REMOVE = "REMOVE";
    public static final String PV_DIFF_ACTION_CHANGE = "CHANGE";

    /**
     * A property-level difference can also carry the separate diff:propertyKey key, defined below.
     */
    @XTDescription("The differenced entity's identifier")
    public static final String PK_DIFF_ENTITY_ID = "diff:entityId";

    @XTDescription("The differenced property key")
    public static final String PK_DIFF_PROPERTY_KEY = "diff:propertyKey";

    /**
     * Paired with diff:toValue, these keys hold the old and new values as two separate properties
     * rather than one combined value.
     */
    @XTDescription("The original property value")
    public static final String PK_DIFF_FROM_VALUE = "diff:fromValue";

    @XTDescription("The resulting property value")
    public static final String PK_DIFF_TO_VALUE = "diff:toValue";
}
