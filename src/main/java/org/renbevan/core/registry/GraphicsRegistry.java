package org.renbevan.core.registry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.collector.AbstractCollector;
import org.renbevan.core.element.filter.AbstractFilter;
import org.renbevan.core.element.generator.AbstractGenerator;
import org.renbevan.core.element.merger.AbstractMerger;
import org.renbevan.core.element.transformer.AbstractTransformer;

/***************************************************************************************************
 * Acts as the repository for applications' references to graphical resources such as images. This
 * object is also used to retrieve various graphical context for use within the system. This includes
 * colors, fonts, color schemas, etc... .
 **************************************************************************************************/
public class GraphicsRegistry {

	/**
	 * If a font family is not installed, AWT substitutes a default font rather than failing.
	 */
	public static final Font FONT_MONO_12      = new Font("Monospaced", Font.PLAIN, 12);
    public static final Font FONT_TAHOMA_10      = new Font("Tahoma", Font.PLAIN, 10);
	public static final Font FONT_TAHOMA_12      = new Font("Tahoma", Font.PLAIN, 12);
    public static final Font FONT_TAHOMA_12_BOLD = new Font("Tahoma", Font.BOLD,  12);
    public static final Font FONT_COURIER_12     = new Font("Courier", Font.PLAIN, 12);

    /**
     * These are aliases for the same Font instances, not copies.
     */
    public static final Font FONT_LOGGING      = FONT_MONO_12;
    public static final Font FONT_ACTIONBUTTON = FONT_TAHOMA_10;

	public static final Color COLOR_BACKGROUND  = new Color(213, 237, 234);
	/**
	 * These are the shared ColorSchema constants. ColorSchema has setters, so changing one
	 * recolors every user of that schema.
	 */
	public static final ColorSchema COLOR_SCHEMA_PROCESSOR   = ColorSchema.COLOR_SCHEMA_GRAY;
	public static final ColorSchema COLOR_SCHEMA_COLLECTOR   = ColorSchema.COLOR_SCHEMA_RED;
	public static final ColorSchema COLOR_SCHEMA_MERGER      = ColorSchema.COLOR_SCHEMA_ORANGE;
	public static final ColorSchema COLOR_SCHEMA_FILTER      = ColorSchema.COLOR_SCHEMA_YELLOW;
	public static final ColorSchema COLOR_SCHEMA_TRANSFORMER = ColorSchema.COLOR_SCHEMA_GREEN;
	public static final ColorSchema COLOR_SCHEMA_GENERATOR   = ColorSchema.COLOR_SCHEMA_BLUE;

	private final Map<String, ImageIcon> imageMap;
	protected static GraphicsRegistry graphicsRegistry;
	
	/**
	 * Creates an empty registry.
	 */
	protected GraphicsRegistry() {
		this.imageMap = new HashMap<String, ImageIcon>();
	}
	
	/**
	 * Returns repository instance.
	 */
	public static GraphicsRegistry getInstance() {
		if ( graphicsRegistry == null ) 
			graphicsRegistry = new GraphicsRegistry();
		return graphicsRegistry;
	}
	
	/**
	 * Retrieves the image for use by the JAVA Graphics object.
	 * 
	 * @param imagePath
	 * 		string path to icon within JAR
	 */
	public Image retrieveImage(String imagePath) {
		return this.retrieveImageIcon(imagePath).getImage();	
	}
	
	/**
	 * Retrieves the image referenced by the path.  The image will be loaded in the registry when
	 * first reference otherwise it will be retrieved from the local image storage.
	 * 
	 * @param imagePath
	 * 		string path to icon within JAR
	 */
	public ImageIcon retrieveImageIcon(String imagePath) {
		
		// Callers pass a path with a leading slash. For example, "/img25/img25_Gear.png" becomes
		// "/crosstalk/images/img25/img25_Gear.png", and that full path is also the cache key.
		imagePath = "/crosstalk/images" + imagePath;
		
		if ( !imageMap.containsKey(imagePath) ) {
			// The classpath is tried first. Otherwise the leading slash is stripped and the path
			// is read as a file relative to the working directory. ImageIcon does not throw for a
			// missing file, and the result is cached either way, so a missing image is not looked
			// up again.
			URL imageURL = GraphicsRegistry.class.getResource(imagePath);
			if (imageURL != null)
				imageMap.put(imagePath, new ImageIcon(imageURL));
			else
				imageMap.put(imagePath, new ImageIcon(imagePath.substring(1)));
		}
		return imageMap.get(imagePath);
	}
	
	/**
	 * Retrieves image by a path associated with the element class type
	 * 
	 * @param elementClass
	 * 		Derived ProcessingElement Class
	 */
	public Image retrieveImageForElementClass(Class<? extends ProcessingElement> elementClass) {
		return this.retrieveImage("/img25/img25_Gear.png");
	}

	/**
	 * Retrieves the color scheme associated with a provided element class type.
	 * 
	 * @param elementClass
     *         Derived ProcessingElement Class
	 */
	public ColorSchema retrieveColorSchemaForElementClass(Class<? extends ProcessingElement> elementClass) {
	    
	    // The first matching base class wins, so the order of these checks matters. A class
	    // matching none of them gets the gray schema.
	    if (AbstractCollector.class.isAssignableFrom(elementClass))      return COLOR_SCHEMA_COLLECTOR;
	    if (AbstractMerger.class.isAssignableFrom(elementClass))         return COLOR_SCHEMA_MERGER;
	    if (AbstractFilter.class.isAssignableFrom(elementClass))         return COLOR_SCHEMA_FILTER;
	    if (AbstractTransformer.class.isAssignableFrom(elementClass))    return COLOR_SCHEMA_TRANSFORMER;
	    if (AbstractGenerator.class.isAssignableFrom(elementClass))      return COLOR_SCHEMA_GENERATOR;
	    return COLOR_SCHEMA_PROCESSOR;
	}

    public static class ColorSchema  implements Serializable {

        private static final long serialVersionUID = 1L;

        public static final Color DEFAULT_LINE_COLOR = Color.BLACK;

        /**
         * The arguments are ordered light, medium, dark; the line color defaults to black.
         */
        public static final ColorSchema COLOR_SCHEMA_GRAY  = new ColorSchema(Color.LIGHT_GRAY, Color.GRAY, Color.DARK_GRAY);

        public static final ColorSchema COLOR_SCHEMA_RED = new ColorSchema(new Color(255, 200, 200), new Color(255, 100, 100), new Color(102, 0, 0));
        public static final ColorSchema COLOR_SCHEMA_ORANGE = new ColorSchema(new Color(255, 235, 125), Color.ORANGE, new Color(204, 102, 0));
        public static final ColorSchema COLOR_SCHEMA_YELLOW = new ColorSchema(new Color(255, 255, 200), new Color(255, 255, 125), new Color(153, 153, 0));
        public static final ColorSchema COLOR_SCHEMA_GREEN = new ColorSchema(new Color(200, 255, 200), new Color(100, 200, 100), new Color(0, 102, 0));
        public static final ColorSchema COLOR_SCHEMA_BLUE = new ColorSchema(new Color(200, 200, 255), new Color(125, 125, 225), new Color(0, 0, 102));

        private Color lightColor;
        private Color mediumColor;
        private Color darkColor;
        private Color lineColor;

        public ColorSchema(Color lightColor, Color mediumColor, Color darkColor) {
            this(lightColor, mediumColor, darkColor, DEFAULT_LINE_COLOR);
        }
        public ColorSchema(Color lightColor, Color mediumColor, Color darkColor, Color lineColor) {
            setLightColor(lightColor);
            setMediumColor(mediumColor);
            setDarkColor(darkColor);
            setLineColor(lineColor);
        }

        public Color getLightColor()              { return lightColor; }
        public void  setLightColor(Color lightColor) { this.lightColor = lightColor; }
        public Color getMediumColor()              { return mediumColor; }
        public void  setMediumColor(Color mediumColor) { this.mediumColor = mediumColor; }
        public Color getDarkColor()                { return darkColor; }
        public void  setDarkColor(Color darkColor)    { this.darkColor = darkColor; }
        public Color getLineColor()               { return lineColor; }
        public void  setLineColor(Color lineColor)   { this.lineColor = lineColor; }

        /**
         * Derives a complete color schema from a medium color
         */
        public static ColorSchema deriveColorSchema(Color mediumColor) {
            // brighter() divides each channel by 0.7, capped at 255, and darker() multiplies by
            // 0.7. For medium (100,200,100), light is (202,255,202) and dark is (49,98,49). Alpha
            // is kept.
            return new ColorSchema(mediumColor.brighter().brighter(),
                                   mediumColor,
                                   mediumColor.darker().darker());
        }

        public static Color deriveTransparentColor(Color color, double transparency) {
            // The value is used as opacity: 0.0 is fully transparent and 1.0 opaque. For example,
            // 0.5 gives alpha 127. Values outside 0..1 make Color throw IllegalArgumentException.
            return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (transparency*255));
        }
    }
}
