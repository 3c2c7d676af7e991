package org.renbevan.core.context.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.renbevan.core.context.entity.XTEntity;

/**
 * A JTree compatible node type for displaying entities in a tree.
 */
public class XTContextTreeNode extends DefaultMutableTreeNode
	{
	// INSTANCE MEMBERS ////////////////////////////////////////////////////////
	private static final long serialVersionUID = 1L;
	// MEMBERS:
	private final XTEntity entity;
	/**
	 * A null text marks an entity node; non-null marks a property leaf. isLeaf relies on this.
	 */
	private final String text;
	
	/////////////////
	// OPTIMIZATIONS:
	// Defining all the properties on a tree node can become cumbersome
	// and slow things down. Therefore, only when necessary will these
	// things be defined.
	private boolean arePropertiesDefined = false;
	
	
	
	// CONSTRUCTOR /////////////////////////////////////////////////////////////
	public XTContextTreeNode(XTEntity entity)
		{
		this.entity = entity;
		this.text = null;
		}
	
	/**
	 * Property leaves are marked as defined so they never build children of their own.
	 */
	public XTContextTreeNode(XTEntity entity, String text)
		{
		this.entity = entity;
		this.text = text;
		this.arePropertiesDefined = true;
		}
	
	
	
	// ACCESSORS/MUTATORS //////////////////////////////////////////////////////
	public XTEntity getEntity()
		{
		return entity;
		}
	
	@Override
	public boolean isLeaf()
		{
		return (text != null);
		}
	
	@Override
	public int getChildCount()
		{
		// Property children are created lazily, the first time JTree asks for the child count.
		if(!arePropertiesDefined) definePropertyNodes();
		return super.getChildCount();
		}
	
	
	
	// BUILTINS ////////////////////////////////////////////////////////////////
	protected void definePropertyNodes()
		{
		// Set before adding, because DefaultMutableTreeNode.add calls getChildCount, which would
		// otherwise re-enter this method without end.
		arePropertiesDefined = true;
		
		List<String> propertyKeys = new ArrayList<>(getEntity().getPropertyKeys());
		// Keys are sorted alphabetically, and each leaf reads like "ctx:name=value".
		Collections.sort(propertyKeys);
		for(String propertyKey : propertyKeys)
			{
			add(new XTContextTreeNode(getEntity(), propertyKey + "=" + getEntity().getString(propertyKey)));
			}
		}
	
	
	
	// UTILITY /////////////////////////////////////////////////////////////////
	@Override
	public String toString()
		{
		if(text != null) return text;
		return getEntity().toString();
		}
	}
