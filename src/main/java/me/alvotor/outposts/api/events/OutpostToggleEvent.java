/*
 * Bukkit event reporting an outpost along with a boolean toggle value given at construction,
 * shared through a static handler list.
 */
package me.alvotor.outposts.api.events;

import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class OutpostToggleEvent extends Event {

	private static final HandlerList handlers = new HandlerList();

	private Outpost outpost;
	private boolean toggle;

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public OutpostToggleEvent(final Outpost outpost, final boolean toggle) {
		this.outpost = outpost;
		this.toggle = toggle;
	}

	public Outpost getOutpost() {
		return this.outpost;
	}

	/**
	 * Returns the boolean exactly as it was passed to the constructor; this class gives it no
	 * further meaning.
	 */
	public boolean getToggled() {
		return this.toggle;
	}
}
