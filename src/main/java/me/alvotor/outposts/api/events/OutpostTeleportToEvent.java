/*
 * Bukkit event for a player teleporting to an outpost. It carries a teleport delay and a cancel
 * flag that listeners can change through the setters.
 */
package me.alvotor.outposts.api.events;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class OutpostTeleportToEvent extends Event {

	private static final HandlerList handlers = new HandlerList();

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private Outpost	outpost;
	private Player	player;
	/**
	 * The default delay is read from the teleporttime config entry when the event is built, so the
	 * AceOutposts instance and its API must already exist. A missing key with no default gives 0.
	 */
	private int		tptime	= AceOutposts.getInstance().getApi().getConfig()
			.getInt("teleporttime");

	/**
	 * Starts false, and only setCancelled changes it.
	 */
	private boolean	cancel	= false;

	public OutpostTeleportToEvent(final Outpost outpost, final Player player) {
		this.outpost = outpost;
		this.player = player;
	}

	public int getTeleportTime() {
		return this.tptime;
	}

	public void setTeleportTime(final int tptime) {
		this.tptime = tptime;
	}

	public void setCancelled(final boolean cancelled) {
		this.cancel = cancelled;
	}

	public boolean isCancelled() {
		return this.cancel;
	}

	public Outpost getOutpost() {
		return this.outpost;
	}

	public Player getPlayer() {
		return this.player;
	}
}
