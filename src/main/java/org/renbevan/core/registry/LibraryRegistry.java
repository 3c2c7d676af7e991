package org.renbevan.core.registry;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.renbevan.utility.java.io.FileUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***************************************************************************************************
 * Singleton holding all library files and classes within CrossTalk.
 **************************************************************************************************/
public class LibraryRegistry extends URLClassLoader {

    private static final Logger logger = LoggerFactory.getLogger(LibraryRegistry.class);
    public static LibraryRegistry libraryRegistry;

    /**
     * Constructs an empty Registry on top of the system class loader.
     */
    protected LibraryRegistry() {

        // addURL puts each library on this loader's own URL list; classes not found there are
        // found by delegating to the parent.
        super(new URL[]{}, getSystemClassLoader());
        logger.info("Initializing Library Registry...");
    }

    /**
     * Returns the initalized registry.
     */
    public static LibraryRegistry getInstance() {

        if (libraryRegistry == null) {
            libraryRegistry = new LibraryRegistry();
        }
        return libraryRegistry;
    }

    /**
     * Searches Crosstalk Home libraries directory for all jars and returns the libraries
     * URLs for inclusion within the class path.
     *
     * @param libSubDirectory
     *            optional sub directory to restrict search for library files.
     */
    public static URL[] getLibraryURLs(String libSubDirectory) {

        List<URL> libURLs = new ArrayList<URL>();

        // getHome can throw when XT_HOME names a missing path, and it can create the default home
        // structure.
        File libDir = new File(ConfigurationRegistry.getHome(), "lib");
        // With null the lib directory itself is searched; "x" searches <home>/lib/x.
        if (libSubDirectory != null) {
            libDir = new File(libDir, libSubDirectory);
        }

        logger.info("Searching Library directory [" + libDir + "]...");
        if (!libDir.exists()) {
            logger.warn("...library directory does not exist.  Continuing...");
        }
        else {
            // listFiles does not guarantee an order, so the order of jars on the classpath may
            // vary between runs.
            for (File libJar : libDir.listFiles(FileUtility.createFileNameFilter(".*\\.jar"))) {
                logger.info("Adding library jar [" + libJar + "] to classpath");
                try {
                    libURLs.add(libJar.toURI().toURL());
                } catch (Exception e) {
                    // A jar whose URL cannot be built is skipped; the remaining jars are still
                    // added.
                    logger.warn("Failed to get URL of JarFile [" + libJar + "].");
                }

            }
        }
        // Returns an empty array when the directory does not exist.
        return libURLs.toArray(new URL[0]);
    }

    /**
     * Loads all available libraries into the registry.
     */
    public URL[] loadLibraries() {

        logger.info("Loading libraries...");
        // Null selects the whole lib directory rather than a subdirectory.
        return this.loadLibraries(null);
    }

    /**
     * Loads all available libraries in the specified group name into the registry.
     *
     * @param libSubDirectory
     *            group name specifying the libraries that will be discovered in the CrossTalk Home
     *            libraries directory.
     */
    public URL[] loadLibraries(String libSubDirectory) {

        logger.info("Loading libraries [" + libSubDirectory + "]...");

        URL[] libURLs = getLibraryURLs(libSubDirectory);
        for(URL libURL : libURLs) {
            addURL(libURL);
        }
        return libURLs;
    }

    /**
     * Overrides Super implementation to expose this method.  The URL is added to this
     * registry's own class loader, through which initializeClass loads.
     */
    @Override
    public void addURL(URL url) {

        logger.info("Adding URL [" + url + "]...");
        super.addURL(url);
    }

    /**
     * Manages initialization calls for a class (handles passing of arguments)
     *
     * @param className
     *            name of class being initialized
     * @param constructorParameters
     *            arguments for the constructor
     */
    public Object initializeClass(String className, Object... constructorParameters) throws Exception {

		// Passing true runs the class's static initializers on load.
		Class<?> targetClass = Class.forName(className, true, this);
		Constructor<?> targetClassConstructor = null;

        // Null or empty parameters select the public no-argument constructor.
        if (constructorParameters == null || constructorParameters.length == 0) {
			targetClassConstructor = targetClass.getConstructor();
            return targetClassConstructor.newInstance();
		}
		else {
            // Get the constructor and create the object with the parameters provided.
            List<Class<?>> parameterTypes = new ArrayList<Class<?>>();
            // Parameter types come from the runtime classes of the arguments, so getConstructor
            // needs an exact public match. For example, ("a.B", "x", 5) looks for B(String,
            // Integer): an int parameter or a supertype parameter will not match, and null matches
            // only Object.
            for(Object constructorParameter : constructorParameters) {
                if (constructorParameter == null) parameterTypes.add(Object.class);
                else parameterTypes.add(constructorParameter.getClass());
            }
            targetClassConstructor = targetClass.getConstructor(parameterTypes.toArray(new Class[]{}));
            return targetClassConstructor.newInstance(constructorParameters);
        }
	}
}
