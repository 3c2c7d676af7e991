/*
 * Integration tests that wire processing elements together, either through ElementFactory or with
 * addPredecessor, and run the last one with process. Collectors read text, XML or CSV into a
 * context, filters and masks select entities and properties, transformers rewrite values, ids and
 * positions, mergers combine or diff contexts, and generators write files that are then read back.
 * A provider wraps a ready context as the first element, and each element's getContext holds its
 * output after process. Several tests check that TaskRegistry holds no task after a run, whether
 * it succeeds or fails.
 */
package org.renbevan.core.element;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.renbevan.core.context.ContextModelTest.entity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.XTContextImpl;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTdeDifference;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.base.monitor.TaskProgressListener;
import org.renbevan.core.element.base.monitor.TaskProgressMonitor;
import org.renbevan.core.element.collector.CsvContextCollector;
import org.renbevan.core.element.collector.SimpleContextCollector;
import org.renbevan.core.element.collector.XMLContextCollector;
import org.renbevan.core.element.filter.DefaultFilter;
import org.renbevan.core.element.filter.DefaultMask;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.element.filter.FilterOperation;
import org.renbevan.core.element.generator.CsvContextGenerator;
import org.renbevan.core.element.generator.SimpleContextGenerator;
import org.renbevan.core.element.generator.XMLContextGenerator;
import org.renbevan.core.element.merger.DefaultMerger;
import org.renbevan.core.element.merger.DifferenceMerger;
import org.renbevan.core.element.merger.strategy.DefaultMergeStrategy;
import org.renbevan.core.element.merger.strategy.policy.MatchingMergePolicy;
import org.renbevan.core.element.merger.strategy.policy.MergePolicy;
import org.renbevan.core.element.merger.strategy.policy.NonMatchingMergePolicy;
import org.renbevan.core.element.other.XTContextProvider;
import org.renbevan.core.element.transformer.GeometryCenterAndScaleTransformer;
import org.renbevan.core.element.transformer.RangeTransformer;
import org.renbevan.core.element.transformer.RebaseTransformer;
import org.renbevan.core.element.transformer.RegexTransformer;
import org.renbevan.core.element.transformer.StaticTransformer;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.core.registry.TaskRegistry;
import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.io.XmlPrettyPrintHandler;
import org.renbevan.utility.java.io.FileUtility;

/**
 * The processing elements, joined as a caller joins them.
 */
class PipelineTest {

	/**
	 * Files are written here with overwrite, so a rerun starts from the same content.
	 */
	static final File DIR = new File("target/test-files/pipeline");
	/**
	 * One entity per line, in the form id:type { key = value; ... }. Ages are text, so numeric
	 * work must convert them.
	 */
	static final String PEOPLE = "e1:person { name = Alice; age = 30; }\n"
			+ "e2:person { name = Bob; age = 12; }\n"
			+ "e3:person { name = Carol; age = 45; }\n";
	/**
	 * A shared singleton; every create call returns a new element.
	 */
	static final ElementFactory FACTORY = ElementFactory.getInstance();

	@BeforeAll
	static void makeDirectory() {
		// Runs once before all tests; if the directory already exists, mkdirs simply returns
		// false.
		DIR.mkdirs();
	}

	static File write(String name, String content) throws IOException {
		File file = new File(DIR, name);
		FileUtility.overwriteFileContent(file, content);
		return file;
	}

	/**
	 * A new provider on each call, so no two elements share one input context.
	 */
	static XTContextProvider people() {
		return new XTContextProvider(SimpleContextCollector.parseContext(PEOPLE));
	}

	static XTContext context(XTEntity... entities) {
		return new XTContextImpl().addAll(entities);
	}

	@Test
	void simpleCollectorReadsTextFileAndParsesStrings() throws Exception {
		SimpleContextCollector collector = FACTORY.createSimpleCollector(write("people.txt", PEOPLE));
		collector.process();
		assertEquals(Set.of("e1", "e2", "e3"), collector.getContext().getIds());
		assertEquals("Alice", collector.getContext().get("e1").getString("name"));
		assertEquals("person", collector.getContext().get("e2").getType());
		// Reading the file and parsing the same text give equal contexts.
		assertEquals(collector.getContext(), SimpleContextCollector.parseContext(PEOPLE));

		StringBuilder many = new StringBuilder();
		// 3000 lines per file. Two collectors then run collect at the same time on a parallel
		// stream, and each must end with all its entities, so two instances may not disturb each
		// other's parsing.
		for (int i = 0; i < 3000; i++) {
			many.append("m").append(i).append(":item { size = ").append(i).append("; }\n");
		}
		List<SimpleContextCollector> parallel = List.of(FACTORY.createSimpleCollector(write("many1.txt", many.toString())),
				FACTORY.createSimpleCollector(write("many2.txt", many.toString())));
		parallel.parallelStream().forEach(each -> assertDoesNotThrow(each::collect));
		for (SimpleContextCollector each : parallel) {
			assertEquals(3000, each.getContext().size());
			// Values stay text, so size reads back as "2999".
			assertEquals("2999", each.getContext().get("m2999").getString("size"));
		}

		// Surrounding whitespace is allowed, but an entity without the :type part fails with
		// XTProcessingException.
		XTEntity entity = SimpleContextCollector.parseEntity(" x1:item { size = 4; } ");
		assertEquals("4", entity.getString("size"));
		assertThrows(XTProcessingException.class, () -> SimpleContextCollector.parseEntity("x1 { size = 4; }"));
	}

	@Test
	void collectorsFailOnMissingOrBrokenInput() throws Exception {
		File missing = new File(DIR, "missing.txt");
		// A missing file fails during process rather than when the collector is created. The
		// truncated document "<context>" fails the same way.
		assertThrows(XTProcessingException.class, () -> FACTORY.createSimpleCollector(missing).process());
		assertThrows(XTProcessingException.class, () -> XMLContextCollector.readFromXML(missing));
		assertThrows(XTProcessingException.class,
				() -> XMLContextCollector.readFromStream(new ByteArrayInputStream("<context>".getBytes())));

		CsvContextCollector csvCollector = new CsvContextCollector();
		// A CSV without a ctx:id column cannot give ids, so process fails. A plain string that is
		// not a file is rejected as a data source.
		csvCollector.setDataSource(write("noid.csv", "name;age\nAlice;30\n"));
		assertThrows(XTProcessingException.class, csvCollector::process);
		assertThrows(IllegalArgumentException.class, () -> csvCollector.setDataSource("not a file"));
	}

	@Test
	void xmlCollectorReadsAttributeAndPropertyForms() throws Exception {
		// Properties may be given as attributes of entity or as ctx:property child elements
		// carrying ctx:name and ctx:value; both forms read the same.
		String xml = "<context>"
				+ "<entity ctx:id=\"a\" ctx:type=\"item\" size=\"1\"/>"
				+ "<entity ctx:id=\"b\" ctx:type=\"item\"><ctx:property ctx:name=\"size\" ctx:value=\"2\"/></entity>"
				+ "</context>";
		XMLContextCollector collector = FACTORY.createXMLCollector(write("items.xml", xml));
		collector.process();
		assertEquals("1", collector.getContext().get("a").getString("size"));
		assertEquals("2", collector.getContext().get("b").getString("size"));
		assertEquals("item", collector.getContext().get("b").getType());
		assertEquals(collector.getContext(), XMLContextCollector.readFromStream(new ByteArrayInputStream(xml.getBytes())));
	}

	@Test
	void csvCollectorReadsSemicolonRowsWithQuotesAndBlanks() throws Exception {
		CsvContextCollector collector = new CsvContextCollector();
		// Fields are split on semicolons, and the header row gives the keys. The quoted name keeps
		// its inner semicolon, and the blank note cell of r1 is not stored as a property.
		collector.setDataSource(write("rows.csv", "ctx:id;name;note\nr1;\"Smith; John\"; \nr2;Jane;late\n"));
		collector.process();
		XTContext context = collector.getContext();
		assertEquals(Set.of("r1", "r2"), context.getIds());
		assertEquals("Smith; John", context.get("r1").getString("name"));
		assertFalse(context.get("r1").has("note"));
		assertEquals("late", context.get("r2").getString("note"));
	}

	@Test
	void providerFeedsFilterThatKeepsAcceptedClones() throws Exception {
		XTContextProvider provider = people();
		// The arguments are the predecessor, the property, the operation and the value compared
		// against.
		DefaultFilter filter = FACTORY.createDefaultFilter(provider, "age", FilterOperation.GREATER_THAN, 18);
		filter.process();
		assertEquals(Set.of("e1", "e3"), filter.getContext().getIds());

		// The filter's output holds clones: renaming e1 there leaves the provider's entity and its
		// size of three unchanged.
		filter.getContext().get("e1").set("name", "Changed");
		assertEquals("Alice", provider.getContext().get("e1").getString("name"));
		assertEquals(3, provider.getContext().size());
	}

	@Test
	void maskClearsOrKeepsListedPropertiesOfAcceptedEntities() throws Exception {
		// For entities the criteria accept, the listed properties are removed; other entities keep
		// them all, so Alice loses age while Bob keeps 12.
		DefaultMask mask = new DefaultMask();
		mask.addPredecessor(people());
		mask.setFilterCriteria(FilterCriteriaFactory.isEqual("Alice", "name"));
		mask.setPropertyMask("age");
		mask.process();
		assertFalse(mask.getContext().get("e1").has("age"));
		assertEquals("12", mask.getContext().get("e2").getString("age"));

		// process can run again after the settings change, starting again from the predecessor.
		// Inverted, the mask keeps only the listed properties plus ctx:id and ctx:type on every
		// accepted entity.
		mask.setFilterCriteria(FilterCriteriaFactory.acceptAll());
		mask.isInverted(true);
		mask.setPropertyMask("name");
		mask.process();
		XTEntity kept = mask.getContext().get("e3");
		assertEquals(Set.of("ctx:id", "ctx:type", "name"), kept.getPropertyKeys());
	}

	@Test
	void rebaseTransformerRekeysEntitiesAndUnregistersItsTask() throws Exception {
		XTContext context = context(entity("a", "code", "A1"), entity("b"));
		// Unlike remap on a context, rebasing also changes the entity's own id, so the entity
		// under A1 reports A1. b has no code and keeps its id.
		RebaseTransformer transformer = FACTORY.createRebaseTransformer(new XTContextProvider(context), "code");
		// The task name is the same before and after process, and the task is no longer registered
		// once process returns.
		String taskName = transformer.getTaskMonitor().getTaskName();
		transformer.process();
		assertEquals(Set.of("A1", "b"), transformer.getContext().getIds());
		assertEquals("A1", transformer.getContext().get("A1").getId());
		assertEquals(taskName, transformer.getTaskMonitor().getTaskName());
		assertEquals(0, TaskRegistry.getInstance().countTasks());
	}

	@Test
	void staticTransformerSetsValueOnAcceptedEntitiesOnly() throws Exception {
		StaticTransformer transformer = FACTORY.createStaticTransformer(people(), "level", 5);
		// isNotEqual takes the value first, so Bob is the only one skipped. The value keeps its
		// Integer type.
		transformer.setTransformFilter(FilterCriteriaFactory.isNotEqual("Bob", "name"));
		transformer.process();
		assertEquals(5, transformer.getContext().get("e1").get("level"));
		assertFalse(transformer.getContext().get("e2").has("level"));
	}

	@Test
	void rangeTransformerRescalesIntoTargetRange() throws Exception {
		// The ages 30, 12 and 45 map from 12 to 45 onto 0 to 100. Bob goes to 0 and Carol to 100,
		// while Alice goes to (30 − 12) × 100 / 33 = 18 × 100 / 33, about 54.55.
		RangeTransformer transformer = FACTORY.createRangeTransformer(people(), "age", 0d, 100d);
		transformer.process();
		XTContext context = transformer.getContext();
		assertEquals(0d, context.get("e2").getDouble("age"), 1e-9);
		assertEquals(100d, context.get("e3").getDouble("age"), 1e-9);
		assertEquals(18 * 100d / 33, context.get("e1").getDouble("age"), 1e-9);

		// Every value is 7, so the source range has zero width; the test expects such values to
		// take the lower bound 10.
		RangeTransformer single = FACTORY.createRangeTransformer(
				new XTContextProvider(context(entity("a", "v", 7), entity("b", "v", 7))), "v", 10d, 20d);
		single.process();
		assertEquals(10d, single.getContext().get("a").getDouble("v"));
	}

	@Test
	void regexTransformerRewritesValuesAndIds() throws Exception {
		// ids takes names as its predecessor, so processing ids first runs names. Bob becomes
		// "B.", e2 becomes person-2, and the entity's own id follows the new key.
		RegexTransformer names = FACTORY.createRegexTransformer(people(), "name", "^(.).*$", "$1.");
		RegexTransformer ids = FACTORY.createRegexTransformer(names, "ctx:id", "e(\\d)", "person-$1");
		ids.process();
		assertEquals(Set.of("person-1", "person-2", "person-3"), ids.getContext().getIds());
		assertEquals("B.", ids.getContext().get("person-2").getString("name"));
		assertEquals("person-2", ids.getContext().get("person-2").getId());
	}

	@Test
	void geometryTransformerMovesGroupCentreAndScales() throws Exception {
		// loose has only posX, so its geometry is incomplete and the transformer leaves it as is.
		XTContext context = context(
				entity("a", "geo:posX", 0d, "geo:posY", 0d, "geo:posZ", 0d),
				entity("b", "geo:posX", 10d, "geo:posY", 4d, "geo:posZ", 0d),
				entity("loose", "geo:posX", 7d));
		// The arguments are the predecessor, the target centre and the scale. The expected
		// positions fit a centre of (5, 2, 0) between a and b: a's offset (-5, -2, 0) scaled by
		// (2, 1, 1) is (-10, -2, 0), which placed around (100, 0, 0) gives (90, -2, 0); b's (5, 2,
		// 0) gives (110, 2, 0).
		GeometryCenterAndScaleTransformer transformer = FACTORY.createVisualTransformer(
				new XTContextProvider(context), new Point3D(100, 0, 0), new Point3D(2, 1, 1));
		transformer.process();
		XTContext result = transformer.getContext();
		assertEquals(new Point3D(90, -2, 0), result.get("a").asGeometry().getPosition());
		assertEquals(new Point3D(110, 2, 0), result.get("b").asGeometry().getPosition());
		assertEquals(7d, result.get("loose").getDouble("geo:posX"));
	}

	@Test
	void mergerCombinesContextsUnderPolicies() throws Exception {
		// e1 is in both contexts with a conflict on b; only1 and only2 are each in just one.
		XTContext first = context(entity("e1", "a", "1", "b", "2"), entity("only1"));
		XTContext second = context(entity("e1", "b", "3", "c", "4"), entity("only2"));

		// With the default strategy all ids are kept. On e1 the first context's value wins on a
		// conflict (b stays 2), and keys found only in the second are added (c is 4).
		DefaultMerger merger = FACTORY.createDefaultMerger(new XTContextProvider(first), new XTContextProvider(second));
		merger.process();
		XTEntity merged = merger.getContext().get("e1");
		assertEquals(Set.of("e1", "only1", "only2"), merger.getContext().getIds());
		assertEquals("2", merged.getString("b"));
		assertEquals("4", merged.getString("c"));

		// With these two policies only the shared id e1 survives. b takes the second context's
		// value 3, and the keys found on one side only, a and c, are dropped.
		merger.setMergeStrategy(new DefaultMergeStrategy(
				new MergePolicy(MatchingMergePolicy.OVERWRITE, NonMatchingMergePolicy.ALLOW_REGRESSION_ONLY),
				new MergePolicy(MatchingMergePolicy.MERGE, NonMatchingMergePolicy.ALLOW_REGRESSION_ONLY)));
		merger.process();
		merged = merger.getContext().get("e1");
		assertEquals(Set.of("e1"), merger.getContext().getIds());
		assertEquals("3", merged.getString("b"));
		assertFalse(merged.has("a"));
		assertFalse(merged.has("c"));

		// This pair keeps only only1: the shared e1 and the second context's only2 are both
		// dropped.
		merger.setMergeStrategy(new DefaultMergeStrategy(MergePolicy.createDefaultPolicy(),
				new MergePolicy(MatchingMergePolicy.CLEAR, NonMatchingMergePolicy.DISALLOW_PROGRESSION_AND_REGRESSION)));
		merger.process();
		assertEquals(Set.of("only1"), merger.getContext().getIds());
		// A merge given a single context is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> DefaultMergeStrategy.createDefaultStrategy().merge(first));
	}

	@Test
	void differenceRoundTripsBothWays() throws Exception {
		XTContext one = context(entity("e1", "p", "1", "q", "2"), entity("gone", "x", "1"), entity("same", "s", "1"));
		XTContext two = context(entity("e1", "p", "1", "r", "3"), entity("new", "y", "2"), entity("same", "s", "1"));

		// The diff holds five entries: e1 as an entity change, e1-q removed and e1-r added as
		// property changes, plus gone and new. same and the unchanged p give no entry.
		XTContext diff = DifferenceMerger.createDifference(one, two, false);
		assertEquals(5, diff.size());
		// Applying the diff to one gives two, and applying its inverse to two gives one back. The
		// unchanged size afterwards shows that neither call changed the diff.
		assertEquals(two, DifferenceMerger.applyDifference(one, diff));
		assertEquals(one, DifferenceMerger.applyDifference(two, DifferenceMerger.invertDifference(diff)));
		assertEquals(5, diff.size());
		assertEquals("ADD", diff.get("new").getString("diff:action"));
		assertTrue(diff.get("new").as(XTdeDifference.class).isEntityDiff());
		assertTrue(diff.get("e1").as(XTdeDifference.class).isEntityDiff());
		// Property-level entries are keyed as entity id, dash, property, and are not entity diffs.
		assertFalse(diff.get("e1-q").as(XTdeDifference.class).isEntityDiff());
	}

	@Test
	void differenceMergerElementCreatesAndAppliesInvertedDifference() throws Exception {
		XTContext one = context(entity("e1", "p", "1", "q", "2"));
		XTContext two = context(entity("e1", "p", "1", "r", "3"));

		// By default the merger creates a diff from its two predecessors, taken in the order they
		// were added.
		DifferenceMerger creator = new DifferenceMerger();
		creator.addPredecessor(new XTContextProvider(one));
		creator.addPredecessor(new XTContextProvider(two));
		creator.process();

		DifferenceMerger applier = new DifferenceMerger();
		// Here the merger applies the inverted diff instead, taking the base context first and the
		// diff second, so the order of addPredecessor matters. Inverting the change from one to
		// two and applying it to two gives one.
		applier.isCreateDifference(false);
		applier.isInvertDifference(true);
		applier.addPredecessor(new XTContextProvider(two));
		applier.addPredecessor(creator);
		applier.process();
		assertEquals(one, applier.getContext());
	}

	@Test
	void simpleGeneratorWritesTextThatCollectsBack() throws Exception {
		File output = new File(DIR, "people-out.txt");
		SimpleContextGenerator generator = FACTORY.createSimpleGenerator(people(), output);
		generator.process();
		String text = FileUtility.readFromFile(output);
		// Keys are written sorted, as key=value; with ctx:id and ctx:type included, one entity per
		// line, and the text parses back to the original context. An empty context writes an empty
		// string.
		assertTrue(text.startsWith("e1:person { age=30; ctx:id=e1; ctx:type=person; name=Alice; }\ne2:"));
		assertEquals(SimpleContextCollector.parseContext(PEOPLE), SimpleContextCollector.parseContext(text));
		assertEquals("", SimpleContextGenerator.encodeToString(new XTContextImpl()));
	}

	@Test
	void xmlGeneratorWritesBothFormsThatCollectBack() throws Exception {
		XTContext expected = SimpleContextCollector.parseContext(PEOPLE);
		// Both the attribute form and the ctx:property form read back to the same context.
		for (boolean useAttributes : new boolean[] { true, false }) {
			File output = new File(DIR, "people-" + useAttributes + ".xml");
			XMLContextGenerator generator = FACTORY.createXMLGenerator(people(), output);
			generator.usePropertyAttributes(useAttributes);
			generator.process();
			assertEquals(useAttributes, !FileUtility.readFromFile(output).contains("ctx:property"));
			assertEquals(expected, XMLContextCollector.readFromXML(output));
		}
		// A writer wrapped for pretty printing still answers namespace prefix lookups.
		XMLStreamWriter pretty = XmlPrettyPrintHandler.createProxy(XMLOutputFactory.newInstance().createXMLStreamWriter(new StringWriter()));
		pretty.setPrefix("ctx", "urn:ctx");
		assertEquals("ctx", pretty.getPrefix("urn:ctx"));
	}

	@Test
	void csvGeneratorWritesFileThatCollectsBack() throws Exception {
		// The notes contain a semicolon and a line break, so the writer must quote them for the
		// file to read back equal.
		XTContext context = context(entity("r1", "name", "Ann", "note", "x; y"), entity("r2", "name", "Ben", "note", "first line\nsecond line"));
		File output = new File(DIR, "rows-out.csv");
		CsvContextGenerator generator = new CsvContextGenerator();
		generator.addPredecessor(new XTContextProvider(context));
		generator.setDataSink(output);
		generator.process();
		// The header lists every key as a column, starting with ctx:id and ctx:type.
		assertTrue(FileUtility.readFromFile(output).startsWith("ctx:id;ctx:type;name;note\n"));
		XTContext back = CsvContextCollector.collectFromFile(output);
		assertEquals(context, back);
	}

	@Test
	void factoryBuildsLinkedCollectorFilterGeneratorPipeline() throws Exception {
		File output = new File(DIR, "adults.xml");
		// Each create call links its first argument as the predecessor, so processing the
		// generator pulls data through the filter and the collector.
		SimpleContextCollector collector = FACTORY.createSimpleCollector(write("people-in.txt", PEOPLE));
		DefaultFilter filter = FACTORY.createDefaultFilter(collector, "age", FilterOperation.GREATER_THAN, 18);
		XMLContextGenerator generator = FACTORY.createXMLGenerator(filter, output);
		assertTrue(generator.canProcess());
		generator.process();
		assertEquals(Set.of("e1", "e3"), XMLContextCollector.readFromXML(output).getIds());
	}

	@Test
	void tooFewPredecessorsFailsAndLeavesNoTask() {
		// A merger needs at least two predecessors. The message reports the count given, and the
		// failed run leaves no task registered.
		DefaultMerger merger = FACTORY.createDefaultMerger(people());
		XTProcessingException e = assertThrows(XTProcessingException.class, merger::process);
		assertTrue(e.getMessage().startsWith("Insufficient predecessors [1]"));
		// A null predecessor is refused with false, and a generator with no predecessor cannot
		// process.
		assertFalse(FACTORY.createDefaultMerger(people(), people(), people()).addPredecessor(null));
		assertFalse(new SimpleContextGenerator().canProcess());
		assertEquals(0, TaskRegistry.getInstance().countTasks());
	}

	@Test
	void predecessorsRunFirstAndProgressReachesListeners() throws Exception {
		List<String> started = new ArrayList<>();
		// The master listener sees every task's updates and records each task name once, on the
		// status Processing Element.... The recorded order shows that each element runs its
		// predecessors before itself, and that task names are the class names.
		TaskProgressListener master = monitor -> {
			if (monitor.getTaskStatus().equals("Processing Element...") && !started.contains(monitor.getTaskName())) {
				started.add(monitor.getTaskName());
			}
		};
		List<TaskProgressMonitor> done = new ArrayList<>();
		TaskRegistry.getInstance().registerMasterTaskListener(master);
		try {
			SimpleContextCollector collector = FACTORY.createSimpleCollector(write("order.txt", PEOPLE));
			StaticTransformer transformer = FACTORY.createStaticTransformer(collector, "k", "v");
			SimpleContextGenerator generator = FACTORY.createSimpleGenerator(transformer, new File(DIR, "order-out.txt"));
			// This listener belongs to the generator's own monitor only. The later check shows
			// that the monitor's listeners are cleared once the run ends.
			generator.getTaskMonitor().addListener(monitor -> {
				if (monitor.isTaskDone()) done.add(monitor);
			});
			generator.process();
			assertEquals(List.of("SimpleContextCollector", "StaticTransformer", "SimpleContextGenerator"), started);
			assertFalse(done.isEmpty());
			assertTrue(generator.getTaskMonitor().getListeners().isEmpty());
			assertEquals(0, TaskRegistry.getInstance().countTasks());
		} finally {
			// TaskRegistry is a singleton, so the master listener is removed even when an
			// assertion fails, to keep it out of other tests.
			TaskRegistry.getInstance().unregisterMasterTaskListener(master);
		}
	}

	@Test
	void elementFailureSurfacesAsProcessingException() {
		// "old" is not a number, so the range transformer fails. The NumberFormatException becomes
		// the cause of an XTProcessingException, the monitor is marked failed and no
		// RangeTransformer task is left registered.
		XTContext context = context(entity("a", "age", "old"), entity("b", "age", "3"));
		ProcessingElement transformer = FACTORY.createRangeTransformer(new XTContextProvider(context), "age", 0d, 1d);
		XTProcessingException e = assertThrows(XTProcessingException.class, transformer::process);
		assertTrue(e.getCause() instanceof NumberFormatException);
		assertTrue(transformer.getTaskMonitor().isFailed());
		assertNull(TaskRegistry.getInstance().getTaskMonitor("RangeTransformer"));
	}
}
