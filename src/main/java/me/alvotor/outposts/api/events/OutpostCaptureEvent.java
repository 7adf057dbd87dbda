/*
 * Bukkit event that carries one captured outpost to its listeners.
 */
package me.alvotor.outposts.api.events;

import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class OutpostCaptureEvent extends Event {

	private static final HandlerList handlers = new HandlerList();

	private Outpost outpost;

	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Bukkit finds this static method by reflection when listeners register, so it must return the
	 * same list that getHandlers returns.
	 */
	public static HandlerList getHandlerList() {
		return handlers;
	}

	public OutpostCaptureEvent(final Outpost outpost) {
		this.outpost = outpost;
	}

	public Outpost getOutpost() {
		return this.outpost;
	}
}
