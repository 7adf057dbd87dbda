/*
 * Bukkit event naming an outpost and the Factions faction that held it, which listeners read
 * through two getters.
 */
package me.alvotor.outposts.api.events;

import com.massivecraft.factions.Faction;

import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class OutpostLossEvent extends Event {

	private static final HandlerList handlers = new HandlerList();

	private Outpost outpost;
	private Faction faction;

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	/**
	 * The faction passed in here is the previous holder, and getWasControlling returns it as
	 * given.
	 */
	public OutpostLossEvent(final Outpost outpost, final Faction wascontrolling) {
		this.outpost = outpost;
		this.faction = wascontrolling;
	}

	public Outpost getOutpost() {
		return this.outpost;
	}

	public Faction getWasControlling() {
		return this.faction;
	}
}
