/*
 * Draws the cells of an entity JTree and, in diff mode, shows each entity's difference action as a
 * coloured rounded background. In diff mode each XTContextTreeNode cell gets the node's text, an
 * icon picked from its expanded and leaf state, and a colour from the add, remove or change action
 * of its entity, with a separate shade for leaf rows. Other values fall back to the default
 * renderer. paintComponent then fills the rounded background, darkened when selected, before the
 * superclass draws the text over it.
 */
package org.renbevan.core.context.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.renbevan.core.context.entity.decorations.XTdeDifference;
import org.renbevan.core.registry.GraphicsRegistry;

/**
 * The cell render for XTContext entity JTrees.
 */
public class XTContextTreeCellRenderer extends DefaultTreeCellRenderer
	{
	// INSTANCE MEMBERS ////////////////////////////////////////////////////////
	private static final long serialVersionUID = 1L;
	// MEMBERS:
	private static final String ICON_NODE_CLOSED_PATH = 
			"/img25/img25_TriangleRight.png";
	private static final String ICON_NODE_OPEN_PATH = 
			"/img25/img25_TriangleDown.png";
	private static final String ICON_NODE_LEAF_PATH = 
			"/img25/img25_Circle.png";
	/**
	 * Off by default; it gates both the colour choice in getTreeCellRendererComponent and the
	 * rounded fill in paintComponent, so it should match the builder's diff setting.
	 */
	private boolean isDiffContext = false;
	private Color colorDiffAdd = Color.GREEN;
	/**
	 * Leaf rows, the key=value property lines of XTContextTreeNode, use these separate shades.
	 */
	private Color colorDiffAddLeaf = new Color(150, 255, 150);
	private Color colorDiffRemove = Color.RED;
	private Color colorDiffRemoveLeaf = new Color(255, 150, 150);		
	private Color colorDiffChange = Color.ORANGE;
	private Color colorDiffChangeLeaf = new Color(255, 255, 0);
	private Color colorDiffUnknown = Color.LIGHT_GRAY;
	
	
	
	// CONSTRUCTORS ////////////////////////////////////////////////////////////
	public XTContextTreeCellRenderer()
		{
		// Icons are looked up once here and shared by every cell this renderer draws.
		GraphicsRegistry gRegistry = GraphicsRegistry.getInstance();
		setOpenIcon(
				gRegistry.retrieveImageIcon(ICON_NODE_OPEN_PATH));
		setClosedIcon(
				gRegistry.retrieveImageIcon(ICON_NODE_CLOSED_PATH));
		setLeafIcon(
				gRegistry.retrieveImageIcon(ICON_NODE_LEAF_PATH));
		}

	
	
	// ACCESSORS/MUTATORS //////////////////////////////////////////////////////
	public boolean isDiffContext()
		{
		return isDiffContext;
		}
	
	public void isDiffContext(boolean isDiffContext)
		{
		this.isDiffContext = isDiffContext;
		}

	@Override
	public Component getTreeCellRendererComponent(
			JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
		{
		// The diff branch returns without calling super, so the inherited selected field that
		// paintComponent reads must be set here.
		selected = sel;
		
		if(isDiffContext())
			{
			if(value instanceof XTContextTreeNode)
				{
				XTContextTreeNode entityTreeNode = (XTContextTreeNode) value;
				setText(entityTreeNode.toString());			
				if(expanded) setIcon(getOpenIcon());
				else setIcon(getClosedIcon());
				// Checked last so a leaf always shows the leaf icon whatever its expanded state.
				if(leaf) setIcon(getLeafIcon());
				
				// Property leaf nodes share their owner's entity, so a leaf takes the same action
				// as its parent row.
				XTdeDifference diffEntity = 
						entityTreeNode.getEntity().as(XTdeDifference.class);
				if(diffEntity.isActionAdd())
					{
					setBackground(leaf ? colorDiffAddLeaf : colorDiffAdd);
					}
				else if(diffEntity.isActionRemove())
					{
					setBackground(
							leaf ? colorDiffRemoveLeaf : colorDiffRemove);
					}
				else if(diffEntity.isActionChange())
					{
					setBackground(
							leaf ? colorDiffChangeLeaf : colorDiffChange);
					}
				else
					{
					setBackground(colorDiffUnknown);
					}
				return (this);
				}
			else
				{
				// One component instance is reused for every cell, so a colour left from a diff
				// row would otherwise carry over.
				Component comp = super.getTreeCellRendererComponent(
						tree, value, sel, expanded, leaf, row, hasFocus);
				
				// Reset any configs if needed:
				comp.setBackground(null);
				return (comp);
				}
			}
		else
			{
			return (super.getTreeCellRendererComponent(
					tree, value, sel, expanded, leaf, row, hasFocus));
			}
		}
	

	@Override
	protected void paintComponent(Graphics g) 
		{
		Color bgColor = getBackground();
		if(selected)
			{
			bgColor = bgColor.darker();
			}
		// The rounded fill is painted only in diff mode, and before super paints, so the text is
		// drawn over it. The border goes over the fill.
		if(isDiffContext())
			{
			g.setColor(bgColor);
			// Subtracting one keeps the outline inside the cell bounds; 5 is the corner arc size.
			g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 5, 5);
			}
		if(selected)
			{
			g.setColor(getBorderSelectionColor());
			g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 5, 5);
			}
		super.paintComponent(g);
		}
	}
