/*
 * Drives the outposts plug-in through a Harness with console lines, and checks guardian and boss
 * behaviour against the printed output and the "entities world" listing. Each test calls start,
 * which gives Steve a faction and saves desert's spawn points. A test then edits guardians.yml or
 * config.yml on disk. Next it either runs "outpost reload" or closes the Harness and builds a new
 * one on the same folder, so the edited file is read at startup. Time moves only through seconds,
 * so timed spawns are checked by ticking up to just before and just after the expected mark.
 */
package me.alvotor.outposts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuardiansTest {
    /**
     * JUnit gives each test a new empty folder, and the plug-in writes its files under it.
     */
    @TempDir
    File dir;

    /**
     * Broadcast printed when guardians spawn; tests that expect no spawn check that it is absent.
     */
    static final String SPAWNED = "[Steve] Guardians have spawned to defend the outpost!";
    /**
     * The two broadcast lines of a boss spawn, joined by a newline because take joins printed
     * lines with "\n".
     */
    static final String BOSS = "[broadcast] BOSS An outpost boss has spawned!\n[broadcast] Kill it for rare drops.";
    /**
     * One guardian's sword and four armour pieces, in the order the entity listing prints them,
     * boots first.
     */
    static final String GUARD_GEAR = "held IRON_SWORD x1 {DAMAGE_ALL=1} armour [IRON_BOOTS x1 {PROTECTION_ENVIRONMENTAL=1}, IRON_LEGGINGS x1 {PROTECTION_ENVIRONMENTAL=1}, "
            + "IRON_CHESTPLATE x1 {PROTECTION_ENVIRONMENTAL=1}, IRON_HELMET x1 {PROTECTION_ENVIRONMENTAL=1}]";

    /** Steve (op, faction Red) sets guardian spawns 1-3 at x 5, 6, 7 and the boss spawn at 10 64 10, and stays in the area. */
    private Harness start() throws Exception {
        // The Harness constructor already lets one second pass before these lines run.
        Harness h = new Harness(dir);
        h.run("join Steve", "op Steve", "chat Steve /f create Red",
                "move Steve 5 64 5", "chat Steve /outpost setmob desert 1",
                "move Steve 6 64 5", "chat Steve /outpost setmob desert 2",
                "move Steve 7 64 5", "chat Steve /outpost setmob desert 3",
                "move Steve 10 64 10", "chat Steve /outpost setboss desert");
        // One more second runs pending ticks, and its printed output is thrown away before the
        // test starts.
        h.seconds(1);
        return h;
    }

    /** The id of the first entity whose entities line holds the text. */
    private static String id(String entities, String text) {
        // [^\n]* keeps the match inside one line, so the id comes from a line that names the text:
        // "ZOMBIE #2 \"Desert Guardian\" health ..." gives "2". find takes the leftmost such line.
        Matcher m = Pattern.compile("#(\\d+) [^\\n]*" + Pattern.quote(text)).matcher(entities);
        // With no matching line, the test fails and shows the whole listing.
        assertTrue(m.find(), entities);
        return m.group(1);
    }

    @Test
    void sgSpawnsGuardiansWithNameHealthAndGearAtTheSetmobSpawns() throws Exception {
        Harness h = start();
        // With minamount raised to the maxamount of 3, three guardians are expected, one on each
        // saved spawn.
        h.edit("guardians.yml", "minamount: 1", "minamount: 3");
        h.run("outpost reload");
        String out = h.run("outpost sg desert");
        assertTrue(out.contains(SPAWNED), out);
        assertTrue(out.contains("[Outposts] Guardians spawned at desert."), out);
        String ents = h.run("entities world");
        assertEquals(3, Harness.count(ents, "Desert Guardian"), ents);
        for (int x = 5; x <= 7; x++) {
            // The guardians are the world's first entities, so the one at x has id x - 4: x 5 is
            // #1 and x 7 is #3.
            assertTrue(ents.contains("ZOMBIE #" + (x - 4) + " \"Desert Guardian\" health 40.0/40.0 at world " + x + ".0 64.0 5.0 " + GUARD_GEAR), ents);
        }
        // another plug-in sets the spawns through the API with a list of its own
        Outpost o = AceOutposts.getInstance().getApi().getOutpostByName("desert");
        List<Location> l = o.getGuardianLocations();
        // Only the first spawn moves, to x 8. The caller builds the list with Arrays.asList, and
        // the next sg must use it.
        o.setGuardianLocations(Arrays.asList(new Location(l.get(0).getWorld(), 8, 64, 5), l.get(1), l.get(2)));
        h.run("outpost sg desert");
        assertTrue(h.run("entities world").contains("\"Desert Guardian\" health 40.0/40.0 at world 8.0 64.0 5.0"));
    }

    @Test
    void guardiansComeEverySpawntimeMinutesAtSavedSpawnsOnlyWhileEnabled() throws Exception {
        Harness h = start();
        // spawntime counts minutes, so 1 makes the timer fire after one minute; min and max both 2
        // set the count at two.
        h.edit("guardians.yml", "spawntime: 10", "spawntime: 1");
        h.edit("guardians.yml", "minamount: 1", "minamount: 2");
        h.edit("guardians.yml", "maxamount: 3", "maxamount: 2");
        // A new Harness on the same folder reads the edited timings at startup, with no "outpost
        // reload".
        h.close();
        h = new Harness(dir);
        h.run("join Steve world 10 64 10");
        // Together with the constructor's second, 59 seconds pass with no spawn; the next two
        // seconds cross the one-minute mark.
        assertFalse(h.seconds(58).contains(SPAWNED));
        assertTrue(h.seconds(2).contains(SPAWNED));
        String ents = h.run("entities world");
        assertEquals(2, Harness.count(ents, "Desert Guardian"), ents);
        // The two guardians take the first two saved spawns, x 5 and x 6.
        assertTrue(ents.contains("at world 5.0 64.0 5.0") && ents.contains("at world 6.0 64.0 5.0"), ents);
        assertTrue(h.run("outpost toggle desert").contains("The outpost is now OFF."));
        // Once toggled off, another 61 seconds bring no spawn, and the two guardians already there
        // stay.
        assertFalse(h.seconds(61).contains(SPAWNED));
        assertEquals(2, Harness.count(h.run("entities world"), "Desert Guardian"));
    }

    @Test
    void noGuardiansForAnUnknownOutpostAnEmptyAreaOrMaxamountZero() throws Exception {
        Harness h = start();
        assertEquals("[Outposts] That outpost does not exist.", h.run("outpost sg nowhere"));
        // With Steve gone and Alex in the nether, nobody is in desert's area.
        h.run("quit Steve", "join Alex nether 0 64 0");
        h.seconds(1);
        String out = h.run("outpost sg desert", "entities world");
        // Equality shows there was no spawn broadcast and an empty entity listing, so no guardian
        // spawned in the empty area.
        assertEquals("[Outposts] Guardians spawned at desert.", out);
        h.run("quit Alex", "join Steve");
        // With maxamount 0, no guardian spawns even with Steve back; the equality below again
        // checks for an empty listing.
        h.edit("guardians.yml", "maxamount: 3", "maxamount: 0");
        h.run("outpost reload");
        h.seconds(1);
        assertEquals("[Outposts] Guardians spawned at desert.", h.run("outpost sg desert", "entities world"));
    }

    @Test
    void everyGuardianTypeSpawnsAsConfiguredWithBabyFlagAndGearOff() throws Exception {
        Harness h = start();
        h.edit("guardians.yml", "minamount: 1", "minamount: 3");
        // Sets false the enabled flag just above the weapon block; the expected lines show the
        // sword still held but all four armour slots null.
        h.edit("guardians.yml", "enabled: true\n    weapon:\n      item: iron_sword", "enabled: false\n    weapon:\n      item: iron_sword");
        // baby: true is set once and kept. Each loop step swaps only the type line, found by the
        // previous type, so the edit always finds its text.
        h.edit("guardians.yml", "type: zombie\n  baby: false", "type: zombie\n  baby: true");
        String prev = "zombie";
        // Each row holds the value written to the file, the entity type listed, and the flag shown
        // after the name. zombie and pig_zombie show baby, and wither_skeleton lists as SKELETON
        // WITHER.
        String[][] types = {{"zombie", "ZOMBIE", " baby"}, {"skeleton", "SKELETON", " NORMAL"}, {"wither_skeleton", "SKELETON", " WITHER"},
            {"enderman", "ENDERMAN", ""}, {"pig_zombie", "PIG_ZOMBIE", " baby"}, {"spider", "SPIDER", ""}, {"cave_spider", "CAVE_SPIDER", ""}};
        for (String[] t : types) {
            h.edit("guardians.yml", "type: " + prev + "\n  baby: true", "type: " + t[0] + "\n  baby: true");
            prev = t[0];
            h.run("outpost reload");
            assertTrue(h.run("outpost sg desert").contains(SPAWNED), t[0]);
            // Guardians from earlier rounds stay, so the three new ones are the last three lines.
            String[] ents = h.run("entities world").split("\n");
            for (int i = 0; i < 3; i++) {
                assertEquals(t[1] + " #" + (ents.length - 2 + i) + " \"Desert Guardian\"" + t[2] + " health 40.0/40.0 at world " + (5 + i)
                        + ".0 64.0 5.0 held IRON_SWORD x1 armour [null, null, null, null]", ents[ents.length - 3 + i]);
            }
        }
    }

    @Test
    void aGuardianKilledByAPlayerDropsAConfiguredDropAndCountsForTheFaction() throws Exception {
        Harness h = start();
        h.run("outpost sg desert");
        String guardian = id(h.run("entities world"), "Desert Guardian");
        String out = h.run("hit Steve " + guardian + " 100");
        // Either configured drop may appear as the only item dropped; XP is 5 either way.
        assertTrue(out.contains("ZOMBIE #" + guardian + " died: drops [DIAMOND x2 \"Guardian Diamond\" [Dropped by a desert guardian]], XP 5")
                || out.contains("ZOMBIE #" + guardian + " died: drops [GOLDEN_APPLE x1 \"Guardian Apple\" [Taken from a desert guardian] {PROTECTION_ENVIRONMENTAL=1}], XP 5"), out);
        // The kill counts for Steve and for his faction Red.
        assertTrue(h.run("chat Steve /outpost stats").contains("[Steve] Guardians killed: 1"));
        assertTrue(h.run("outpost stats Red").contains("Guardians killed: 1"));
    }

    @Test
    void guardianKilledByAMobOrAKilledMinionKeepsItsDropsAndTheStat() throws Exception {
        Harness h = start();
        h.run("outpost sg desert", "outpost sb desert");
        // The second lets the boss's first minions appear.
        h.seconds(1);
        String ents = h.run("entities world");
        // The boss, not a player, kills the guardian, so it drops plain rotten flesh instead of a
        // configured drop.
        String out = h.run("hit " + id(ents, "Desert Boss") + " " + id(ents, "Desert Guardian") + " 100");
        assertTrue(out.contains("died: drops [ROTTEN_FLESH x1], XP 5"), out);
        // Minions are spiders and drop string. Neither this kill nor the guardian's death by the
        // boss counts as a guardian kill.
        out = h.run("hit Steve " + id(ents, "Boss Minion") + " 100");
        assertTrue(out.contains("died: drops [STRING x1], XP 5"), out);
        assertTrue(h.run("chat Steve /outpost stats").contains("[Steve] Guardians killed: 0"));
    }

    @Test
    void sbBroadcastsAndSpawnsTheBossWhoseMinionsComeEveryThirtySeconds() throws Exception {
        Harness h = start();
        String out = h.run("outpost sb desert");
        assertTrue(out.contains(BOSS), out);
        assertTrue(out.contains("[Outposts] Boss spawned at desert."), out);
        h.seconds(1);
        String ents = h.run("entities world");
        // The boss is a wither skeleton with 200 health, standing on the setboss spot in diamond
        // gear.
        assertTrue(ents.contains("\"Desert Boss\" WITHER health 200.0/200.0 at world 10.0 64.0 10.0 held DIAMOND_SWORD x1 {DAMAGE_ALL=3} armour [DIAMOND_BOOTS x1 {PROTECTION_ENVIRONMENTAL=2}, "
                + "DIAMOND_LEGGINGS x1 {PROTECTION_ENVIRONMENTAL=2}, DIAMOND_CHESTPLATE x1 {PROTECTION_ENVIRONMENTAL=2}, DIAMOND_HELMET x1 {PROTECTION_ENVIRONMENTAL=2}]"), ents);
        // Two minions come with the boss, and each spider's line contains "SPIDER #".
        assertEquals(2, Harness.count(ents, "SPIDER #"), ents);
        assertTrue(ents.contains("\"Boss Minion\" health 10.0/10.0 at world 10.0 64.0 10.0"), ents);
        // 29 seconds after sb there are still two minions; by 31 seconds a second pair has
        // arrived.
        h.seconds(28);
        assertEquals(2, Harness.count(h.run("entities world"), "\"Boss Minion\""));
        h.seconds(2);
        assertEquals(4, Harness.count(h.run("entities world"), "\"Boss Minion\""));
    }

    @Test
    void bossComesEveryBossspawntimeWhenSomeoneIsOnlineAndMinionsOnlyForPlayersInTheArea() throws Exception {
        Harness h = start();
        // bossspawntime also counts minutes here: the boss comes at the 60-second mark.
        h.edit("guardians.yml", "bossspawntime: 60", "bossspawntime: 1");
        h.close();
        h = new Harness(dir);
        // Alex is online but in the nether, away from the area.
        h.run("join Alex nether 0 64 0");
        assertFalse(h.seconds(58).contains("BOSS"));
        // The boss comes because a player is online, but no minion appears while nobody is in the
        // area.
        assertTrue(h.seconds(2).contains(BOSS));
        String ents = h.run("entities world");
        assertTrue(ents.contains("\"Desert Boss\" WITHER health 200.0/200.0 at world 10.0 64.0 10.0"), ents);
        assertFalse(ents.contains("Boss Minion"), ents);
        h.run("quit Alex");
        // With nobody online, the command still replies, but equality shows no broadcast was
        // printed.
        assertEquals("[Outposts] Boss spawned at desert.", h.run("outpost sb desert"));
        // With desert replaced by jungle in the boss's outpost list, sb at desert only replies,
        // and the boss count stays at the timer's one.
        h.edit("guardians.yml", "outposts:\n    - desert", "outposts:\n    - jungle");
        h.run("outpost reload", "join Steve");
        assertEquals("[Outposts] Boss spawned at desert.", h.run("outpost sb desert"));
        assertEquals(1, Harness.count(h.run("entities world"), "Desert Boss"));
    }

    @Test
    void bossAndMinionHitsAreMultipliedAndTheBossDeathDropsByChanceAndEndsMinions() throws Exception {
        Harness h = start();
        h.edit("guardians.yml", "chance: 50", "chance: 0");
        h.run("outpost reload", "outpost sb desert", "outpost sg desert");
        h.seconds(1);
        String ents = h.run("entities world");
        String boss = id(ents, "Desert Boss");
        // Steve wears no armour. The boss's 3 becomes 6 damage (20 to 14), a minion's 2 becomes 3
        // (14 to 11), and a guardian's 2 stays 2 (11 to 9).
        assertTrue(h.run("hit " + boss + " Steve 3").contains("Steve health 14.0/20.0"));
        assertTrue(h.run("hit " + id(ents, "Boss Minion") + " Steve 2").contains("Steve health 11.0/20.0"));
        assertTrue(h.run("hit " + id(ents, "Desert Guardian") + " Steve 2").contains("Steve health 9.0/20.0"));
        // 200 damage equals the boss's health. Its death is listed as SKELETON and drops the Boss
        // Star.
        String out = h.run("hit Steve " + boss + " 200");
        assertTrue(out.contains("SKELETON #" + boss + " died: drops [NETHER_STAR x1 \"Boss Star\" [Dropped by the desert boss]], XP 5"), out);
        // 31 seconds after the death, past when the next wave would come, the two minions remain
        // and no new ones come.
        h.seconds(31);
        assertEquals(2, Harness.count(h.run("entities world"), "Boss Minion"));
    }

    @Test
    void aNewOutpostGetsItsEntriesAtTheNextStartAndKeepsThemAfter() throws Exception {
        // The first start writes the default files; the added list entry is read only at the next
        // start.
        Harness h = new Harness(dir);
        h.edit("config.yml", "outpostlist:\n  - desert", "outpostlist:\n  - desert\n  - jungle");
        h.close();
        h = new Harness(dir);
        String guardians = h.read("guardians.yml");
        // The new outpost gets zero guardian counts, no key ending in " amount: 0" is written, and
        // desert keeps its entries.
        assertTrue(guardians.contains("jungle:\n  minamount: 0\n  maxamount: 0\n  type: zombie"), guardians);
        assertFalse(guardians.contains(" amount: 0"), guardians);
        assertTrue(guardians.contains("desert:\n  minamount: 1\n  maxamount: 3"), guardians);
        assertTrue(h.read("rewards.yml").contains("jungle:\n  xpboost: 1.0"));
        assertTrue(h.read("outposts.yml").contains("jungle:\n  color: '&c'\n  world: outpostworld"));
        assertTrue(h.read("config.yml").contains("    jungle:\n      slot: 8"));
        // With maxamount 0, the new outpost replies with only the confirmation.
        assertEquals("[Outposts] Guardians spawned at jungle.", h.run("outpost sg jungle"));
        // A change to the new entry survives a restart, so entries already in the file are not
        // written over.
        h.edit("guardians.yml", "name: '&cOutpost Guardian'", "name: '&cJungle Guardian'");
        h.close();
        h = new Harness(dir);
        assertTrue(h.read("guardians.yml").contains("Jungle Guardian"));
    }
}
