package org.renbevan.core.context.entity.decorations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.utility.java.StringUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree nodes represent entities that help build hierarchies.  These entities
 * typically hold organizational data as opposed to value/computational data.
 * 
 * This decoration class maintains and inspects data to build and maintain
 * relationships between tree nodes.
 * 
 * Node relationships and hierarchies are managed by text-based entity IDs.
 */
public class XTdeTreeNode extends AbstractXTEntityDecoration
	{
	// INSTANCE MEMBERS ////////////////////////////////////////////////////////
	private static final long serialVersionUID = 1L;
	private static final Logger logger = 
			LoggerFactory.getLogger(XTdeTreeNode.class);
		
	
	
	// CONSTRUCTORS ////////////////////////////////////////////////////////////
	public XTdeTreeNode(XTEntity decoratedEntity)
		{
		super(decoratedEntity);
		}
	
	
	
	// ENTITY ACCESSORS/MUTATORS ///////////////////////////////////////////////
	// Override any accessor/mutator return types so the return value can be
	// chained into XTdeTreeNode self calls:
	
	@Override
	public XTdeTreeNode setId(String entityId)
		{
		return ((XTdeTreeNode) super.setId(entityId));
		}

	@Override
	public XTdeTreeNode setName(String entityName)
		{
		return ((XTdeTreeNode) super.setName(entityName));
		}
	
	@Override
	public XTdeTreeNode setShortName(String shortName)
		{
		return ((XTdeTreeNode) super.setShortName(shortName));
		}

	@Override
	public XTdeTreeNode setType(String entityType)
		{
		return ((XTdeTreeNode) super.setType(entityType));
		}

	@Override
	public XTdeTreeNode setSubtype(String subtype)
		{
		return ((XTdeTreeNode) super.setSubtype(subtype));
		}

	@Override
	public XTdeTreeNode setDescription(String description)
		{
		return ((XTdeTreeNode) super.setDescription(description));
		}

	@Override
	public XTdeTreeNode set(String propertyKey, Object propertyValue)
		{
		return ((XTdeTreeNode) super.set(propertyKey, propertyValue));
		}

	
	// TREE NODE METHODS ///////////////////////////////////////////////////////
	/**
	 * Returns true if the tree node is assigned a parent.  Note that the 
	 * parent may not be defined/existent in a context, that is handled by 
	 * other methods.
	 */
	public boolean hasParent()
		{
		return has("ctx:parent");
		}
	
	/**
	 * Note that this is the raw access to the parent node's xtid string value.
	 * Consider using getParent(XTContext context) if a context is available.
	 */
	public String getParentId()
		{
		return getString("ctx:parent");
		}
	
	public XTdeTreeNode setParentId(String parentId)
		{
		return set("ctx:parent", parentId);
		}
	
	public XTdeTreeNode getParent(XTContext context)
		{
		return (context.getAs(getParentId(), XTdeTreeNode.class));
		}
	
	public XTdeTreeNode setParent(XTdeTreeNode parent)
		{
		return (setParentId(parent != null ? parent.getId() : null));
		}
	
	/**
	 * Rename the current tree node and update the parent and children of 
	 * this node. The entry under the old ID is removed from the provided
	 * context and the renamed entity is added to it.
	 */
	public XTdeTreeNode rename(XTContext context, String newName)
		{
		// The old ID is captured first because the context entry and the parent's child list are
		// still keyed by it after setId runs.
		String oldId = getId();
		this.setId(newName);
		this.setName(newName);
		if(hasChildren())
			{
			for(String childId : getChildrenIds())
				{
				if(!context.has(childId))
					{
					logger.warn("[{}] Cannot update child [{}] not found in "
							+ "context.", getId(), childId);
					continue;
					}
				
				// setParent reads this node's ID, which is already the new one, so each child now
				// points at the renamed ID.
				context.getAs(childId, XTdeTreeNode.class).setParent(this);
				}
			}
		
		if(hasParent())
			{
			XTdeTreeNode parent = getParent(context);
			if(parent == null)
				{
				logger.warn("[{}] Cannot update parent [{}] not found in "
						+ "context.", getId(), getParentId());
				}
			else
				{
				// The new ID is appended at the end of the parent's ordered child list, so the
				// renamed node loses its former position among its siblings.
				parent.removeChild(oldId);
				parent.addChild(this);
				}
			}
		
		// Removal must use the old ID because the entity already carries the new one; the same
		// entity is then re-added under the new ID.
		context.remove(oldId);
		context.add(getDecoratedEntity());
		return this;
		}
	
	/**
	 * Build the tree path of the node by prepending the name of each 
	 * ancestor, separated by '.', to the current node name.
	 */
	public String buildTreePath(XTContext context)
		{
		// Walks upward from this node, prepending each ancestor's name. For a node "c" under "b"
		// under "a", the result is "a.b.c". The walk ends when getParent returns null.
		XTEntity prevNode = null;
		XTEntity currNode = getDecoratedEntity();
		StringBuilder sb = new StringBuilder(getName());
		while(currNode != null)
			{
			// This node's own name already seeds the builder, so any entity with the same ID is
			// skipped rather than prepended twice.
			if(!currNode.isSameId(this))
				{
				sb.insert(0, '.');
				sb.insert(0, currNode.getName());
				}

			prevNode = currNode;
			currNode = currNode.as(XTdeTreeNode.class).getParent(context);
			// Decorations are new objects on every call, so the ids are compared.
			if(prevNode.isSameId(currNode))
				{
				logger.error("Self reference as parent in [{}].", currNode);
				break;
				}
			}
		return sb.toString();
		}
	
	/**
	 * Build a tree path and append the provided extension to the result. 
	 * The extension is trimmed and prefixed with '.' if it does not 
	 * already start with one.
	 */
	public String buildTreePath(XTContext context, String pathExtension)
		{
		// A null, empty or whitespace-only extension yields the plain path. " x " becomes path +
		// ".x", and ".x" is appended unchanged.
		if(StringUtility.isNullOrEmpty(pathExtension))
			{
			return buildTreePath(context);
			}
		pathExtension = pathExtension.trim();
		if(pathExtension.isEmpty())
			{
			return buildTreePath(context);
			}
		if(pathExtension.charAt(0) != '.')
			{
			pathExtension = '.' + pathExtension;
			}
		
		return buildTreePath(context) + pathExtension;
		}
	
	public boolean hasChildren()
		{
		return has("ctx:children");
		}
	
	/**
	 * Returns an ordered string list of children entity IDs. These should
	 * be correlated with the correct entity in the context.
	 */
	public List<String> getChildrenIds()
		{
		// Children are stored as one comma-joined string, so a child ID containing ',' is split
		// into two IDs. The fresh, mutable list lets callers edit it and write it back.
		if(!hasChildren()) return (new ArrayList<>());
		return (new ArrayList<>(Arrays.asList(
				getString("ctx:children").split(","))));
		}
	
	public List<XTdeTreeNode> getChildren(XTContext context)
		{
		// IDs missing from the context are dropped with a warning, and duplicate IDs appear once.
		// The stored order is kept.
		return getChildrenIds().stream()
				.filter( 
						childId -> 
							{
							if(!context.has(childId))
								{
								logger.warn("[{}] cannot find child [{}] in "
										+ "context.", getId(), childId);
								return false;
								}
							
							return true;
							}
						)
				.distinct()
				.map(
						childId -> context.getAs(
								childId, XTdeTreeNode.class))
				.collect(Collectors.toList());
		}

	/**
	 * Sort the children in the tree node based on the entity ID.
	 */
	public XTdeTreeNode sortChildren()
		{
		if(!hasChildren()) return this;
		// Uses natural String order, so "10" sorts before "9". Duplicate IDs are kept.
		return set("ctx:children", 
				Stream.of(
						getString("ctx:children").split(","))
						.sorted()
						.collect(Collectors.joining(",")));
		}
	
	public boolean hasChildId(String childId)
		{
		return getChildrenIds().contains(childId);
		}
	
	public boolean hasAllChildIds(String... childIds)
		{
		List<String> childrenIds = getChildrenIds();
		for(String childId : childIds)
			{
			if(!childrenIds.contains(childId)) return false;
			}
		return true;
		}
	
	public boolean hasAnyChildId(String... childIds)
		{
		List<String> childrenIds = getChildrenIds();
		for(String childId : childIds)
			{
			if(childrenIds.contains(childId)) return true;
			}
		return false;
		}
	
	public XTdeTreeNode getChild(XTContext context, String childId)
		{
		// Returns null for an ID not listed as a child, even if the context holds that entity.
		if(hasChildId(childId))
			{
			return (context.getAs(childId, XTdeTreeNode.class));
			}
		else
			{
			return null;
			}
		}
	
	/**
	 * Appends the provided child to the currently-defined children.
	 */
	public XTdeTreeNode addChild(XTEntity child)
		{
		return addChild(child, false);
		}
	
	public XTdeTreeNode addChild(XTEntity child, boolean forceChangeParent)
		{
		return (addChild(child.as(XTdeTreeNode.class), forceChangeParent));
		}
	
	public XTdeTreeNode addChild(XTdeTreeNode child)
		{
		return addChild(child, false);
		}
	
	/**
	 * Appends the provided child to the currently-defined children. If the 
	 * child does not have a parent defined, this method also declares the 
	 * current node as the parent of the child node.
	 */
	public XTdeTreeNode addChild(XTdeTreeNode child, boolean forceChangeParent)
		{
		// Append the child id to the current entity:
		addChild(child.getId());
		
		// If the child does not have a parent, append the parent id to the
		// child entity:
		if(!child.hasParent() || forceChangeParent)
			{
			// An existing parent is kept unless forced. Only this node's list and the child's
			// parent ID change; a previous parent still lists the child.
			child.setParent(this);
			}
		
		return this;
		}

	/**
	 * Appends the provided child string to the currently-defined children. 
	 * This operation requires that any entities that are to relate to this 
	 * node, either as a parent or as a child, have their relationship set 
	 * separately.
	 */
	public XTdeTreeNode addChild(String childId)
		{
		List<String> childrenIds = getChildrenIds();
		// A duplicate ID is ignored, and a new ID always goes to the end of the list.
		if(!childrenIds.contains(childId))
			{
			childrenIds.add(childId);		
			set("ctx:children", String.join(",", childrenIds));
			}
		return this;
		}
	
	/**
	 * Removes the provided string as a child id from the current node.
	 */
	public XTdeTreeNode removeChild(String childId)
		{
		List<String> childrenIds = getChildrenIds();
		while(childrenIds.remove(childId));
		set("ctx:children", String.join(",", childrenIds));
		return this;
		}
	
	/**
	 * Removes the entity ID of the provided tree node as a child 
	 * relationship here.
	 */
	public XTdeTreeNode removeChild(XTdeTreeNode child)
		{
		return removeChild(child.getId());
		}
	
	/**
	 * Sets the parent of the tree node by removing the node as a child of
	 * oldParent and adding it as a child in newParent.
	 */
	public XTdeTreeNode changeParent(XTEntity oldParent, XTEntity newParent)
		{
		return changeParent(
				oldParent.as(XTdeTreeNode.class),
				newParent.as(XTdeTreeNode.class));
		}
	
	public XTdeTreeNode changeParent(XTdeTreeNode oldParent, 
			XTdeTreeNode newParent)
		{
		// Removal runs before the forced add. If both parents are the same node, the child ends up
		// last in its list.
		oldParent.removeChild(this);
		newParent.addChild(this, true);
		return this;
		}

	/**
	 * Returns an ordered list of the descendants of the current node
	 * contained within the provided context.
	 */
	public List<XTdeTreeNode> gatherDescendants(XTContext context, 
			boolean includeSelf)
		{
		// Depth-first pre-order. For a with children b and c, where b has child d, the result is
		// [a, b, d, c] when includeSelf is true. Only a child whose ID equals this node's is
		// skipped; deeper cycles are not checked.
		List<XTdeTreeNode> decendantList = new ArrayList<>();
		for(XTdeTreeNode child : getChildren(context))
			{
			if(child == null)
				{
				logger.warn("Ignoring null child of [{}].",
						getId());
				continue;
				}
			if(child.getId().equals(getId()))
				{
				logger.warn("Ignoring recursive self-relationship in "
						+ "[{}].", getId());
				continue;
				}
			
			decendantList.addAll(child.gatherDescendants(context, true));
			}
		
		if(includeSelf)
			{
			decendantList.add(0, this);
			}
		
		return decendantList;
		}

	
	
	// UTILITY /////////////////////////////////////////////////////////////////
	public String toTreeString(XTContext context)
		{
		return (toTreeString(context, DEFAULT_RENDER));
		}
	
	public String toTreeString(XTContext context, TreeNodeRenderer renderer)
		{
		StringBuilder sb = new StringBuilder();
		toTreeString(context, sb, 0, renderer);
		return sb.toString();
		}
	
	private void toTreeString(XTContext context, StringBuilder sb, 
			int depth, TreeNodeRenderer renderer)
		{
		// A renderer returning false prunes this node's whole subtree. Each level down adds 1 to
		// depth.
		boolean shouldContinue = renderer.render(context, this, depth, sb);
		if(shouldContinue && hasChildren())
			{
			for(XTdeTreeNode child : getChildren(context))
				{
				child.toTreeString(context, sb, depth + 1, renderer);
				}
			}
		}
	
	// MEMBER:
	private final TreeNodeRenderer DEFAULT_RENDER = new DefaultTreeNodeRenderer();
	
	
	
	// INNER CLASSES ///////////////////////////////////////////////////////////
	/**
	 * A renderer that takes a tree node and appends some custom, typically
	 * String based representation of the node.
	 */
	@FunctionalInterface
	public interface TreeNodeRenderer
		{
		/**
		 * Renders the tree node into the provided builder and returns false
		 * if the children of this node should not be rendered.
		 */
		public boolean render(XTContext context, XTdeTreeNode node, int depth,
				StringBuilder sb);
		}
	
	/**
	 * The default tree node renderer that writes one tab-indented line 
	 * per node.
	 */
	public static class DefaultTreeNodeRenderer implements TreeNodeRenderer
		{
		@Override
		public boolean render(XTContext context, XTdeTreeNode node, int depth,
				StringBuilder sb)
			{
			// One tab per depth level, so a grandchild line starts with two tabs.
			for(int i = 0; i < depth; ++i) sb.append("\t");
			renderNode(node, sb);
			sb.append("\n");
			return true;
			}
		
		protected void renderNode(XTdeTreeNode node, StringBuilder sb)
			{
			// "+" marks nodes with a children property, "-" marks the others. A line reads like "+
			// name [type:subtype] <parentId>", with "null" printed when no parent is set.
			sb.append(node.hasChildren() ? "+ " : "- ");
			sb.append(node.getName()).append(" [").append(node.getType());
			
			if(node.hasSubtype())
				{
				sb.append(":").append(node.getSubtype());
				}
			
			sb.append("] <").append(node.getParentId()).append(">"); 
			}
		}
	}
