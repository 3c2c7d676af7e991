package org.renbevan.core.context.tree;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.decorations.XTdcQuery;
import org.renbevan.core.context.entity.XTEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class can be used to build a tree representative of an XTContext.
 */
public class XTContextTreeBuilder
	{
	// INSTANCE MEMBERS ////////////////////////////////////////////////////////
	private static final Logger logger = 
			LoggerFactory.getLogger(XTContextTreeBuilder.class);
	// MEMBERS:
	private JTree tree;
	private XTContext context;
	private boolean isDiffContext;
	private String filterCriteria;
	private String sortOrder;
	
	
	
	// CONSTRUCTORS ////////////////////////////////////////////////////////////
	public XTContextTreeBuilder(JTree tree)
		{
		setTree(tree);
		}
	
	
	
	// ACCESSORS/MUTATORS //////////////////////////////////////////////////////
	public JTree getTree()
		{
		return tree;
		}
	
	public XTContextTreeBuilder setTree(JTree tree)
		{
		this.tree = tree;
		return this;
		}
	
	public XTContext getContext()
		{
		return context;
		}
	
	public XTContextTreeBuilder setContext(XTContext context)
		{
		this.context = context;
		return this;
		}
	
	public boolean isDiffContext()
		{
		return isDiffContext;
		}
	
	/**
	 * If the context is a difference context, the major entities and their
	 * property differences are queried separately. By default this is 
	 * set to false.
	 */
	public XTContextTreeBuilder isDiffContext(boolean isDiffContext)
		{
		this.isDiffContext = isDiffContext;
		return this;
		}
	
	public String getFilterCriteria()
		{
		return filterCriteria;
		}
	
	/**
	 * The filter criteria as string in the appropriate XTQL format.
	 */
	public XTContextTreeBuilder setFilterCriteria(String filterCriteria)
		{
		this.filterCriteria = filterCriteria;
		return this;
		}
	
	public String getSortOrder()
		{
		return sortOrder;
		}
	
	public XTContextTreeBuilder setSortOrder(String sortOrder)
		{
		this.sortOrder = sortOrder;
		return this;
		}
	
	
	
	// BUILTINS ////////////////////////////////////////////////////////////////
	public JTree build()
		{
		logger.info("Building XTContext Tree...");
		
		// Assumes the tree model's root is a DefaultMutableTreeNode and the model is a
		// DefaultTreeModel. Clearing the root first makes a repeated build replace the nodes
		// rather than append to them.
		DefaultMutableTreeNode treeRoot = 
				(DefaultMutableTreeNode) getTree().getModel().getRoot();
		treeRoot.removeAllChildren();
		
		// The context must be set before build is called.
		XTdcQuery queryContext = getContext().asQueryContext();
		
		if(isDiffContext())
			{
			// First find all of the entities that match the major 
			// criteria and sort, then find all of the minor entities 
			// that match each major entity based on the unique 
			// entityId.
			for(XTEntity majorEntity : queryContext.queryEntities(
					buildMajorFilterString(), getSortOrder()))
				{
				// Each major entity runs its own query for the diff entities that reference its
				// ID, so the query count grows with the number of major entities.
				XTContextTreeNode majorTreeNode = 
						new XTContextTreeNode(majorEntity);
				treeRoot.add(majorTreeNode);
				String minorFilterString = 
						buildMinorFilterString(majorEntity.getId());
				for(XTEntity minorEntity : queryContext.queryEntities(
						minorFilterString, getSortOrder()))
					{
					majorTreeNode.add(new XTContextTreeNode(minorEntity));
					}
				}
			}
		else
			{
			for(XTEntity entity : queryContext.queryEntities(
					getFilterCriteria(), getSortOrder()))
				{
				treeRoot.add(new XTContextTreeNode(entity));
				}
			}
		
		((DefaultTreeModel) getTree().getModel()).reload(treeRoot);
		return getTree();
		}
	
	/**
	 * Builds the filter string that returns all of the major diff entities.
	 */
	protected String buildMajorFilterString()
		{
		// A filter never set counts as "". "a EQUALS b" becomes "a EQUALS b AND ctx:type
		// NOT_EQUALS propertyDiff", and "" becomes "ctx:type NOT_EQUALS propertyDiff". AND binds
		// tighter than OR, so each OR branch gets the type check too.
		String filterCriteria = getFilterCriteria() == null ? "" : getFilterCriteria();
		return new StringBuilder(filterCriteria.replaceAll("(?i) OR ",
						" AND ctx:type NOT_EQUALS propertyDiff OR "))
				.append(
						filterCriteria.trim().isEmpty() ? "" : 
							" AND ")
				.append("ctx:type NOT_EQUALS propertyDiff").toString();
		}
	
	// MEMBER:
	private static final String MINOR_FILTER_FORMAT =
			"ctx:type EQUALS propertyDiff AND diff:entityId EQUALS %s";	
	
	protected String buildMinorFilterString(String majorId)
		{
		// The major ID is inserted verbatim, without quoting.
		return String.format(MINOR_FILTER_FORMAT, majorId);
		}
	}
