/*
 * Exercises the utilities that need no display: file handling, reflection, template writing,
 * k-means clustering, 3D points and boxes, exit trapping, thread wrapping, entity context helpers,
 * hashing and deep cloning. Scratch files go under target/test-files/utility, and temporary files
 * are resolved under target/temp. The tests share only the DIR folder and are otherwise
 * independent of each other.
 */
package org.renbevan.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.XTEntityImpl;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.filter.DefaultMask;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.utility.common.CloningUtility;
import org.renbevan.utility.common.SHAUtility;
import org.renbevan.utility.crosstalk.XTContextUtility;
import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.geometry.Rectangle3D;
import org.renbevan.utility.io.TemplateHandler;
import org.renbevan.utility.io.TemplateWriter;
import org.renbevan.utility.java.StringUtility;
import org.renbevan.utility.java.SystemExitTrap;
import org.renbevan.utility.java.concurrency.RunnableWithReturnValue;
import org.renbevan.utility.java.concurrency.ThreadUtility;
import org.renbevan.utility.java.io.FileUtility;
import org.renbevan.utility.java.reflection.BlackCloakUtility;
import org.renbevan.utility.java.reflection.BlackScryUtility;
import org.renbevan.utility.numeric.MathUtility;
import org.renbevan.utility.numeric.clustering.Cluster;
import org.renbevan.utility.numeric.clustering.ClusteringAlgorithm;
import org.renbevan.utility.numeric.clustering.kmeans.RandomInitializationKMeansStrategy;
import org.renbevan.utility.numeric.clustering.kmeans.SortedInitializationKMeansStrategy;

/**
 * The utilities that need no display.
 */
class UtilityTest {

	static final File DIR = new File("target/test-files/utility");

	@Test
	void filesAreWrittenReadCopiedMovedAndDeleted() throws Exception {
		// The relative path is resolved under target/temp, and the file is written with the given
		// content.
		File temp = FileUtility.createTempFile("utility/notes.txt", "one");
		assertEquals(new File("target/temp/utility/notes.txt"), temp);
		FileUtility.appendFileContent(temp, "\ntwo");
		// The text read back ends with a line break after "two", although none was written, so a
		// line written or read always ends with a line terminator.
		assertEquals("one\ntwo\n", FileUtility.readFromFile(temp));
		// Creating the same temp file without content leaves it empty, replacing the earlier text.
		assertEquals("", FileUtility.readFromFile(FileUtility.createTempFile("utility/notes.txt")));

		File folder = new File(DIR, "files");
		// The folder is removed first, so copyFile has to create the missing sub folder for its
		// target.
		FileUtility.deleteDirectory(folder);
		File copy = new File(folder, "sub/copy.txt");
		FileUtility.overwriteFileContent(temp, "content");
		FileUtility.copyFile(temp, copy);
		File moved = new File(folder, "moved.txt");
		FileUtility.moveFile(copy, moved);
		assertFalse(copy.exists());
		// Renaming keeps the file in its folder and changes only its name, and it returns true on
		// success.
		assertTrue(FileUtility.renameFile(moved, "renamed.txt"));
		assertEquals("content\n", FileUtility.readFromFile(new File(folder, "renamed.txt")));
		FileUtility.copyDirectory(folder, new File(DIR, "files-copy"));
		assertTrue(new File(DIR, "files-copy/renamed.txt").isFile());

		// A bare relative file has no parent folder, so copyFile must cope with a null parent. The
		// file is deleted in finally so nothing is left in the working directory.
		File bare = new File("copy-test.tmp");
		try {
			FileUtility.copyFile(temp, bare);
			assertEquals("content\n", FileUtility.readFromFile(bare));
		} finally {
			bare.delete();
		}
		// On Linux, writes to /dev/full fail for lack of space, and these helpers must raise that
		// failure as an IOException.
		File full = new File("/dev/full");
		assertThrows(IOException.class, () -> FileUtility.overwriteFileContent(full, "lost"));
		assertThrows(IOException.class, () -> FileUtility.copyResource("/logback-test.xml", full));

		assertTrue(FileUtility.deleteDirectory(folder));
		assertFalse(folder.exists());
		// Reading a file that does not exist raises IOException and does not return empty text.
		assertThrows(IOException.class, () -> FileUtility.readFromFile(new File(folder, "renamed.txt")));
		assertTrue(FileUtility.clearTempDirectory());

		// Replaces an existing extension, or adds one when the name has none.
		assertEquals("report.csv", FileUtility.replaceFileExtension("report.txt", "csv"));
		assertEquals("report.csv", FileUtility.replaceFileExtension("report", "csv"));
		assertEquals("file.txt", FileUtility.getFileNameFromPath("dir/sub/file.txt"));
		// Both forward slashes and backslashes count as path separators.
		assertEquals("file.txt", FileUtility.getFileNameFromPath("c:\\dir\\file.txt"));
		assertTrue(StringUtility.isNullOrEmpty(""));
		// A blank string is not empty, so whitespace is not treated as null or empty.
		assertFalse(StringUtility.isNullOrEmpty(" "));
	}

	/**
	 * Holds a private field, an annotated field and a private method, to check that reflection
	 * reaches superclass members through a subclass.
	 */
	static class Base {
		private String secret = "hidden";
		@CTXConfig
		protected int level = 1;

		private String greet(String name) {
			return "hello " + name;
		}
	}

	/**
	 * Two annotated fields are reachable from Child, one declared here and one inherited, and
	 * inner gives a nested object for dotted paths.
	 */
	static class Child extends Base {
		Base inner = new Base();
		@CTXConfig
		String own;
	}

	@Test
	void reflectionFindsReadsSetsAndInvokesMembers() throws Exception {
		Child child = new Child();
		// A private field declared in the superclass is still found from the subclass.
		assertTrue(BlackScryUtility.hasField(Child.class, "secret"));
		assertFalse(BlackScryUtility.hasMethod(Child.class, "absent"));
		assertEquals("hidden", BlackScryUtility.getFieldValue(child, "secret"));
		BlackScryUtility.setFieldValue(child, "secret", "shown");
		assertEquals("shown", BlackScryUtility.getFieldValue(child, "secret"));
		// A missing field gives null rather than an exception.
		assertNull(BlackScryUtility.getFieldValue(child, "absent"));
		// Setting an int field to a String is reported as a RuntimeException.
		assertThrows(RuntimeException.class, () -> BlackScryUtility.setFieldValue(child, "level", "not an int"));
		assertEquals("hello Ann", BlackScryUtility.invokeMethod(child, "greet", "Ann"));
		assertThrows(RuntimeException.class, () -> BlackScryUtility.invokeMethod(child, "absent"));
		// Counts 2 only if the search includes the inherited annotated field as well as Child's
		// own.
		assertEquals(2, BlackScryUtility.findAnnotatedFields(Child.class, CTXConfig.class).size());
		assertEquals(42, BlackScryUtility.convertToNumber("42", int.class));
		// Asking for Number gives a Double, here 4.5.
		assertEquals(4.5, BlackScryUtility.convertToNumber("4.5", Number.class));
		assertTrue(BlackScryUtility.isNumberTypeOrClass(Long.class));
		assertFalse(BlackScryUtility.isBooleanTypeOrClass(String.class));

		BlackCloakUtility cloak = new BlackCloakUtility(child);
		// The dotted path is followed step by step and each step becomes the current object, so
		// depth 3 means child, inner and the string. The value is inner's "hidden", not child's
		// own secret, which was set to "shown" above.
		assertEquals("hidden", cloak.assumeField("inner.secret"));
		assertEquals(3, cloak.depth());
		// Steps back one level to inner, so the next set and invoke act on inner.
		cloak.revertObject();
		cloak.setFieldValue("secret", "changed");
		assertEquals("hello Bo", cloak.invokeMethod("greet", "Bo"));
		cloak.reset();
		assertEquals(child, cloak.getAssumedObject());
		// reset returns to child, and the change shows up in child.inner and not in child's own
		// field, which confirms where setFieldValue acted.
		assertEquals("changed", child.inner.secret);

		List<Class<?>> subclasses = BlackScryUtility.findSubclassesOf(AbstractProcessingElement.class);
		assertTrue(subclasses.contains(DefaultMask.class));
		BlackScryUtility.sortClassesByName(subclasses);
		// The base class is included in its own subclass list and sorts first.
		assertEquals(AbstractProcessingElement.class, subclasses.get(0));

		DIR.mkdirs();
		File jar = new File(DIR, "classes.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("org/renbevan/utility/java/StringUtility.class"));
			// Copies the compiled class from the build output folder, so the jar holds exactly one
			// class.
			out.write(Files.readAllBytes(new File("target/classes/org/renbevan/utility/java/StringUtility.class").toPath()));
			out.closeEntry();
		}
		assertEquals(List.of(StringUtility.class), BlackScryUtility.findClassesInJar(jar));
		// The predicate filters the loaded classes, and one that rejects everything gives an empty
		// list.
		assertTrue(BlackScryUtility.findClassesInJar(jar, type -> false).isEmpty());
	}

	@Test
	void templateWriterTranslatesHandledTokensOnly() {
		// Tokens sit between @@T: and :T@@. Only the token a handler accepts is replaced, and the
		// unknown token is written out unchanged.
		String template = "x @@T:unknown:T@@ y @@T:name:T@@ z";
		StringWriter output = new StringWriter();
		TemplateWriter writer = new TemplateWriter(new BufferedReader(new StringReader(template)), new BufferedWriter(output));
		writer.addHandler(new TemplateHandler() {
			public boolean handlesToken(String token) {
				return token.equals("name");
			}

			public String translateToken(String token) {
				return "BOB";
			}
		});
		writer.applyTemplate();
		// The single line is written with a trailing line terminator, and the counts are 1 line, 2
		// tokens found and 1 handled.
		assertEquals("x @@T:unknown:T@@ y BOB z\n", output.toString());
		assertEquals(1, writer.countLines());
		assertEquals(2, writer.countTokens());
		assertEquals(1, writer.countTokensHandled());
	}

	/**
	 * Sorts the values inside each cluster and then orders the clusters by their smallest value,
	 * with empty clusters counted as 0, so results can be compared no matter which order or
	 * initial centres the algorithm used.
	 */
	static List<List<Double>> cluster(ClusteringAlgorithm algorithm, Double... values) {
		List<List<Double>> result = new ArrayList<>();
		for (Cluster cluster : algorithm.clusterValues(values)) {
			List<Double> sorted = new ArrayList<>(cluster.getValues());
			sorted.sort(null);
			result.add(sorted);
		}
		result.sort((a, b) -> Double.compare(a.isEmpty() ? 0 : a.get(0), b.isEmpty() ? 0 : b.get(0)));
		return result;
	}

	@Test
	void kMeansSplitsValuesOnceEachFromEitherStart() {
		ClusteringAlgorithm sorted = new ClusteringAlgorithm(new SortedInitializationKMeansStrategy(2));
		// The input is unsorted, and the sorted strategy still splits it into {100, 101} and {110,
		// 111}.
		assertEquals(List.of(List.of(100d, 101d), List.of(110d, 111d)), cluster(sorted, 110d, 100d, 111d, 101d));
		assertEquals(List.of(List.of(0d, 1d), List.of(10d, 11d)), cluster(sorted, 0d, 1d, 10d, 11d));
		// With k = 3, the lone 20 forms its own cluster between the two pairs.
		assertEquals(List.of(List.of(1d, 2d), List.of(20d), List.of(40d, 41d)),
				cluster(new ClusteringAlgorithm(new SortedInitializationKMeansStrategy(3)), 1d, 2d, 20d, 40d, 41d));
		ClusteringAlgorithm random = new ClusteringAlgorithm(new RandomInitializationKMeansStrategy(2));
		// The groups are far apart, so random initial centres are expected to reach the same
		// split.
		assertEquals(List.of(List.of(0d, 1d, 2d), List.of(50d, 51d)), cluster(random, 50d, 0d, 1d, 51d, 2d));
		// getClusters keeps the last result, with one cluster for each of the k = 2 requested.
		assertEquals(2, random.getClusters().length);
		// One value cannot fill two clusters, so the call is rejected.
		assertThrows(IllegalArgumentException.class, () -> sorted.clusterValues(new Double[] { 1d }));

		Cluster cluster = new Cluster();
		cluster.addValue(1);
		cluster.addValue(3);
		assertEquals(2, cluster.mean());
		// For values 1 and 3 the mean is 2, and the variance is (1² + 1²) / 2 = 1, so the variance
		// divides by the count and not by count − 1.
		assertEquals(1, cluster.variance());
		assertEquals(2, cluster.overallDistance());
		// contains checks the range between the cluster's smallest and largest values, not
		// membership: 2.5 was never added but lies within [1, 3]. An empty cluster contains
		// nothing.
		assertTrue(cluster.contains(2.5));
		assertFalse(new Cluster().contains(0));
		// Mixed Number types are compared as doubles, and the result is a Double.
		assertEquals(-1d, MathUtility.minValue(new Number[] { 3, -1, 2.5 }));
		assertEquals(3d, MathUtility.maxValue(new Number[] { 3, -1, 2.5 }));
	}

	@Test
	void pointsAndBoxesMeasureMoveAndEncode() {
		Point3D point = new Point3D(0, 0, 0);
		// sqrt(3² + 4² + 12²) = sqrt(169) = 13.
		assertEquals(13, point.distanceTo(new Point3D(3, 4, 12)));
		// Calls apply in order and return a point for chaining: scaling (1, 2, 3) by (1, 2, 1)
		// gives (1, 4, 3), and adding (2, 4, 3) gives (3, 8, 6).
		assertEquals(new Point3D(3, 8, 6), new Point3D(1, 2, 3).scale(1, 2, 1).translate(2, 4, 3));
		Point3D encoded = new Point3D(-1.5, 2, 3.25);
		assertEquals(encoded, Point3D.decode(Point3D.encode(encoded)));
		// decode also accepts the toString form of Point2D.Double and sets z to 0, but it rejects
		// a bare comma list.
		assertEquals(new Point3D(1.5, -2, 0), Point3D.decode("Point2D.Double[1.5, -2.0]"));
		assertThrows(IllegalArgumentException.class, () -> Point3D.decode("1, 2, 3"));
		Point3D far = new Point3D(1e7, -2.5e-5, 0);
		// Very large and very small magnitudes must survive encode and decode without loss.
		assertEquals(far, Point3D.decode(Point3D.encode(far)));
		// 0.0 and -0.0 must give equal points with equal hashes, although Double.equals tells the
		// two apart.
		assertEquals(1, new HashSet<>(List.of(new Point3D(1, 2, 0), new Point3D(1, 2, -0.0))).size());
		// Runs 20,000 round trips in parallel, so encode and decode must work correctly when
		// several threads call them at once.
		assertTrue(IntStream.range(0, 20_000).parallel()
				.allMatch(i -> Point3D.decode(Point3D.encode(new Point3D(i, -i, 0.5))).equals(new Point3D(i, -i, 0.5))));
		assertArrayEquals(new double[] { 1, 2, 3 }, Point3D.toArray(Point3D.fromArray(new double[] { 1, 2, 3 })));

		Rectangle3D box = new Rectangle3D(new Point3D(1, 2, 3), new Point3D(4, 5, 6));
		// The box is an origin plus a size, so its far corner is (1+4, 2+5, 3+6) = (5, 7, 9).
		assertEquals(new Point3D(5, 7, 9), box.calculateBoundingPoint());
		// Points on the faces count as inside, and 5.1 lies just beyond the far corner.
		assertTrue(box.contains(new Point3D(5, 2, 9)));
		assertFalse(box.contains(new Point3D(5.1, 2, 9)));
		// translate moves only the origin, to (2, 3, 4), and scale stretches only the size, from
		// (4, 5, 6) to (8, 5, 6).
		box.translate(1, 1, 1).scale(2, 1, 1);
		assertEquals(new Rectangle3D(new Point3D(2, 3, 4), new Point3D(8, 5, 6)), box);
		// A hash-based lookup finds an equal box, so hashCode agrees with equals.
		assertTrue(new HashSet<>(List.of(box)).contains(new Rectangle3D(new Point3D(2, 3, 4), new Point3D(8, 5, 6))));
	}

	@Test
	void systemExitIsTrappedOnce() {
		SecurityManager before = System.getSecurityManager();
		// The next System.exit throws a RuntimeException with this message instead of ending the
		// JVM, and the security manager that was installed before comes back afterwards.
		SystemExitTrap.installTrap("trapped exit");
		RuntimeException e = assertThrows(RuntimeException.class, () -> System.exit(3));
		assertEquals("trapped exit", e.getMessage());
		assertEquals(before, System.getSecurityManager());
	}

	@Test
	void threadsAreWrappedNamedAndReturnValues() throws Exception {
		RunnableWithReturnValue<String> runnable = new RunnableWithReturnValue<String>() {
			public void run() {
				setReturnValue(Thread.currentThread().getName());
			}
		};
		// true starts the thread at once, and join waits for it, so the value set inside run can
		// be read afterwards.
		Thread thread = ThreadUtility.wrapWithThread("worker", Thread.MIN_PRIORITY, true, runnable);
		thread.join();
		assertEquals("worker", runnable.getReturnValue());
		assertEquals(Thread.MIN_PRIORITY, thread.getPriority());
		// false returns the thread without starting it.
		assertEquals(Thread.State.NEW, ThreadUtility.wrapWithThread("idle", 5, false, runnable).getState());
		// Priority 11 is above Thread.MAX_PRIORITY, which is 10, so it is rejected.
		assertThrows(IllegalArgumentException.class, () -> ThreadUtility.wrapWithThread("bad", 11, false, runnable));

		long start = System.nanoTime();
		ThreadUtility.sleep(50);
		// The sleep must last at least 50 ms, which is 50,000,000 ns by the monotonic clock.
		assertTrue(System.nanoTime() - start >= 50_000_000L);
	}

	/**
	 * Builds an entity that has only a "geo:posX" value, set through the geometry decoration.
	 */
	static XTEntity positioned(String id, double x) {
		return new XTEntityImpl(id).asGeometry().setPosX(x).getDecoratedEntity();
	}

	@Test
	void contextHelpersHashingAndCloning() throws Exception {
		List<XTEntity> entities = Arrays.asList(positioned("a", 2), positioned("b", 10), new XTEntityImpl("c"));
		// Every entity is decorated, including "c" without a position, so index 1 is "b" with x =
		// 10.
		List<XTdeGeometry> decorated = XTContextUtility.decorateEntities(XTdeGeometry.class, entities);
		assertEquals(10, decorated.get(1).getPosX());
		assertEquals(2, XTContextUtility.filterEntities(entities, FilterCriteriaFactory.isNotNull("geo:posX")).size());
		// Entities without the property are skipped. For x = 2 and 10, the centre is (2 + 10) / 2
		// = 6 and the range is 10 − 2 = 8.
		assertEquals(2, XTContextUtility.findMinOfPropertyValue("geo:posX", entities));
		assertEquals(10, XTContextUtility.findMaxOfPropertyValue("geo:posX", entities));
		assertEquals(6, XTContextUtility.findCenterOfPropertyValue("geo:posX", entities));
		assertEquals(8, XTContextUtility.findRangeOfPropertyValue("geo:posX", entities));

		XTEntity oldParent = new XTEntityImpl("old").set("ctx:children", "kid");
		XTEntity newParent = new XTEntityImpl("new").set("ctx:children", "zed,amy");
		XTEntity kid = new XTEntityImpl("kid").set("ctx:parent", "old");
		// The child's parent id is updated, the new parent's comma list gets "kid" and is sorted
		// to "amy,kid,zed", and the old parent's list is left empty so the property is removed.
		XTContextUtility.moveChild(oldParent, newParent, kid);
		assertEquals("new", kid.getString("ctx:parent"));
		assertEquals("amy,kid,zed", newParent.getString("ctx:children"));
		assertFalse(oldParent.has("ctx:children"));

		// Digests come back as 40 lowercase hex digits, which is a 160-bit hash.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHAUtility.calculateHashString("abc"));
		DIR.mkdirs();
		File file = new File(DIR, "abc.txt");
		FileUtility.overwriteFileContent(file, "abc");
		// The file digest differs from the string digest of "abc", because the bytes actually
		// stored in the file are what get hashed.
		assertEquals("03cfd743661f07975fa2f1220c5194cbaff48451", SHAUtility.calculateHashString(file));
		// Each byte becomes two zero-padded hex digits, and negative bytes are read unsigned: 0 →
		// 00, −1 → ff, 10 → 0a.
		assertEquals("00ff0a", SHAUtility.convertHashArrayToHexString(new byte[] { 0, -1, 10 }));

		XTEntity original = new XTEntityImpl("o").set("list", new ArrayList<>(List.of("x")));
		XTEntity clone = CloningUtility.deepClone(original);
		((List<String>) clone.get("list")).add("y");
		// Adding to the clone's list leaves the original's list unchanged, so nested values are
		// copied and not shared.
		assertEquals(List.of("x"), original.get("list"));
	}
}
