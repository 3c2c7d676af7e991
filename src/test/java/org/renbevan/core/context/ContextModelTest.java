/*
 * Unit tests that build small contexts with the entity helper and the people fixture, then check
 * lookup and re-keying, equality and hashing, text-encoded filter criteria and queries, typed
 * property access and copying, the geometry and tree-node views of entities, and the Swing tree
 * builder and renderer. Every test builds fresh fixtures, so tests share no state and may run in
 * any order. The pipeline tests import the static entity helper, so changing its signature affects
 * them too.
 */
package org.renbevan.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.XTEntityImpl;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.core.context.entity.decorations.XTdeTreeNode;
import org.renbevan.core.context.tree.XTContextTreeBuilder;
import org.renbevan.core.context.tree.XTContextTreeCellRenderer;
import org.renbevan.core.context.tree.XTContextTreeNode;
import org.renbevan.core.element.filter.ComplexFilterCriteria;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.element.filter.FilterOperation;
import org.renbevan.core.element.filter.SimpleFilterCriterion;
import org.renbevan.core.element.merger.DifferenceMerger;
import org.renbevan.core.exception.XTRuntimeException;
import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.geometry.Rectangle3D;

/**
 * Contexts, queries, criteria, entities and their decorations, and the Swing tree.
 */
public class ContextModelTest {

	/**
	 * Builds an entity from alternating key and value arguments, so entity("e1", "name", "Alice")
	 * gives an entity with id e1 whose name is Alice. Values keep their Java type: 5 is stored as
	 * an Integer and "5" as a String, and several equality checks below depend on that. An odd
	 * number of arguments makes the last read fail with ArrayIndexOutOfBoundsException, and a key
	 * that is not a String fails with ClassCastException.
	 */
	public static XTEntity entity(String id, Object... keysAndValues) {
		XTEntity entity = new XTEntityImpl(id);
		// Steps by two, so each pass reads a key at i and its value at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			entity.set((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return entity;
	}

	/**
	 * Returns a new context on each call, so a test may change it freely. Ages are stored as text,
	 * and e4 has no name, which the isNotNull, remap, sort and NOT_EQUALS checks rely on.
	 */
	static XTContext people() {
		return new XTContextImpl().addAll(
				entity("e1", "name", "Alice", "age", "30"),
				entity("e2", "name", "Bob", "age", "12"),
				entity("e3", "name", "Carol", "age", "45"),
				entity("e4", "age", "19"));
	}

	/**
	 * Keeps list order, for checks on sort and query order.
	 */
	static List<String> ids(List<? extends XTEntity> entities) {
		return entities.stream().map(XTEntity::getId).collect(Collectors.toList());
	}

	/**
	 * Drops order, for checks where only membership counts.
	 */
	static Set<String> idSet(List<? extends XTEntity> entities) {
		return entities.stream().map(XTEntity::getId).collect(Collectors.toSet());
	}

	@Test
	void contextIndexesEntitiesById() throws Exception {
		XTContext context = people();
		assertEquals("Bob", context.get("e2").getString("name"));
		// A null id gives null rather than an exception.
		assertNull(context.get(null));
		// remove returns the context, so further calls can chain on it.
		context.remove("e2").add(entity("e5"));
		assertEquals(Set.of("e1", "e3", "e4", "e5"), context.getIds());
		// An entity with a null id is not counted, so the size stays 4 (e1, e3, e4, e5).
		context.add(new XTEntityImpl(null));
		assertEquals(4, context.size());

		// After e2 is removed only e1 and e3 have a name; e4 and e5 never had one.
		assertEquals(Set.of("e1", "e3"), idSet(context.filter(FilterCriteriaFactory.isNotNull("name"))));
		// The comparator reverses the natural order of ids, so e5 comes first.
		assertEquals(List.of("e5", "e4", "e3", "e1"), ids(context.sort((a, b) -> b.getId().compareTo(a.getId()))));
	}

	@Test
	void remapIsStrictOrDropsUnmappableEntities() {
		// a and b share the code X, and d has no code at all, so no strict one-to-one re-keying
		// exists.
		XTContext context = new XTContextImpl().addAll(
				entity("a", "code", "X"), entity("b", "code", "X"), entity("c", "code", "Y"), entity("d"));
		// Re-keying by name in non-strict mode drops e4, which has no name, and leaves three keys.
		assertEquals(Set.of("Alice", "Bob", "Carol"), people().remap("name", false).getIds());

		// Strict mode throws here; the size check after it shows that no entity was lost.
		assertThrows(IllegalArgumentException.class, () -> context.remap("code", true));
		assertEquals(4, context.size());
		// Non-strict mode keeps one entity per code and drops d. The entity under key X still
		// reports id a, so remap changes the lookup key but not the entity's own id, and of a and
		// b it keeps a.
		context.remap("code", false);
		assertEquals(Set.of("X", "Y"), context.getIds());
		assertEquals("a", context.get("X").getId());
	}

	@Test
	void matchesComparesIdsWhileEqualsAndHashCompareProperties() throws Exception {
		XTContext one = people();
		XTContext two = people();
		// Two contexts built the same way are equal and give the same hash, which is a
		// 40-character string.
		assertEquals(one, two);
		assertEquals(one.calculateHash(), two.calculateHash());
		assertEquals(40, one.calculateHash().length());

		// A changed property keeps the set of ids, so matches still holds while equals and
		// calculateHash both see the change.
		two.get("e1").set("age", "31");
		assertTrue(one.matches(two));
		assertNotEquals(one, two);
		assertNotEquals(one.calculateHash(), two.calculateHash());
		// Once an id is missing on one side, matches fails too.
		two.remove("e1");
		assertFalse(one.matches(two));
	}

	@Test
	void queryFiltersSortsAndCounts() {
		XTContext context = people();
		// Queries use the text form "property OPERATION value". Ages over 18 are 30, 45 and 19;
		// with a null sort property the result follows the order in which the entities were added.
		assertEquals(List.of("e1", "e3", "e4"), ids(context.asQueryContext().queryEntities("age GREATER_THAN 18", null)));
		// The OR accepts all four entities. Sorting by name puts e4, which has no name, after
		// Alice, Bob and Carol.
		assertEquals(List.of("e1", "e2", "e3", "e4"),
				ids(context.asQueryContext().queryEntities("age LESS_THAN 20 OR name NOT_NULL", "name")));
		// An empty filter accepts everything. Sorting by age gives 12, 19, 30, 45, that is e2, e4,
		// e1, e3; these values give the same order whether they compare as numbers or as text.
		assertEquals(List.of("e2", "e4", "e1", "e3"), ids(context.asQueryContext().queryEntities("", "age")));
		// Ages over 18 give e1, e3 and e4. Carol (e3) fails NOT_EQUALS, and so does e4, which has
		// no name, leaving a count of 1.
		assertEquals(1, context.asQueryContext().countFilteredEntities("age GREATER_THAN 18 AND name NOT_EQUALS 'Carol'"));
		// Null criteria count every entity.
		assertEquals(4, context.asQueryContext().countFilteredEntities(null));
	}

	@Test
	void criteriaDecodeEncodeAndAccept() {
		String text = "age GREATER_THAN 18 AND name NOT_EQUALS 'Bob'";
		FilterCriteria criteria = FilterCriteriaFactory.fromString(text);
		// Encoding returns exactly the text it was parsed from, so the text form round-trips.
		assertEquals(text, criteria.encodeToString());
		assertEquals(criteria, ComplexFilterCriteria.decode(text));
		// Bob fails on both age and name. e4 passes on age (19) but fails NOT_EQUALS because it
		// has no name, leaving e1 and e3.
		assertEquals(Set.of("e1", "e3"), idSet(people().filter(criteria)));

		// Without grouping, AND binds tighter than OR: the top level is a disjunction of two
		// parts, the Bob test and the age-and-name test, accepting Bob and Carol.
		ComplexFilterCriteria either = ComplexFilterCriteria.decode("name EQUALS 'Bob' OR age GREATER_THAN 40 AND name NOT_NULL");
		assertFalse(either.isConjunctive());
		assertEquals(2, either.size());
		assertEquals(Set.of("e2", "e3"), idSet(people().asQueryContext().filter(either)));

		// grouped means (age < 20 OR age > 40) AND name not null. Encoding and decoding it keeps
		// the grouping, so Bob and Carol pass and e4 fails for lack of a name. The same text
		// without grouping would parse as the different criteria checked below.
		ComplexFilterCriteria grouped = new ComplexFilterCriteria(true)
				.addCriteria(FilterCriteriaFactory.fromString("age LESS_THAN 20 OR age GREATER_THAN 40"))
				.addCriteria(FilterCriteriaFactory.isNotNull("name"));
		assertEquals(Set.of("e2", "e3"), idSet(people().filter(FilterCriteriaFactory.fromString(grouped.encodeToString()))));
		assertNotEquals(grouped, FilterCriteriaFactory.fromString("age LESS_THAN 20 OR age GREATER_THAN 40 AND name NOT_NULL"));

		// Unquoted numbers decode to Double when they have a fraction and to Long otherwise.
		// Quoted values keep their inner spaces.
		SimpleFilterCriterion decoded = SimpleFilterCriterion.decode("size LESS_THAN_OR_EQUALS 2.5");
		assertEquals(2.5, decoded.getFilterValue());
		assertEquals(12L, SimpleFilterCriterion.decode("n EQUALS 12").getFilterValue());
		assertEquals("two words", SimpleFilterCriterion.decode("n EQUALS 'two words'").getFilterValue());
		// A null-check criterion encodes its unused value as the word null.
		assertEquals("x IS_NULL null", FilterCriteriaFactory.isNull("x").encodeToString());
		// An operation name that is not known is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> SimpleFilterCriterion.decode("n SORT_OF 1"));
	}

	@Test
	void criterionOperationsGroupsAndConversions() {
		// size holds the Integer 10 and label holds text, so the criteria below compare across
		// types.
		XTEntity item = entity("i", "size", 10, "label", "abc12");
		// The string "10" equals the integer property, 11.5 is compared as a number, and
		// GREATER_THAN 10 is strict, so 10 fails it.
		assertTrue(new SimpleFilterCriterion("size", FilterOperation.EQUALS, "10").accepts(item));
		assertTrue(new SimpleFilterCriterion("size", FilterOperation.LESS_THAN, 11.5).accepts(item));
		assertFalse(new SimpleFilterCriterion("size", FilterOperation.GREATER_THAN, 10).accepts(item));
		// "abc12" matches both patterns, so MATCHES accepts it and NOT_MATCHES rejects it.
		assertTrue(new SimpleFilterCriterion("label", FilterOperation.MATCHES, "[a-z]+\\d+").accepts(item));
		assertFalse(new SimpleFilterCriterion("label", FilterOperation.NOT_MATCHES, "abc.*").accepts(item));
		// A missing property fails NOT_EQUALS, while isNull accepts it.
		assertFalse(new SimpleFilterCriterion("missing", FilterOperation.NOT_EQUALS, "x").accepts(item));
		assertTrue(FilterCriteriaFactory.isNull("missing").accepts(item));
		assertFalse(FilterCriteriaFactory.rejectAll().accepts(item));
		// isInRange includes its upper bound: 10 lies in 0 to 10 but not in 11 to 20.
		assertTrue(FilterCriteriaFactory.isInRange("size", 0, 10).accepts(item));
		assertFalse(FilterCriteriaFactory.isInRange("size", 11, 20).accepts(item));
		// isNotNull with no property names accepts the entity, while a disjunction with no parts
		// accepts nothing.
		assertTrue(FilterCriteriaFactory.isNotNull().accepts(item));
		assertFalse(new ComplexFilterCriteria(false).accepts(item));

		// isEqual takes the value first and the property name second.
		FilterCriteria simple = FilterCriteriaFactory.isEqual("abc12", "label");
		// A simple criterion wrapped as a complex one unwraps to an equal criterion. A null check
		// over two properties cannot become one simple criterion, so the conversion throws
		// XTRuntimeException.
		ComplexFilterCriteria wrapped = simple.asCriteria(ComplexFilterCriteria.class);
		assertEquals(simple, wrapped.asCriteria(SimpleFilterCriterion.class));
		assertThrows(XTRuntimeException.class,
				() -> FilterCriteriaFactory.isNull("a", "b").asCriteria(SimpleFilterCriterion.class));
	}

	@Test
	void entityGettersSettersAndComparison() throws Exception {
		// getInteger on "3.9" gives 3 while getDouble gives 3.9. getLong and getString convert the
		// Integer 5, "TRUE" reads as true, and a default is returned for a missing key.
		XTEntity entity = entity("e", "n", "3.9", "flag", "TRUE", "count", 5);
		assertEquals(3, entity.getInteger("n"));
		assertEquals(3.9, entity.getDouble("n"));
		assertEquals(5L, entity.getLong("count"));
		assertTrue(entity.getBoolean("flag"));
		assertEquals("5", entity.getString("count"));
		assertEquals(7, entity.getInteger("none", 7));

		// setName(null) removes the ctx:name key rather than storing null.
		entity.setName("named").setName(null);
		assertFalse(entity.has("ctx:name"));
		// Setting blank text or null removes the property, so neither key is left.
		entity.set("n", "  ").set("flag", null);
		assertFalse(entity.hasAny("n", "flag"));
		// changeKey moves the value, keeping its Integer type, and removes the old key.
		entity.changeKey("count", "total");
		assertEquals(5, entity.get("total"));
		assertFalse(entity.has("count"));

		XTEntity other = entity("o", "total", 9, "extra", "x");
		// With false, existing values and the id are kept. With true, the other entity's values
		// overwrite them, the id included.
		entity.copyProperties(other, false);
		assertEquals(5, entity.get("total"));
		assertEquals("e", entity.getId());
		entity.copyProperties(other, true);
		assertEquals(9, entity.get("total"));
		assertEquals("o", entity.getId());

		// The clone is a separate object, equal to the original. Its geometry view is equal too,
		// and all three collapse to one element in a HashSet, so their hash codes agree. Changing
		// the clone leaves the original's value x in place.
		XTEntity clone = entity.clone();
		assertNotSame(entity, clone);
		assertEquals(entity, clone);
		assertEquals(1, new HashSet<>(List.of(entity, clone, clone.asGeometry())).size());
		clone.set("extra", "y");
		assertEquals("x", entity.getString("extra"));

		// equals sees the Java type of a value, "5" against 5, while equalStrings compares their
		// text forms.
		XTEntity text = entity("t", "v", "5");
		XTEntity number = entity("t", "v", 5);
		assertNotEquals(text, number);
		assertTrue(text.equalStrings(number));
	}

	@Test
	void geometryDefaultsBoundsAndGroupTransform() {
		// A bare entity lacks geometry. The first call to fill in defaults reports true and
		// completes it; a second call has nothing left to fill and reports false. The default
		// dimensions are 1000 on each axis.
		XTdeGeometry geometry = entity("g").asGeometry();
		assertFalse(geometry.hasCompleteGeometry());
		assertTrue(geometry.setUnassignedPropertyDefaultValues());
		assertTrue(geometry.hasCompleteGeometry());
		assertFalse(geometry.setUnassignedPropertyDefaultValues());
		assertEquals(new Point3D(1000, 1000, 1000), geometry.getDimensions());

		// The far corner is expected at (13, 24, 5): x grows by 3 and y by 4 from (10, 20, 0), the
		// reverse of the 4 and 3 set as width and height, while z grows by 5.
		geometry.setPosition(10, 20, 0).setDimensions(4, 3, 5);
		assertEquals(new Point3D(4, 3, 5), geometry.getDimensions());
		assertEquals(new Point3D(13, 24, 5), geometry.calculateBoundingPosition());
		Rectangle3D box = geometry.calculateBoundingBox();
		// The box's bounding point equals the geometry's far corner, and contains counts that
		// corner as inside the box.
		assertEquals(geometry.calculateBoundingPosition(), box.calculateBoundingPoint());
		assertTrue(box.contains(geometry.calculateBoundingPosition()));

		// The expected (13, 30, 0) equals this arithmetic: the offset from (10, 10, 0) is (0, 10,
		// 0), scaling it by (2, 2, 1) gives (0, 20, 0), adding that back to (10, 10, 0) and moving
		// by (3, 0, 0) gives (13, 30, 0).
		geometry.transformWithGroup(new Point3D(10, 10, 0), new Point3D(2, 2, 1), new Point3D(3, 0, 0));
		assertEquals(new Point3D(13, 30, 0), geometry.getPosition());

		// isRotation is true when the rotation equals any of the given angles. An entity with no
		// rotation set matches 0 in the list.
		geometry.setRotation(90);
		assertTrue(geometry.isRotation(90, 180));
		assertFalse(geometry.isRotation(0, 90));
		assertTrue(entity("r").asGeometry().isRotation(45, 0, 90));
	}

	@Test
	void treeNodesLinkRenamePathAndRender() {
		// ctx:name gives the text used for each node in tree paths and tree strings.
		XTContext context = new XTContextImpl().addAll(entity("root", "ctx:name", "root"),
				entity("a", "ctx:name", "a"), entity("b", "ctx:name", "b"), entity("c", "ctx:name", "c"));
		// getAs gives tree-node views of the stored entities, so link changes made through them
		// are seen by later lookups on the context.
		XTdeTreeNode root = context.getAs("root", XTdeTreeNode.class);
		XTdeTreeNode a = context.getAs("a", XTdeTreeNode.class);
		XTdeTreeNode b = context.getAs("b", XTdeTreeNode.class);
		XTdeTreeNode c = context.getAs("c", XTdeTreeNode.class);
		// addChild returns the parent, so the calls chain. The second add of a is ignored, leaving
		// the children a and b, and each added child records root as its parent.
		root.addChild(a).addChild(b).addChild(a);
		a.addChild(c);
		assertEquals(List.of("a", "b"), root.getChildrenIds());
		assertEquals("root", a.getParentId());
		// The path joins names from the root with dots. The suffix is trimmed before it is
		// appended, and a null suffix adds nothing.
		assertEquals("root.a.c.leaf", c.buildTreePath(context, " leaf "));
		assertEquals("root.a.c", c.buildTreePath(context, null));
		// With true, the start node is included, followed by its descendants depth-first: root, a,
		// then a's child c, then b.
		assertEquals(List.of("root", "a", "c", "b"), ids(root.gatherDescendants(context, true)));
		// Each line starts with one tab per depth, then + for a node with children or - for a
		// leaf, and ends with the parent id in angle brackets, null for the root.
		assertEquals("+ root [entity] <null>\n\t+ a [entity] <root>\n\t\t- c [entity] <a>\n\t- b [entity] <root>\n",
				root.toTreeString(context));

		// changeParent moves c from a to b and updates both children lists, so a is left with no
		// children.
		c.changeParent(a, b);
		assertFalse(a.hasChildren());
		assertEquals("b", c.getParentId());
		assertEquals(List.of("b", "c"), ids(b.gatherDescendants(context, true)));

		// rename re-keys the entity in the context. It also updates the ctx:parent of its children
		// and the children list of its parent, so the old key b is no longer found.
		b.rename(context, "bee");
		assertNull(context.get("b"));
		assertEquals("bee", context.get("c").getString("ctx:parent"));
		assertEquals(List.of("a", "bee"), root.getChildrenIds());
		assertEquals("root.bee.c", c.buildTreePath(context));

		// A node set as its own parent does not make buildTreePath loop; the path is just its own
		// name.
		root.setParent(root);
		assertEquals("root", root.buildTreePath(context));
	}

	@Test
	void treeBuilderShowsContextPlainAndAsDifference() throws Exception {
		// The builder fills the root of the given tree's model, so the same root object is
		// inspected after each build.
		JTree tree = new JTree(new DefaultMutableTreeNode("context"));
		// Ages over 18 leave e1, e3 and e4, giving three top-level nodes.
		new XTContextTreeBuilder(tree).setContext(people()).setFilterCriteria("age GREATER_THAN 18").build();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals(3, root.getChildCount());
		XTContextTreeNode first = (XTContextTreeNode) root.getChildAt(0);
		assertEquals("e1", first.getEntity().getId());
		// Each entity node has one leaf per property, labelled key=value, and age is listed first.
		assertEquals(4, first.getChildCount());
		assertEquals("age=30", first.getChildAt(0).toString());
		assertTrue(first.getChildAt(0).isLeaf());

		// one against two gives a change to p on e1, a removal of gone and an addition of new.
		XTContext one = new XTContextImpl().addAll(entity("e1", "p", "1"), entity("gone"));
		XTContext two = new XTContextImpl().addAll(entity("e1", "p", "2"), entity("new", "q", "3"));
		XTContext diff = DifferenceMerger.createDifference(one, two, false);
		new XTContextTreeBuilder(tree).setContext(diff).isDiffContext(true).setFilterCriteria("").build();
		// The diff tree also shows three top-level nodes, because the property-level entry e1-p
		// appears as the last child of e1 rather than at the top.
		assertEquals(3, root.getChildCount());
		XTContextTreeNode change = (XTContextTreeNode) root.getChildAt(0);
		assertEquals("e1", change.getEntity().getId());
		assertEquals("e1-p", ((XTContextTreeNode) change.getChildAt(change.getChildCount() - 1)).getEntity().getId());

		XTContextTreeCellRenderer renderer = new XTContextTreeCellRenderer();
		renderer.isDiffContext(true);
		// In diff mode every icon is 25 pixels wide.
		assertEquals(25, renderer.getLeafIcon().getIconWidth());
		assertEquals(25, renderer.getOpenIcon().getIconWidth());
		assertEquals(25, renderer.getClosedIcon().getIconWidth());
		// The arguments are selected, expanded, leaf, row and focus. The second top-level node is
		// painted red and the third green, and a node that is neither expanded nor a leaf gets the
		// closed icon.
		renderer.getTreeCellRendererComponent(tree, root.getChildAt(1), false, false, false, 1, false);
		assertEquals(Color.RED, renderer.getBackground());
		renderer.getTreeCellRendererComponent(tree, root.getChildAt(2), false, false, false, 2, false);
		assertEquals(Color.GREEN, renderer.getBackground());
		assertEquals(renderer.getClosedIcon(), renderer.getIcon());

		// With no filter set, the builder shows all three nodes, as it does with an empty filter.
		new XTContextTreeBuilder(tree).setContext(diff).isDiffContext(true).build();
		assertEquals(3, root.getChildCount());
		// Diff entries carry their action in diff:action, so the criteria keep only the change on
		// e1 and the removal of gone.
		new XTContextTreeBuilder(tree).setContext(diff).isDiffContext(true)
				.setFilterCriteria("diff:action EQUALS CHANGE OR diff:action EQUALS REMOVE").build();
		assertEquals(List.of("e1", "gone"), ids(Collections.list(root.children()).stream()
				.map(node -> ((XTContextTreeNode) node).getEntity()).collect(Collectors.toList())));
	}
}
