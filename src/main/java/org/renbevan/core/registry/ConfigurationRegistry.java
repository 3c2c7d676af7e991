package org.renbevan.core.registry;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.renbevan.core.exception.XTRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***************************************************************************************************
 * Singleton holding configurations for current instance of crosstalk
 **************************************************************************************************/
public class ConfigurationRegistry {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationRegistry.class);

    // Available Command Line Arguments
    public static final String PARAM_AUTO_COLLECT = "-autocollect";
    /**
     * This flag works the other way round: painting is on unless this argument is present.
     */
    public static final String PARAM_NOT_PAINTED  = "-notpainted";
    public static final String PARAM_AUTO_OPEN    = "-autoopen";

    // Instance Members
    protected static ConfigurationRegistry configRegistry;

    private boolean isAutoCollect;
    private boolean isPainted;
    private boolean isAutoOpen;

    private File modelSaveFile;

    /**
     * Constructs blank registry, protected for singleton implementation. 
     */
    protected ConfigurationRegistry() {}

    /**
     * Initializes singleton instance of Configuration Registry from optional parameters. If
     * the registry has already been initialized, the registry will be reinitalized (replacing 
     * previous configuration parameters).
     * 
     * @param configArgs
     *            optional commandline parameters to configure registry
     */
    public static ConfigurationRegistry initialize(String... configArgs) {

        // A new instance replaces the old one, so a model save file set earlier is lost and reads
        // as null.
        if (configRegistry != null) {
            logger.warn("Reinitializing a registry that has already been created.  "
                + "Will replace previously set configurations.");
        }

        configRegistry = new ConfigurationRegistry();
        // Matching is exact and case-sensitive on whole arguments. With no arguments the result is
        // autoCollect false, painted true and autoOpen false. With "-notpainted" painted becomes
        // false.
        List<String> clArgs = Arrays.asList(configArgs);

        configRegistry.isAutoCollect = clArgs.contains(PARAM_AUTO_COLLECT);
        configRegistry.isPainted     = !(clArgs.contains(PARAM_NOT_PAINTED));
        configRegistry.isAutoOpen    = clArgs.contains(PARAM_AUTO_OPEN);
        return configRegistry;
    }

    /**
     * Returns the initalized registry. If the configuration registry has not yet been
     * initialized, a runtime exception is thrown.
     */
    public static ConfigurationRegistry getInstance() {

        if (configRegistry == null) {
            throw new RuntimeException("Configuration Registry has not yet been initialized.");
        }
        return configRegistry;
    }

    /**
     * Gets the Crosstalk Home as defined as a Java system property or an environmental variable.
     * This method will fall back to a default location if neither is found.
     */
    public static File getHome() {

        // The system property wins over the environment variable, which wins over the default.
        File xtHome = null;

        // Check first for Java System Parameter
        String xtHomePath = System.getProperty("XT_HOME");
        logger.info("Checking Java Property for XT_HOME [{}]...", xtHomePath);
        // An explicitly set path that does not exist throws. Only the default location is ever
        // created.
        if (xtHomePath != null) {
            xtHome = new File(xtHomePath);
            if (!xtHome.exists()) {
                String message = "XTHome [" + xtHome.getAbsolutePath() + "] does not exist.";
                throw new XTRuntimeException(message);
            }
            return xtHome;
        }

        // Then check for an Environmental Variable
        xtHomePath = System.getenv("XT_HOME");
        logger.info("Checking Enviromental Variable for XT_HOME [{}]...", xtHomePath);
        if (xtHomePath != null) {
            xtHome = new File(xtHomePath);
            if (!xtHome.exists()) {
                String message = "XTHome [" + xtHome.getAbsolutePath() + "] does not exist.";
                throw new XTRuntimeException(message);
            }
            return xtHome;
        }

        // If no home is found, fall back on defaults
        xtHome = new File(System.getProperty("user.home", "."), ".xtalk");
        logger.info("Using default XT_HOME [{}]...", xtHome);
        if (!xtHome.exists()) {
            String message = "Default XT_HOME [" + xtHome.getAbsolutePath() + "] does not exist.";
            logger.warn(message);
            buildHomeStructure(xtHome);
        }
        return xtHome;
    }

    /**
     * Builds a minimal structure of directories within the XTHome directory. 
     */
    public static void buildHomeStructure(File xtHome) {

        logger.info("Building XT_HOME structure in [{}]...", xtHome);

        // mkdirs also creates any missing parents. Directories that already exist are left as they
        // are.
        xtHome.mkdirs();
        (new File(xtHome, "config")).mkdir();
        (new File(xtHome, "logs")).mkdir();
        (new File(xtHome, "data")).mkdir();
        (new File(xtHome, "saved")).mkdir();
        (new File(xtHome, "lib")).mkdir();
        (new File(xtHome, "temp")).mkdir();
    }

    public boolean isAutoCollect() {
        return isAutoCollect;
    }
    public boolean isPainted() {
        return isPainted;
    }
    public boolean isAutoOpen() {
        return isAutoOpen;
    }

    public void setModelSaveFile(File modelSaveFile) {
        this.modelSaveFile = modelSaveFile;
    }
    public File getProcessModelSaveFile() {
        return modelSaveFile;
    }
}
