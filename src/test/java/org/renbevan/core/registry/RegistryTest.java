/*
 * Exercises the program's shared registries: element classes, configuration flags and the home
 * folder, library loading, logging, property descriptions and graphics. It also checks how the
 * configuration annotation analyzer groups fields. Every registry is reached through a static
 * initialize or getInstance, so state such as managed loggers or registered property keys stays in
 * place for later tests in the same JVM. Tests that need a home folder call home(), which points
 * the XT_HOME system property at a fresh folder, and clearHome removes that property after every
 * test.
 */
package org.renbevan.core.registry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.renbevan.core.element.base.ProcessingElementType;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.base.config.XTAnnotationAnalyzer;
import org.renbevan.core.element.collector.CsvContextCollector;
import org.renbevan.core.element.collector.SimpleContextCollector;
import org.renbevan.core.element.filter.DefaultFilter;
import org.renbevan.core.element.filter.DefaultMask;
import org.renbevan.core.element.other.XTContextProvider;
import org.renbevan.core.exception.XTRuntimeException;
import org.renbevan.utility.crosstalk.XTDescription;
import org.renbevan.utility.java.io.FileUtility;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The registries and the configuration annotations.
 */
class RegistryTest {

	/**
	 * Root for all scratch folders these tests create, kept under the build's target folder.
	 */
	static final File DIR = new File("target/test-files/registry");

	/**
	 * Runs after each test because home() and the missing-folder case below leave XT_HOME set,
	 * which would change what getHome returns in the next test.
	 */
	@AfterEach
	void clearHome() {
		System.clearProperty("XT_HOME");
	}

	/**
	 * Deletes any earlier contents of DIR/name and recreates the folder empty, so a previous run's
	 * lib jars or config cannot affect the result. It then makes that folder the home through
	 * XT_HOME.
	 */
	static File home(String name) {
		File home = new File(DIR, name);
		FileUtility.deleteDirectory(home);
		home.mkdirs();
		System.setProperty("XT_HOME", home.getPath());
		return home;
	}

	@Test
	void elementClassesRegisteredStaticallyThenDiscovered() {
		// With false, only the statically registered classes are expected, so the CSV collector
		// must be absent.
		ElementClassRegistry.initialize(false);
		List<?> collectors = ElementClassRegistry.getInstance().getElements(ProcessingElementType.COLLECTOR);
		assertTrue(collectors.contains(SimpleContextCollector.class));
		assertFalse(collectors.contains(CsvContextCollector.class));

		// The list fetched before re-initializing is asserted on again here. This passes only if
		// getElements hands out the registry's own list and discovery adds to it in place.
		ElementClassRegistry.initialize(true);
		assertTrue(collectors.contains(CsvContextCollector.class));
		// Discovery must not add a second copy of a class that was already registered statically.
		assertEquals(collectors.size(), collectors.stream().distinct().count());
		assertTrue(ElementClassRegistry.getInstance().getElements(ProcessingElementType.OTHER).contains(XTContextProvider.class));
		// No abstract class may be registered under any element type, since registered classes are
		// meant to be instantiated.
		for (ProcessingElementType type : ProcessingElementType.values()) {
			for (Class<?> elementClass : ElementClassRegistry.getInstance().getElements(type)) {
				assertFalse(Modifier.isAbstract(elementClass.getModifiers()), elementClass.getName());
			}
		}
		// DefaultMask is expected to map to FILTER, which suggests fromClass resolves a class
		// through its supertypes rather than by exact match.
		assertEquals(ProcessingElementType.FILTER, ProcessingElementType.fromClass(DefaultMask.class));
		assertEquals(ProcessingElementType.OTHER, ProcessingElementType.fromClass(XTContextProvider.class));
	}

	@Test
	void configurationFlagsAndHomeFolder() {
		// "-autocollect" switches auto-collect on and "-notpainted" switches painting off, while
		// auto-open keeps its default of off.
		ConfigurationRegistry config = ConfigurationRegistry.initialize("-autocollect", "-notpainted");
		assertTrue(config.isAutoCollect());
		assertFalse(config.isPainted());
		assertFalse(config.isAutoOpen());
		// A second initialize that passes only "-autoopen" brings painting back to true, so each
		// initialize starts again from defaults and getInstance returns the newest configuration.
		assertTrue(ConfigurationRegistry.initialize("-autoopen").isAutoOpen());
		assertTrue(ConfigurationRegistry.getInstance().isPainted());

		File home = home("home");
		assertEquals(home, ConfigurationRegistry.getHome());
		// Creates the lib and config subfolders inside the given home.
		ConfigurationRegistry.buildHomeStructure(home);
		assertTrue(new File(home, "lib").isDirectory());
		assertTrue(new File(home, "config").isDirectory());

		// An XT_HOME that points to a folder that does not exist must raise XTRuntimeException
		// instead of falling back to another folder.
		System.setProperty("XT_HOME", new File(DIR, "absent").getPath());
		assertThrows(XTRuntimeException.class, ConfigurationRegistry::getHome);

		// With the property cleared and user.home redirected, getHome should fall back to
		// user.home/.xtalk and create a saved folder inside it.
		System.clearProperty("XT_HOME");
		String userHome = System.getProperty("user.home");
		File user = new File(DIR, "user");
		FileUtility.deleteDirectory(user);
		System.setProperty("user.home", user.getPath());
		try {
			// The fallback is asserted only when no XT_HOME environment variable is set.
			if (System.getenv("XT_HOME") == null) {
				assertEquals(new File(user, ".xtalk"), ConfigurationRegistry.getHome());
				assertTrue(new File(user, ".xtalk/saved").isDirectory());
			}
		} finally {
			// Restored in finally so that a failing assertion does not leave later tests with a
			// redirected user home.
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void librariesLoadFromHomeLibFolder() throws Exception {
		File home = home("libhome");
		// A new home has no lib folder, so no library URLs are expected.
		assertArrayEquals(new URL[0], LibraryRegistry.getInstance().loadLibraries());

		File source = new File(DIR, "src/libtest/Plugin.java");
		source.getParentFile().mkdirs();
		FileUtility.overwriteFileContent(source, "package libtest; public class Plugin { }");
		File classes = new File(DIR, "classes");
		// Compiles a one-class plugin with the JDK's system compiler. A return value of 0 means
		// the compile succeeded, and the test needs a JDK rather than a bare runtime.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), source.getPath()));
		File jar = new File(home, "lib/plugin.jar");
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("libtest/Plugin.class"));
			out.write(Files.readAllBytes(new File(classes, "libtest/Plugin.class").toPath()));
			out.closeEntry();
		}

		// Each jar found in home/lib is returned as a file URL.
		assertArrayEquals(new URL[] { jar.toURI().toURL() }, LibraryRegistry.getInstance().loadLibraries());
		// Loads the class by name through the loaded libraries and creates it with its no-argument
		// constructor.
		Object plugin = LibraryRegistry.getInstance().initializeClass("libtest.Plugin");
		assertEquals("libtest.Plugin", plugin.getClass().getName());
		// Passing an argument asks for a constructor that takes a String, which Plugin does not
		// have.
		assertThrows(NoSuchMethodException.class, () -> LibraryRegistry.getInstance().initializeClass("libtest.Plugin", "arg"));
	}

	@Test
	void loggingRegistryAppliesLevelAndAppendersToManagedLoggers() {
		Logger logger = (Logger) LoggerFactory.getLogger("org.renbevan.test.managed");
		ListAppender<ILoggingEvent> appender = new ListAppender<>();
		// The appender is attached only to the first logger, and the registry is then expected to
		// spread it.
		logger.addAppender(appender);
		LoggingRegistry registry = LoggingRegistry.getInstance();
		registry.manageLogger("org.renbevan.test.managed");
		registry.manageLogger("org.renbevan.test.other");
		registry.setLoggingLevel(Level.DEBUG);
		// After a refresh, every managed logger gets the set level and the appenders found on the
		// managed loggers, and those appenders are started.
		registry.refreshLoggingContext();

		assertTrue(appender.isStarted());
		assertEquals(Level.DEBUG, logger.getLevel());
		Logger other = (Logger) LoggerFactory.getLogger("org.renbevan.test.other");
		// This logger never had the list appender added directly, so the message arriving there
		// shows that refresh copied the appender across. The DEBUG level lets the message through.
		other.debug("reaches the managed appender");
		assertEquals("reaches the managed appender", appender.list.get(0).getMessage());
		// Detaches from both loggers and refreshes again, because the registry is a shared
		// singleton and would otherwise keep the list appender for other tests.
		other.detachAppender(appender);
		logger.detachAppender(appender);
		registry.refreshManagedAppenders();
	}

	/**
	 * Only PK_TEST carries a description. The registry keys descriptions by the constant's value,
	 * such as "test:key", and not by the field name.
	 */
	public static class TestConstants {
		@XTDescription("A key used by the tests")
		public static final String PK_TEST = "test:key";
		public static final String PK_UNDESCRIBED = "test:plain";
	}

	@Test
	void propertyDescriptionsComeFromAnnotatedConstants() {
		PropertyDescriptionRegistry registry = PropertyDescriptionRegistry.getInstance();
		// Built-in keys such as "ctx:id" already have descriptions before any class is registered.
		assertEquals("Unique identifier for an entity", registry.getDescription("ctx:id"));
		registry.registerProperties(TestConstants.class);
		assertEquals("A key used by the tests", registry.getDescription("test:key"));
		assertFalse(registry.hasDescription("test:plain"));
		assertTrue(registry.getKeys().contains("ctx:type"));
	}

	@Test
	void graphicsImagesAndColourSchemas() {
		GraphicsRegistry registry = GraphicsRegistry.getInstance();
		for (String image : new String[] { "Gear", "Circle", "TriangleDown", "TriangleRight" }) {
			// Images are classpath resources, and every icon in the 25-pixel set must be exactly
			// 25 pixels wide.
			assertEquals(25, registry.retrieveImageIcon("/img25/img25_" + image + ".png").getIconWidth(), image);
		}
		assertEquals(25, registry.retrieveImageForElementClass(DefaultFilter.class).getWidth(null));
		// Colour schemas follow the element type: a mask counts as a filter, and
		// XTContextProvider, which has type OTHER, gets the processor schema.
		assertEquals(GraphicsRegistry.COLOR_SCHEMA_FILTER, registry.retrieveColorSchemaForElementClass(DefaultMask.class));
		assertEquals(GraphicsRegistry.COLOR_SCHEMA_COLLECTOR, registry.retrieveColorSchemaForElementClass(CsvContextCollector.class));
		assertEquals(GraphicsRegistry.COLOR_SCHEMA_PROCESSOR, registry.retrieveColorSchemaForElementClass(XTContextProvider.class));
		assertNotNull(GraphicsRegistry.ColorSchema.deriveColorSchema(java.awt.Color.GRAY).getDarkColor());
		// An alpha of 0.5 yields 127 and not 128, which fits 0.5 × 255 = 127.5 being truncated.
		assertEquals(127, GraphicsRegistry.ColorSchema.deriveTransparentColor(java.awt.Color.RED, 0.5).getAlpha());
	}

	@Test
	void annotationAnalyzerGroupsFieldsInPositionOrder() {
		XTAnnotationAnalyzer analyzer = new XTAnnotationAnalyzer(DefaultMask.class);
		// Group names come back ordered by their letter prefixes, and MISCELLANEOUS has no groups
		// in DefaultMask.
		assertEquals(List.of("a-filter", "b-mask"), analyzer.getGroupNames(CTXConfigType.EXTENDED));
		assertEquals(List.of("a-general", "c-links"), analyzer.getGroupNames(CTXConfigType.BASIC));
		// Fields keep their declared position order and are not sorted by name: "propertyMask"
		// comes before "isInverted", and "name" comes before "id".
		assertEquals(List.of("propertyMask", "isInverted"), names(analyzer.getFieldList(CTXConfigType.EXTENDED, "b-mask")));
		assertEquals(List.of("name", "id", "type"), names(analyzer.getFieldList(CTXConfigType.BASIC, "a-general")));
		assertTrue(analyzer.getGroupNames(CTXConfigType.MISCELLANEOUS).isEmpty());
		// The sink/source group exists only on elements that have one, such as the CSV collector.
		assertFalse(analyzer.hasGroup(CTXConfigType.BASIC, "b-sink/source"));
		assertTrue(new XTAnnotationAnalyzer(CsvContextCollector.class).hasGroup(CTXConfigType.BASIC, "b-sink/source"));
	}

	/**
	 * Reduces fields to their names so they can be compared with a plain list.
	 */
	static List<String> names(List<Field> fields) {
		return fields.stream().map(Field::getName).collect(Collectors.toList());
	}
}
