/*
 * Holds the live state of one named outpost: attacking and controlling factions, capture status
 * and percent, time controlled, key locations and the players inside. Most members are plain
 * accessors over mutable fields. Only addPlayer, removePlayer and setEnabled have side effects,
 * firing enter, exit and toggle events through the plugin manager. The checked status and percent
 * form a separate snapshot, so a caller can compare live values with the last ones it stored. The
 * world is read from the outpost config on every call rather than kept in a field.
 */
package me.alvotor.outposts.api.objects;

import com.massivecraft.factions.Faction;

import java.util.ArrayList;
import java.util.List;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.events.OutpostEnterEvent;
import me.alvotor.outposts.api.events.OutpostExitEvent;
import me.alvotor.outposts.api.events.OutpostToggleEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Outpost {

	/**
	 * Every location except the two area corners starts at the origin of the configured world. The
	 * guardian list gets one such placeholder for each count in the guardian config's maxamount
	 * under this name, so a missing key, read as 0, leaves it empty.
	 */
	public Outpost(final String name) {
		this.name = name;
		this.l = new Location(this.getWorld(), 0, 0, 0);
		this.lc = new Location(this.getWorld(), 0, 0, 0);

		for (int i = 0; i < this.api.getGuardianConfig().getInt(name + ".maxamount"); i++) {
			this.mloc.add(new Location(this.getWorld(), 0, 0, 0));
		}

		this.loc1 = new Location(this.getWorld(), 0, 0, 0);
		this.loc2 = new Location(this.getWorld(), 0, 0, 0);
		this.bossloc = new Location(this.getWorld(), 0, 0, 0);
	}

	/**
	 * Field initializers run before the constructor body, so api is already set when the
	 * constructor calls getWorld, even though it is declared below.
	 */
	private OutpostAPI				api			= AceOutposts.getInstance().getApi();

	private String					name;
	private Faction					attacking	= null;
	private Faction					controlling	= null;
	private Status					status		= Status.IDLE;
	private double					percent		= 0.0;
	private boolean					enabled		= true;
	private Location				l			= null;
	private Location				lc			= null;
	private ArrayList<Location>		mloc		= new ArrayList<Location>();
	private Location				loc1		= null;
	private Location				loc2		= null;

	/**
	 * Snapshot of the last status and percent a caller stored, compared with the live values by
	 * checkStatus and checkCapPercent.
	 */
	private Status					checkstatus	= Status.IDLE;
	private double					checkpercent	= 0.0;

	private int						controltime	= 0;

	/**
	 * The area corners stay null until set, unlike the other locations.
	 */
	private Location				area1		= null;
	private Location				area2		= null;

	/**
	 * Players counted as inside; addPlayer keeps it free of duplicates.
	 */
	private ArrayList<Player>		in			= new ArrayList<Player>();

	private Location				bossloc		= null;

	/**
	 * Returns the live list, so changes made through it skip the enter and exit events.
	 */
	public ArrayList<Player> getPlayers() {
		return this.in;
	}

	/**
	 * The contains check ignores a player who is already inside, so the enter event fires only on
	 * the first add.
	 */
	public void addPlayer(final Player p) {
		if (!this.in.contains(p)) {
			this.in.add(p);
			AceOutposts.getInstance().getServer().getPluginManager()
					.callEvent(new OutpostEnterEvent(this, p));
		}
	}

	/**
	 * Only a player actually in the list is removed and announced, so repeated calls fire the exit
	 * event once.
	 */
	public void removePlayer(final Player p) {
		if (this.in.contains(p)) {
			this.in.remove(p);
			AceOutposts.getInstance().getServer().getPluginManager()
					.callEvent(new OutpostExitEvent(this, p));
		}
	}

	public Location getAreaLocationOne() {
		return this.area1;
	}

	public Location getAreaLocationTwo() {
		return this.area2;
	}

	public void setAreaLocationOne(final Location l) {
		this.area1 = l;
	}

	public void setAreaLocationTwo(final Location l) {
		this.area2 = l;
	}

	public String getName() {
		return this.name;
	}

	public Faction getAttacking() {
		return this.attacking;
	}

	public Faction getControlling() {
		return this.controlling;
	}

	public Status getStatus() {
		return this.status;
	}

	/**
	 * False when no faction controls the outpost; otherwise the controlling faction's equals
	 * decides.
	 */
	public boolean isControlling(final Faction f) {
		if (this.controlling == null) return false;
		if (this.controlling.equals(f)) return true;
		else return false;
	}

	public boolean isAttacking(final Faction f) {
		if (this.attacking == null) return false;
		if (this.attacking.equals(f)) return true;
		else return false;
	}

	/**
	 * Builds a color-code prefix for the status followed by its toString, so CONTROLLED gets &a&l
	 * in front. A status that matches no branch gets no prefix.
	 */
	public String getStatusToString() {
		String color = "";
		if (this.status.equals(Status.ATTACKED)) {
			color = "&c&l";
		} else if (this.status.equals(Status.BLOCKED)) {
			color = "&7&l";
		} else if (this.status.equals(Status.CAPTURING)) {
			color = "&e&l";
		} else if (this.status.equals(Status.CHALLENGED)) {
			color = "&c&l";
		} else if (this.status.equals(Status.CONTESTED)) {
			color = "&e&l";
		} else if (this.status.equals(Status.CONTROLLED)) {
			color = "&a&l";
		} else if (this.status.equals(Status.FORTIFIED)) {
			color = "&a&l";
		} else if (this.status.equals(Status.IDLE)) {
			color = "&7&l";
		} else if (this.status.equals(Status.SECURING)) {
			color = "&a&l";
		}
		return color + this.status.toString();
	}

	public double getCapPercent() {
		return this.percent;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Reads the world name on every call and strips all spaces, so "my world" becomes "myworld".
	 * The config must hold a world entry for this name, and Bukkit.getWorld gives null when no
	 * loaded world has that name.
	 */
	public World getWorld() {
		String wname = this.api.getOutpostConfig().getString(this.name + ".world");
		wname = wname.replaceAll(" ", "");
		return Bukkit.getWorld(wname);
	}

	public Location getLocation() {
		return this.l;
	}

	public Location getControllerLocation() {
		return this.lc;
	}

	public List<Location> getGuardianLocations() {
		return this.mloc;
	}

	public Location getCapBlockOne() {
		return this.loc1;
	}

	public Location getCapBlockTwo() {
		return this.loc2;
	}

	public int getTimeControlled() {
		return this.controltime;
	}

	/**
	 * True when the live status equals the last one passed to setCheckedStatus.
	 */
	public boolean checkStatus() {
		if (this.checkstatus.equals(this.status)) return true;
		else return false;
	}

	/**
	 * Exact double comparison, so any change in percent, however small, makes this false.
	 */
	public boolean checkCapPercent() {
		if (this.checkpercent == this.percent) return true;
		else return false;
	}

	public boolean hasControllingFaction() {
		if (this.controlling == null) return false;
		else return true;
	}

	public boolean hasAttackingFaction() {
		if (this.attacking == null) return false;
		else return true;
	}

	public void setCheckedStatus(final Status s) {
		this.checkstatus = s;
	}

	public void setCheckedCapPercent(final double checkedPercent) {
		this.checkpercent = checkedPercent;
	}

	public void setAttacking(final Faction f) {
		this.attacking = f;
	}

	public void setControlling(final Faction f) {
		this.controlling = f;
	}

	public void setStatus(final Status s) {
		this.status = s;
	}

	public void setCapPercent(final double cappercent) {
		this.percent = cappercent;
	}

	/**
	 * The toggle event fires on every call, even when the value does not change.
	 */
	public void setEnabled(final boolean enable) {
		this.enabled = enable;
		AceOutposts.getInstance().getServer().getPluginManager()
				.callEvent(new OutpostToggleEvent(this, enable));
	}

	public void setLocation(final Location l) {
		this.l = l;
	}

	public void setControllerLocation(final Location l) {
		this.lc = l;
	}

	/**
	 * Copies the given list, so later edits to the caller's list do not reach this outpost; the
	 * getter, by contrast, hands out the internal list.
	 */
	public void setGuardianLocations(final List<Location> l) {
		this.mloc = new ArrayList<Location>(l);
	}

	public void setBlockLocationOne(final Location l) {
		this.loc1 = l;
	}

	public void setBlockLocationTwo(final Location l) {
		this.loc2 = l;
	}

	public boolean isIdle() {
		if (this.status.equals(Status.IDLE)) return true;
		else return false;
	}

	public boolean isControlled() {
		if (this.status.equals(Status.CONTROLLED)) return true;
		else return false;
	}

	public boolean isAttacked() {
		if (this.status.equals(Status.ATTACKED)) return true;
		else return false;
	}

	public boolean isCapturing() {
		if (this.status.equals(Status.CAPTURING)) return true;
		else return false;
	}

	public boolean isContested() {
		if (this.status.equals(Status.CONTESTED)) return true;
		else return false;
	}

	public boolean isFortified() {
		if (this.status.equals(Status.FORTIFIED)) return true;
		else return false;
	}

	public boolean isSecuring() {
		if (this.status.equals(Status.SECURING)) return true;
		else return false;
	}

	public boolean isChallenged() {
		if (this.status.equals(Status.CHALLENGED)) return true;
		else return false;
	}

	public boolean isBlocked() {
		if (this.status.equals(Status.BLOCKED)) return true;
		else return false;
	}

	public void setTimeControlled(final int time) {
		this.controltime = time;
	}

	public Location getBossLocation() {
		return this.bossloc;
	}

	public void setBossLocation(final Location l) {
		this.bossloc = l;
	}
}
