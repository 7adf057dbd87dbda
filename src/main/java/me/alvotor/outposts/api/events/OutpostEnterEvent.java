/*
 * Bukkit event that pairs an outpost with the player who entered it, and hands both to listeners
 * through one static handler list.
 */
package me.alvotor.outposts.api.events;

import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class OutpostEnterEvent extends Event {

	/**
	 * This list is static, so every instance of this event type shares one listener registry.
	 */
	private static final HandlerList handlers = new HandlerList();

	private Outpost outpost;
	private Player player;

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public OutpostEnterEvent(final Outpost outpost, final Player player) {
		this.outpost = outpost;
		this.player = player;
	}

	public Outpost getOutpost() {
		return this.outpost;
	}

	public Player getPlayer() {
		return this.player;
	}
}
