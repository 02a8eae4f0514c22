/*
 * Hosts Swing components that are drawn elsewhere and routes mouse input to them. The constructor
 * installs a repaint manager that reports each repaint inside a hosted component as a dirty area,
 * and pushes an event queue that sends mouse events aimed at the panel or its foreground through
 * redispatchEvent. There the chooser finds the hosted component under the mouse and the point on
 * it; the panel then synthesizes enter and exit events and the event itself at that point, and
 * keeps the target of a press as owner until release. Input state is changed under the panel's
 * lock.
 */
package fart.gui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class OffscreenPanel extends JLayeredPane implements ComponentListener
{
	protected BufferedImage img = null;
	protected Component foreground = null;
	/**
	 * Grows on each add, so every hosted component or popup gets its own layer starting at 1, all
	 * below the foreground at Integer.MAX_VALUE.
	 */
	protected int next_free_layer = 0;

	protected HashSet<OffscreenComponent> components = new HashSet<OffscreenComponent>();
	
	/**
	 * Set by a press; while set, redispatchEvent sends events to this target instead of the one
	 * choose finds.
	 */
	protected OffscreenComponent mouse_owner = null;
	protected Component mouse_owner_component = null;
	protected OffscreenComponentManager chooser = null;
	
	protected boolean process_input = true;
	/**
	 * The component that last got a synthesized enter, kept so it can get the matching exit when
	 * the target changes.
	 */
	protected Component last_component = null;
	
	public OffscreenPanel()
	{
		setFocusable(true);

		addComponentListener(this);
		// Both calls replace global state: the current repaint manager and the system event queue,
		// so every later AWT event passes OffscreenEventQueue.
		RepaintManager.setCurrentManager(new OffscreenRepaintManager(this));
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new OffscreenEventQueue(this));
	}
	
	public void setForeground(Component fg)
	{
		this.foreground = fg;
		foreground.setFocusable(false);
		foreground.setBackground(Color.blue);
		// Topmost layer. componentResized sizes it to the panel without a null check, so this must
		// be called before the panel is resized.
		add(foreground, new Integer(Integer.MAX_VALUE));
	}
	
	public void setOffscreenComponentChooser(OffscreenComponentManager chooser)
	{
		this.chooser = chooser;
	}
	
	public void setProcessInput(boolean value)
	{
		synchronized (this)
		{
			process_input = value;
		}
	}
	
	public boolean isProcessingInput()
	{
		synchronized (this)
		{
			return process_input;
		}
	}
	
	public OffscreenComponent addOffscreenComponent(Component comp)
	{
		next_free_layer++;
		add(comp, new Integer(next_free_layer));
		OffscreenComponent c = new OffscreenComponent(comp, next_free_layer);
		components.add(c);
		// Places the component at the panel origin, keeping the size it already has.
		comp.setBounds(0, 0, comp.getWidth(), comp.getHeight());
		return c;
	}

	public OffscreenComponent addOffscreenPopup(JPopupMenu comp)
	{
		// Popups get a layer number but are not added as children of the panel; they only join the
		// set for lookups and dirty tracking.
		next_free_layer++;
		OffscreenComponent c = new OffscreenComponent(comp, next_free_layer);
		components.add(c);
		return c;
	}
	
	public void removeOffscreenComponent(OffscreenComponent comp)
	{
		components.remove(comp);
		OffscreenPanel.this.remove(comp.getComponent());
	}
	
	public boolean containsOffscreenComponent(Component comp)
	{
		for(OffscreenComponent c: components)
		{
			if(c.getComponent().equals(comp))
				return true;
			
			if(SwingUtilities.isDescendingFrom(comp, c.getComponent()))
				return true;
		}
		return false;
	}
	
	public void updateOffscreenComponent(Component comp, int x, int y, int width, int height)
	{
		for(OffscreenComponent c: components)
		{
			// Only the first hosted component that contains comp is marked, with the rectangle in
			// comp's own coordinates as the repaint manager gives it.
			if(SwingUtilities.isDescendingFrom(comp, c.getComponent()))
			{
				c.setDirty(x, y, width, height);
				break;
			}
		}
	}
	
	public OffscreenComponent getOffscreenComponent(Component comp)
	{
		for(OffscreenComponent c: components)
		{
			if(SwingUtilities.isDescendingFrom(comp, c.getComponent()))
			{
				return c;
			}
		}
		return null;
	}
	
	@Override public void componentHidden(ComponentEvent e)
	{
	}

	@Override public void componentMoved(ComponentEvent e)
	{
	}

	@Override public void componentResized(ComponentEvent e)
	{
		foreground.setBounds(0, 0, getWidth(), getHeight());
	}

	@Override public void componentShown(ComponentEvent e)
	{
	}
	
	/**
	 * Mouse event kinds as far as ownership needs them; the queue maps clicks to Released as well.
	 */
	enum EventType
	{
		Pressed,
		Released,
		Clicked,
		Other
	}
	
	/**
	 * Returns true when a hosted component got the event, so the queue skips normal dispatch;
	 * false lets the original reach the panel or foreground. With input off, ownership is dropped
	 * and focus goes back to the panel.
	 */
	protected boolean redispatchEvent(MouseEvent e, EventType type)
	{
		synchronized (this)
		{
			if(!process_input)
			{
				mouse_owner = null;
				mouse_owner_component = null;
				requestFocusInWindow();
				return false;
			}
			
			if(components.size() == 0 || chooser == null)
				return false;
		
			Point in = new Point();
			// choose fills in with the hit point in the hosted component's coordinates, and
			// getDeepestComponentAt then finds the innermost child at that point.
			OffscreenComponent os_c = chooser.choose(e.getX(), e.getY(), in);
			Component comp = null;
			if(os_c != null)
			{
				comp = SwingUtilities.getDeepestComponentAt(os_c.getComponent(), in.x, in.y);
			}
			// After a press, events keep going to the pressed component even when the pointer
			// leaves it, until a release or click, at the point on its plane.
			if(mouse_owner != null)
			{
				comp = mouse_owner_component;
				os_c = mouse_owner;
				chooser.locate(os_c, e.getX(), e.getY(), in);
			}
			if(comp != null)
			{
				// On a change of target, the old one gets an exit and the new one an enter, both
				// at the mouse position converted from the panel, with no modifiers.
				if(last_component != comp)
				{
					Point p = new Point(e.getX(), e.getY());
					if(last_component != null)
					{
						SwingUtilities.convertPoint(OffscreenPanel.this, p, last_component);
						last_component.dispatchEvent(new MouseEvent(last_component, MouseEvent.MOUSE_EXITED,
								 e.getWhen(),  0,
								p.x, p.y,  0, false));
					}
					
					last_component = comp;
					p = new Point(e.getX(), e.getY());
					SwingUtilities.convertPoint(OffscreenPanel.this, p, last_component);
					
					last_component.dispatchEvent(new MouseEvent(last_component, MouseEvent.MOUSE_ENTERED,
							 e.getWhen(),  0,
							p.x, p.y,  0, false));
				}
				
				// The position comes from the chooser's hit point or located point, not from the
				// mouse position on the panel.
				Point p = SwingUtilities.convertPoint(os_c.getComponent(), in, comp);
				// Wheel events are rebuilt as wheel events so scroll type, amount and rotation
				// carry over.
				if(e instanceof MouseWheelEvent)
				{
					comp.dispatchEvent(new MouseWheelEvent(comp, e.getID(), e.getWhen(), 
							e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger(), 
							((MouseWheelEvent)e).getScrollType(), ((MouseWheelEvent)e).getScrollAmount(),
							((MouseWheelEvent)e).getWheelRotation()));
				}
				else
					comp.dispatchEvent(new MouseEvent(comp, e.getID(), e.getWhen(), 
							e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger(), 
							e.getButton()));
				
				// A press makes the target the owner and gives it focus. A press on a hosted
				// JComboBox drops ownership at once, so following events go back to whatever
				// choose finds.
				if(type == EventType.Pressed)
				{
					mouse_owner = os_c;
					mouse_owner_component = comp;
					if(!comp.hasFocus())
						comp.requestFocusInWindow();
						
					if(os_c.getComponent() instanceof JComboBox)
					{
						mouse_owner = null;
						mouse_owner_component = null;
					}
				}
			}
			else
			{
				// Nothing hit and no owner: ownership ends, a press returns focus to the panel,
				// and the last target gets an exit.
				mouse_owner = null;
				mouse_owner_component = null;
				
				if(type == EventType.Pressed)
					requestFocusInWindow();
				
				if(last_component != null)
				{
					Point p = new Point(e.getX(), e.getY());
					SwingUtilities.convertPoint(OffscreenPanel.this, p, last_component);
					last_component.dispatchEvent(new MouseEvent(last_component, MouseEvent.MOUSE_EXITED,
							 e.getWhen(),  0,
							p.x, p.y,  0, false));
					last_component = null;
				}
			}
				
			// Release, and click, which the queue also maps to Released, ends ownership after the
			// event has been sent.
			if(type == EventType.Released)
			{
				mouse_owner = null;
				mouse_owner_component = null;
			}
			
			// The original event is consumed even when nothing was hit.
			e.consume();
			if (comp != null)
				return true;
			else
				return false;
		}
	}
		
	/**
	 * Intercepts mouse events whose source is the panel or its foreground; every other event
	 * passes on unchanged.
	 */
	class OffscreenEventQueue extends EventQueue
	{
		private OffscreenPanel panel;
		
		public OffscreenEventQueue(OffscreenPanel panel)
		{
			this.panel = panel;
		}
		
		@Override public void dispatchEvent (AWTEvent event)
		{
			if(event instanceof MouseEvent && (event.getSource() == panel || event.getSource() == panel.foreground))
			{
				EventType type;
				if(event.getID() == MouseEvent.MOUSE_RELEASED)
					type = EventType.Released;
				else if(event.getID() == MouseEvent.MOUSE_PRESSED)
					type = EventType.Pressed;
				else if(event.getID() == MouseEvent.MOUSE_CLICKED)
					type = EventType.Released;
				else 
					type = EventType.Other;
				
				// Normal dispatch runs only when no hosted component took the event.
				if (!panel.redispatchEvent((MouseEvent) event, type))
					super.dispatchEvent(event);
				
				// Moves and drags on the foreground are also sent to the foreground itself with
				// screen coordinates, whether or not a hosted component took them.
				if(event.getSource() == panel.foreground && 
						((event.getID() == MouseEvent.MOUSE_MOVED) || (event.getID() == MouseEvent.MOUSE_DRAGGED)))
				{
					Point p = new Point(((MouseEvent)event).getPoint());
					p = SwingUtilities.convertPoint((Component)event.getSource(), p, panel.foreground);
					
					Point p_s = new Point(((MouseEvent)event).getPoint());
					SwingUtilities.convertPointToScreen(p_s, (Component)event.getSource());
					
					MouseEvent m_event = ((MouseEvent)event);
					panel.foreground.dispatchEvent(new MouseEvent(panel.foreground, event.getID(), m_event.getWhen(), 
							m_event.getModifiers(), p.x, p.y, p_s.x, p_s.y, 
							m_event.getClickCount(), m_event.isPopupTrigger(), m_event.getButton()));
				}
			}
			else
				super.dispatchEvent(event);
		}
	}
	
	/**
	 * Keeps Swing's own dirty tracking through super, then marks the hosted component that holds c
	 * and lets the chooser register popups as they repaint.
	 */
	class OffscreenRepaintManager extends RepaintManager
	{
		OffscreenPanel panel = null;
		
		public OffscreenRepaintManager(OffscreenPanel panel)
		{
			this.panel = panel;
		}
		
		@Override public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
		{
			super.addDirtyRegion(c, x, y, w, h);
            if(panel.containsOffscreenComponent(c))
            {
            	panel.updateOffscreenComponent(c, x, y, w, h);
            }
			// Every popup repaint reaches this, also before a chooser is set.
			if(c instanceof JPopupMenu && panel.chooser != null)
			{
				panel.chooser.handlePopup((JPopupMenu)c);
			}
		}
	}
}
