/*
 * Drives one desert outpost through a scripted Harness. Each test builds the outpost with start,
 * creates factions with faction, and puts members in the capture zone with enter or capture. It
 * then advances time with h.seconds and reads the outpost's state back from the menu item in slot
 * 4 through gui and state. The percentages in the assertions follow per-second steps that the
 * tests pin down: one capturing player moves the cap by 1.5, two by 2.0, and the configured max
 * bounds the step. preset must run before start creates the Harness, because both use the same
 * temporary folder.
 */
package me.alvotor.outposts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Capturing, contest and loss, caplimit, control timer, status messages, sidebars, saving, disband. */
class CaptureTest {
    /**
     * JUnit supplies a fresh folder for each test. preset writes the plugin's files under it, and
     * the save test reads data.yml back from it.
     */
    @TempDir
    File dir;

    /** Steve (op) sets desert up: zone -5..5 (y 60..70), area -20..20, spawn 1 at 10 65 10, spawn 2 at 12 65 12; waits outside. */
    private Harness start(String... standIns) throws Exception {
        // The optional names are passed straight to Harness. The caplimit test passes Factions,
        // Vault, mcMMO and PvPManager; the others pass none.
        Harness h = new Harness(dir, standIns);
        // The first pair of wand clicks bounds the capture zone (-5..5, y 60..70) for set, and the
        // second pair bounds the area for setarea. The spawn commands take Steve's current
        // location, so each move must come first. Steve ends at 50 64 50, outside the area, so he
        // never counts toward a capture.
        h.run("join Steve world 50 64 50", "op Steve", "chat Steve /outpost wand",
                "click Steve left -5 60 -5", "click Steve right 5 70 5", "chat Steve /outpost set desert",
                "click Steve left -20 0 -20", "click Steve right 20 100 20", "chat Steve /outpost setarea desert",
                "move Steve 10 65 10", "chat Steve /outpost setspawn desert 1",
                "move Steve 12 65 12", "chat Steve /outpost setspawn desert 2", "move Steve 50 64 50");
        return h;
    }

    /** Makes a faction: the first name creates it, the others join (no PvPManager newbies); each then goes offline. */
    private void faction(Harness h, String tag, String... names) {
        // The first name runs /f create and the rest /f join. /newbie disable is needed because,
        // as the caplimit test shows, a player with PvP protection cannot capture. Each player
        // quits at once, so later enter calls decide who is present.
        for (int i = 0; i < names.length; i++) {
            h.run("join " + names[i] + " world 50 64 50", "chat " + names[i] + " /f " + (i == 0 ? "create " : "join ") + tag, "chat " + names[i] + " /newbie disable", "quit " + names[i]);
        }
    }

    /** Players come online in the capture zone (a join puts them in the outpost's players at once). */
    private void enter(Harness h, String... names) {
        for (String n : names) {
            // 0 65 0 lies inside the zone (-5..5, y 60..70), so each join adds a capturer at once
            // without waiting for a move.
            h.run("join " + n + " world 0 65 0");
        }
    }

    /** The given players capture desert: one second capturing, then setcap 100; they end at spawn 2. */
    private String capture(Harness h, String... names) {
        enter(h, names);
        // One second of capturing sets the Attacking faction. setcap 100 then lets the next second
        // complete the capture, so the returned output holds the capture broadcast and the reward
        // lines.
        h.seconds(1);
        h.run("outpost setcap desert 100");
        return h.seconds(1);
    }

    private String gui(Harness h, int slot) {
        // Opens the menu as Steve and returns the listing line for the given slot. desert sits in
        // slot 4, and the oasis outpost added by the caplimit test sits in slot 8. Returning a
        // fixed text instead of null keeps a missing slot readable in the assertion message.
        for (String l : h.run("chat Steve /outpost").split("\n")) {
            if (l.contains("slot " + slot + ":")) {
                return l;
            }
        }
        return "no slot " + slot;
    }

    private void state(Harness h, String status, String attacking, String controlling, String cap) {
        String g = gui(h, 4);
        // Matches the whole lore sequence, so a wrong order or format in any field fails. The
        // percent must have a dot and one decimal, e.g. 1.5.
        assertTrue(g.contains("Status: " + status + ", Attacking: " + attacking + ", Controlling: " + controlling + ", Captured: " + cap + "%"), g);
    }

    /** Writes one of the plug-in's files before the first start: the shipped one with a change. */
    private void preset(String name, String from, String to) throws Exception {
        // Must run before start, so that the first Harness finds the changed file already in the
        // plugin folder under dir.
        File f = new File(dir, "plugins/AceOutposts/" + name);
        f.getParentFile().mkdirs();
        // The shipped file is read from src/main/resources relative to the working directory, so
        // the test must run from the project root. replace changes every occurrence of from.
        String s = new String(Files.readAllBytes(Paths.get("src/main/resources", name)), StandardCharsets.UTF_8);
        Files.write(f.toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void capturingRaisesThePercentThenFortifiesBroadcastsTeleportsAndRunsCaptureCommands() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1", "A2");
        faction(h, "Blue", "B1");
        // B1 stands at 15 65 15, inside the area but outside the zone. It does not count toward
        // the capture, but it is still moved when Red captures.
        h.run("join B1 world 15 65 15");
        enter(h, "A1");
        h.seconds(1);
        // One Red member raises the cap by 1.5 per second: 0 + 1.5 = 1.5.
        state(h, "CAPTURING", "Red", "None", "1.5");
        enter(h, "A2");
        h.seconds(1);
        // With two members the step is 2.0: 1.5 + 2.0 = 3.5.
        state(h, "CAPTURING", "Red", "None", "3.5");
        // From 99 the next step of 2.0 would pass 100. The capture completes in that second and
        // the state shows 100.0.
        h.run("outpost setcap desert 99");
        String out = h.seconds(1);
        assertTrue(out.contains("[broadcast] Desert Outpost has been captured by Red!"), out);
        // The test expects $500 to A1 plus $100 to each Red member present, A1 included.
        assertTrue(out.contains("Gave $500 to A1.") && out.contains("Gave $100 to A1.") && out.contains("Gave $100 to A2."), out);
        state(h, "FORTIFIED", "None", "Red", "100.0");
        out = h.run("info A1", "info A2", "info B1");
        // Red's members land at spawn 2 (12 65 12), and the rival B1 lands at spawn 1 (10 65 10).
        assertTrue(out.contains("A1: world 12.0 65.0 12.0") && out.contains("A2: world 12.0 65.0 12.0") && out.contains("B1: world 10.0 65.0 10.0"), out);
    }

    @Test
    void aRivalAttacksIsContestedAndTakesTheOutpostAwayRunningLossCommands() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1", "A2");
        faction(h, "Blue", "B1");
        capture(h, "A1", "A2");
        enter(h, "B1");
        h.seconds(1);
        // A single Blue attacker lowers the cap by 1.5 per second: 100 - 1.5 = 98.5.
        state(h, "ATTACKED", "Blue", "Red", "98.5");
        h.seconds(1);
        // A1 returns to the zone from spawn 2 while B1 is still there.
        h.run("move A1 0 65 0");
        h.seconds(1);
        // The previous second brought 98.5 down to 97.0. With an owner and an attacker both
        // present, the cap is frozen.
        state(h, "CONTESTED", "Blue", "Red", "97.0");
        h.run("quit B1");
        h.seconds(1);
        // With only the owner present, securing adds 1.5 (97.0 + 1.5 = 98.5) and Attacking resets
        // to None.
        state(h, "SECURING", "None", "Red", "98.5");
        h.run("move A1 12 65 12");
        h.seconds(1);
        // 12 65 12 is outside the zone, so nobody is present and the cap stays at 98.5.
        state(h, "CONTROLLED", "None", "Red", "98.5");
        h.run("outpost setcap desert 2");
        enter(h, "B1");
        h.seconds(1);
        // 2 - 1.5 = 0.5; the next second reaches zero and the outpost is lost.
        state(h, "ATTACKED", "Blue", "Red", "0.5");
        String out = h.seconds(1);
        assertTrue(out.contains("[broadcast] Desert Outpost was lost by Red after "), out);
        // On loss the test expects $10 to A1 and $5 to each Red member.
        assertTrue(out.contains("Gave $10 to A1.") && out.contains("Gave $5 to A1.") && out.contains("Gave $5 to A2."), out);
        // After the loss, Blue stays as the Attacking faction at 0.0 and nobody controls the
        // outpost.
        state(h, "IDLE", "Blue", "None", "0.0");
        out = h.run("info A1", "info A2", "info B1");
        // Red's members go to spawn 1, while the winning attacker B1 stays in the zone.
        assertTrue(out.contains("A1: world 10.0 65.0 10.0") && out.contains("A2: world 10.0 65.0 10.0") && out.contains("B1: world 0.0 65.0 0.0"), out);
    }

    @Test
    void caplimitFactionlessPlayersAndNewbiesDoNotCount() throws Exception {
        // Adds an oasis entry to config.yml's outpost list and to outposts.yml, placed in the
        // nether with limits None. This makes a second outpost appear in slot 8.
        preset("config.yml", "  - desert\n", "  - desert\n  - oasis\n");
        preset("outposts.yml", "limits\n", "limits\noasis:\n  color: '&6'\n  world: nether\n  limits:\n    limits: None\n");
        Harness h = start("Factions", "Vault", "mcMMO", "PvPManager");
        faction(h, "Red", "A1", "A2");
        capture(h, "A1");
        // Three players who must not count. N1 has no faction, B1 made Blue but never ran /newbie
        // disable, and A2 belongs to Red, which already holds desert.
        h.run("join N1 nether 0 0 0", "join B1 nether 0 0 0", "chat B1 /f create Blue", "join A2 nether 0 0 0");
        String out = h.seconds(300);
        assertTrue(gui(h, 8).contains("Status: IDLE, Attacking: None, Controlling: None, Cap Percent: 0.0%"), gui(h, 8));
        int nofac = Harness.count(out, "[N1] [Outposts] You must be in a faction to do that.");
        int newbie = Harness.count(out, "[B1] [Outposts] You cannot capture while you have PvP protection.");
        int limit = Harness.count(out, "[A2] [Outposts] Your faction already controls an outpost.");
        // Each refusal must be sent at least once but fewer than 100 times in 300 seconds, so it
        // repeats at intervals rather than every second.
        assertTrue(nofac > 0 && nofac < 100 && newbie > 0 && newbie < 100 && limit > 0 && limit < 100, nofac + " " + newbie + " " + limit);
        h.run("chat B1 /newbie disable");
        h.seconds(1);
        // With protection off, B1 alone is a valid capturer.
        assertTrue(gui(h, 8).contains("Status: CAPTURING, Attacking: Blue"), gui(h, 8));
        // With caplimit off A2 counts again, so Red and Blue are both present and block the
        // capture.
        h.edit("config.yml", "caplimit: true", "caplimit: false");
        h.run("outpost reload");
        h.seconds(1);
        assertTrue(gui(h, 8).contains("Status: BLOCKED, Attacking: Blue"), gui(h, 8));
    }

    @Test
    void theControlTimerCountsWhileControlledAndStatsShowTheTotalAfterALoss() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1");
        faction(h, "Blue", "B1");
        capture(h, "A1");
        // The capture second itself counts as the first held second.
        assertTrue(gui(h, 4).contains("Held for: 1s"), gui(h, 4));
        h.seconds(4);
        // Four more seconds: 1 + 4 = 5.
        assertTrue(gui(h, 4).contains("Held for: 5s"), gui(h, 4));
        // Three seconds switched off must not advance the timer, so it still reads 5s after
        // toggling back on.
        h.run("outpost toggle desert");
        h.seconds(3);
        h.run("outpost toggle desert");
        assertTrue(gui(h, 4).contains("Held for: 5s"), gui(h, 4));
        enter(h, "B1");
        h.run("outpost setcap desert 1");
        String out = h.seconds(1);
        // The loss second adds nothing: the broadcast reports the 5 seconds counted before it.
        assertTrue(out.contains("[broadcast] Desert Outpost was lost by Red after 5 Seconds."), out);
        out = h.run("chat A1 /outpost stats");
        // The faction's stats total includes the finished hold.
        assertTrue(out.contains("[A1] [Outposts] Outpost stats of Red") && out.contains("[A1] Time controlled: 5s"), out);
        h.seconds(2);
        // The timer shows 0s once nobody controls the outpost.
        assertTrue(gui(h, 4).contains("Held for: 0s"), gui(h, 4));
    }

    @Test
    void theTotalTimeControlledAddsUpOverSeveralLosses() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1");
        faction(h, "Blue", "B1");
        capture(h, "A1");
        h.seconds(1);
        enter(h, "B1");
        h.run("outpost setcap desert 1");
        // 1s at capture plus one more second gives the first hold 2 seconds.
        assertTrue(h.seconds(1).contains("lost by Red after 2 Seconds."));
        // B1 leaves and A1 goes back into the zone, so setcap 100 recaptures the outpost for Red.
        h.run("quit B1", "move A1 0 65 0");
        h.seconds(1);
        h.run("outpost setcap desert 100");
        h.seconds(3);
        enter(h, "B1");
        h.run("outpost setcap desert 1");
        // The second hold lasts the three seconds after the recapture.
        assertTrue(h.seconds(1).contains("lost by Red after 3 Seconds."));
        String out = h.run("outpost stats Red");
        // Stats add up the holds: 2 + 3 = 5s.
        assertTrue(out.contains("Time controlled: 5s"), out);
    }

    @Test
    void statusMessagesComeEveryIntervalAndControllersAreAlertedWhileAttacked() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1", "A2", "A3");
        faction(h, "Blue", "B1");
        capture(h, "A1", "A2");
        // A3 stays outside the area at 50 64 50 and A2 silences status messages, so only A1 should
        // get the periodic status line.
        h.run("join A3 world 50 64 50", "chat A2 /outpost msgtoggle");
        String out = h.seconds(10);
        // With the shipped ten-second interval, ten seconds produce exactly one message.
        assertEquals(1, Harness.count(out, "[A1] FORTIFIED The outpost is fully held (100.0%)"), out);
        assertFalse(out.contains("[A2] FORTIFIED") || out.contains("[A3] FORTIFIED"), out);
        h.run("outpost setcap desert 73");
        out = h.seconds(10);
        assertTrue(out.contains("[A1] CONTROLLED by Red (73.0%)"), out);
        enter(h, "B1");
        out = h.seconds(10);
        // A2's msgtoggle hides status lines but not alerts. All three Red members get the attack
        // alert, including A3, who is outside the area.
        assertTrue(out.contains("[B1] ATTACKED Blue is taking the outpost (") && !out.contains("[A2] ATTACKED"), out);
        for (String n : new String[] {"A1", "A2", "A3"}) {
            assertTrue(out.contains("[" + n + "] [Outposts] Your outpost desert is attacked by Blue ("), out);
        }
        // With alertmsg off, the attacker's status lines continue but no alert is sent.
        h.edit("config.yml", "alertmsg: true", "alertmsg: false");
        h.run("outpost reload");
        out = h.seconds(10);
        assertTrue(out.contains("[B1] ATTACKED") && !out.contains("is attacked by"), out);
    }

    @Test
    void everyStatusSendsItsOwnMessage() throws Exception {
        // A one-second interval makes each status show up in W's output as soon as the outpost
        // enters it.
        preset("config.yml", "msginterval: 10", "msginterval: 1");
        Harness h = start();
        faction(h, "Red", "A1");
        faction(h, "Blue", "B1");
        // W has no faction and stands in the area outside the zone, so it sees each status without
        // changing any.
        h.run("join W world 15 65 15");
        enter(h, "A1");
        // A1 alone: CAPTURING at 1.5, then 3.0.
        h.seconds(2);
        enter(h, "B1");
        // Blue joins Red in the zone, so BLOCKED holds the cap at 3.0.
        h.seconds(2);
        h.run("quit A1");
        // Blue alone undoes Red's progress: CHALLENGED at 3.0 - 1.5 = 1.5.
        h.seconds(2);
        h.run("quit B1");
        capture(h, "A1");
        h.seconds(1);
        // A1 returns to the zone at 90. CONTROLLED shows first, then SECURING adds 1.5 per second
        // (91.5, 93.0).
        h.run("outpost setcap desert 90", "move A1 0 65 0");
        h.seconds(3);
        // B1 joins A1 in the zone: CONTESTED at 93.0.
        enter(h, "B1");
        h.seconds(2);
        // Joins all output of the run, because the early statuses were printed by earlier calls.
        String out = String.join("\n", h.out);
        for (String m : new String[] {"IDLE Nobody is capturing (0.0%)", "CAPTURING Red is capturing the outpost (1.5%)",
                "BLOCKED Several factions are blocking the capture (3.0%)", "CHALLENGED The last capture is being undone (1.5%)",
                "FORTIFIED The outpost is fully held (100.0%)", "CONTROLLED by Red (90.0%)", "SECURING Red is securing the outpost (91.5%)",
                "CONTESTED The owners and attackers are both here (93.0%)"}) {
            assertTrue(out.contains("[W] " + m), m + "\n" + out);
        }
    }

    @Test
    void playersInTheAreaSeeTheFilledSidebarRedrawnAndClearedWhenTheyLeave() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1");
        h.run("join A1 world 50 64 50", "move A1 0 65 0");
        // Saved so the finally block can restore it; later tests in the same JVM would otherwise
        // run with the German locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a server whose locale writes 1,5
        try {
            h.seconds(3);
        } finally {
            Locale.setDefault(locale);
        }
        String out = h.run("info A1");
        // The sidebar must print 1.5% with a dot despite the German locale. It lists title,
        // separator, status, controller, attacker, percent and limits in this order.
        assertTrue(out.contains("  sidebar: Desert Outpost\n    -------------\n    Status: CAPTURING\n    Controlling: None\n    Attacking: Red\n"
                + "    Captured: 1.5%\n    Limits: No PvP items or mcMMO"), out);
        h.seconds(1);
        // The sidebar is redrawn each second: 1.5 + 1.5 = 3.0.
        assertTrue(h.run("info A1").contains("    Captured: 3.0%"));
        h.run("move A1 50 64 50");
        h.seconds(2);
        // Two seconds outside the area clear the sidebar.
        assertFalse(h.run("info A1").contains("sidebar"));
        // With scoreboards off, going back into the zone after a reload shows no sidebar.
        h.edit("scoreboards.yml", "scoreboards: true", "scoreboards: false");
        h.run("outpost reload", "move A1 0 65 0");
        h.seconds(3);
        assertFalse(h.run("info A1").contains("sidebar"));
    }

    @Test
    void stopSavesEachOutpostAndTheNextStartRestoresIt() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1");
        // Sets guardian spawn 1 at 3 62 3 and the boss spawn at -3 61 -3, so their locations
        // appear in data.yml.
        h.run("move Steve 3 62 3", "chat Steve /outpost setmob desert 1", "move Steve -3 61 -3", "chat Steve /outpost setboss desert");
        capture(h, "A1");
        h.seconds(2);
        // Closing the harness is what makes data.yml available to read.
        h.close();
        String saved = h.read("data.yml");
        // Red is saved by its faction id '1', not its tag. controltime is 3, from the capture
        // second plus two. block1 is the zone's first corner and area2 is the area's second
        // corner.
        for (String s : new String[] {"status: FORTIFIED", "cap: 100.0", "controlling: '1'", "attacking: none", "enabled: true", "controltime: 3",
                "loc1:\n    x: 10.0", "loc2:\n    x: 12.0", "block1:\n    x: -5.0\n    y: 60.0", "mobl1:\n    x: 3.0\n    y: 62.0",
                "boss:\n    x: -3.0\n    y: 61.0", "area2:\n    x: 20.0\n    y: 100.0"}) {
            assertTrue(saved.contains(s), s + "\n" + saved);
        }
        // A second Harness on the same folder restarts the plugin without running start again.
        Harness h2 = new Harness(dir);
        h2.run("join Steve world 50 64 50");
        // The restart maps '1' back to Red and restores the 3s timer without any seconds passing.
        assertTrue(gui(h2, 4).contains("Status: FORTIFIED, Attacking: None, Controlling: Red, Captured: 100.0%, Held for: 3s"), gui(h2, 4));
        h2.close();
        // Saving the restored state again must produce an identical file.
        assertEquals(saved, h2.read("data.yml"));
    }

    @Test
    void aFactionControllingAnOutpostCannotDisbandOthersCan() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1");
        faction(h, "Blue", "B1");
        capture(h, "A1");
        h.run("move A1 50 64 50", "join B1 world 50 64 50");
        h.seconds(1);
        String out = h.run("chat A1 /f disband", "chat B1 /f disband");
        // Red holds desert, so its disband is refused and no disband confirmation appears; Blue
        // holds nothing and disbands.
        assertTrue(out.contains("[A1] [Outposts] You cannot disband a faction that controls an outpost.") && !out.contains("You disbanded Red"), out);
        assertTrue(out.contains("[B1] You disbanded Blue."), out);
        // The refused disband leaves the outpost unchanged.
        state(h, "FORTIFIED", "None", "Red", "100.0");
    }

    @Test
    void aRefusedDisbandKeepsTheFactionsStats() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1");
        faction(h, "Blue", "B1");
        capture(h, "A1");
        h.seconds(1);
        enter(h, "B1");
        h.run("outpost setcap desert 1");
        // The first hold ends here after 2 seconds (1 at capture + 1).
        h.seconds(1);
        h.run("quit B1", "move A1 0 65 0");
        h.seconds(1);
        // Red recaptures, and this hold is still running when the disband is tried.
        h.run("outpost setcap desert 100");
        h.seconds(1);
        h.run("move A1 50 64 50");
        h.seconds(1);
        assertTrue(h.run("chat A1 /f disband").contains("You cannot disband"));
        String out = h.run("outpost stats Red");
        // Only the finished 2-second hold is in the total, and the refused disband must not clear
        // it.
        assertTrue(out.contains("Time controlled: 2s"), out);
    }

    @Test
    void capValuesStopAtMaxAndTeleportsFollowTheirSwitches() throws Exception {
        Harness h = start();
        // max drops from 5 to 2 to bound the per-second step, and both teleport switches are
        // turned off. The edits take effect only after the reload.
        h.edit("config.yml", "max: 5", "max: 2");
        h.edit("config.yml", "teleportoncap: true", "teleportoncap: false");
        h.edit("config.yml", "teleportonuncap: true", "teleportonuncap: false");
        h.run("outpost reload");
        faction(h, "Red", "A1", "A2", "A3");
        faction(h, "Blue", "B1", "B2", "B3");
        enter(h, "A1", "A2", "A3");
        h.seconds(1);
        // Three Red members would step by more than 2, but the step stops at max: 0 + 2.0.
        state(h, "CAPTURING", "Red", "None", "2.0");
        h.run("outpost setcap desert 100");
        h.seconds(1);
        state(h, "FORTIFIED", "None", "Red", "100.0");
        // With capture teleports off, Red must walk out of the zone by itself; 15 65 15 is in the
        // area but not in the zone.
        h.run("move A1 15 65 15", "move A2 15 65 15", "move A3 15 65 15");
        enter(h, "B1", "B2", "B3");
        h.seconds(1);
        // Three Blue attackers are likewise held to 2: 100 - 2.0 = 98.0.
        state(h, "ATTACKED", "Blue", "Red", "98.0");
        h.run("outpost setcap desert 1");
        h.seconds(1);
        state(h, "IDLE", "Blue", "None", "0.0");
        String out = h.run("info A1", "info B1");
        // With teleports off, A1 stays at 15 65 15 after the loss and B1 stays in the zone.
        assertTrue(out.contains("A1: world 15.0 65.0 15.0") && out.contains("B1: world 0.0 65.0 0.0"), out);
    }

    @Test
    void idleOutpostTransitions() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1");
        faction(h, "Blue", "B1");
        faction(h, "Green", "C1");
        enter(h, "A1");
        h.seconds(2);
        h.run("quit A1");
        h.seconds(1);
        // A1 reached 3.0 in two seconds. With nobody present, the idle outpost keeps both the
        // progress and the Attacking faction.
        state(h, "IDLE", "Red", "None", "3.0");
        enter(h, "B1");
        h.seconds(1);
        // Blue alone undoes Red's progress: 3.0 - 1.5 = 1.5.
        state(h, "CHALLENGED", "Red", "None", "1.5");
        h.seconds(1);
        // Reaching zero clears Attacking, and in the following second Blue starts its own capture
        // at 1.5.
        state(h, "IDLE", "None", "None", "0.0");
        h.seconds(1);
        state(h, "CAPTURING", "Blue", "None", "1.5");
        enter(h, "A1");
        h.seconds(1);
        // Red and Blue together block, so the cap stays at 1.5.
        state(h, "BLOCKED", "Blue", "None", "1.5");
        h.run("outpost setcap desert 50", "quit B1");
        h.seconds(1);
        // Red alone now undoes Blue's progress: 50 - 1.5 = 48.5.
        state(h, "CHALLENGED", "Blue", "None", "48.5");
        enter(h, "B1");
        h.seconds(1);
        state(h, "BLOCKED", "Blue", "None", "48.5");
        h.run("quit A1");
        h.seconds(1);
        // Blue alone continues: 48.5 + 1.5 = 50.0.
        state(h, "CAPTURING", "Blue", "None", "50.0");
        h.run("quit B1");
        enter(h, "A1", "C1");
        h.seconds(1);
        // Two factions other than the attacker, one player each, undo 2.0 per second: 50 - 2.0 =
        // 48.0, then 46.0.
        state(h, "CHALLENGED", "Blue", "None", "48.0");
        h.seconds(1);
        state(h, "CHALLENGED", "Blue", "None", "46.0");
        h.run("quit A1", "quit C1");
        h.seconds(1);
        // Emptying the zone keeps 46.0 with Blue as Attacking.
        state(h, "IDLE", "Blue", "None", "46.0");
        enter(h, "A1", "C1");
        h.seconds(1);
        // Starting from IDLE, the same two factions block instead of undoing, leaving the cap at
        // 46.0.
        state(h, "BLOCKED", "Blue", "None", "46.0");
        h.run("quit A1", "quit C1");
        h.seconds(1);
        state(h, "IDLE", "Blue", "None", "46.0");
    }

    @Test
    void heldOutpostTransitions() throws Exception {
        Harness h = start();
        faction(h, "Red", "A1", "A2");
        faction(h, "Blue", "B1");
        faction(h, "Green", "C1");
        capture(h, "A1");
        enter(h, "A2");
        h.seconds(1);
        // A2 entered after the capture, so it was not teleported away. A full cap with only owners
        // present is FORTIFIED.
        state(h, "FORTIFIED", "None", "Red", "100.0");
        h.run("outpost setcap desert 90");
        h.seconds(1);
        // The second after setcap shows CONTROLLED at 90 with the owner present. Securing starts
        // the following second: 90 + 1.5 = 91.5.
        state(h, "CONTROLLED", "None", "Red", "90.0");
        h.seconds(1);
        state(h, "SECURING", "None", "Red", "91.5");
        enter(h, "B1");
        h.seconds(1);
        // Owner and Blue attacker together give CONTESTED; the cap is frozen and Attacking is not
        // yet set.
        state(h, "CONTESTED", "None", "Red", "91.5");
        h.run("quit A2");
        enter(h, "C1");
        h.seconds(1);
        // Without the owner, Blue and Green both attack. Blue becomes Attacking and the cap falls
        // by 1.5: 91.5 - 1.5 = 90.0.
        state(h, "ATTACKED", "Blue", "Red", "90.0");
        h.seconds(1);
        state(h, "ATTACKED", "Blue", "Red", "88.5");
        h.run("quit B1");
        h.seconds(1);
        // With Blue gone, Green takes over as Attacking and the cap keeps falling: 88.5 - 1.5 =
        // 87.0.
        state(h, "ATTACKED", "Green", "Red", "87.0");
        enter(h, "A2");
        h.seconds(1);
        state(h, "CONTESTED", "Green", "Red", "87.0");
        h.run("quit A2");
        h.seconds(1);
        state(h, "ATTACKED", "Green", "Red", "85.5");
        h.run("quit C1");
        h.seconds(1);
        // With the zone empty, the outpost is CONTROLLED at 85.5 and Green stays as Attacking.
        state(h, "CONTROLLED", "Green", "Red", "85.5");
        enter(h, "A2", "C1");
        h.seconds(1);
        state(h, "CONTESTED", "Green", "Red", "85.5");
        h.run("outpost setcap desert 100", "quit C1");
        h.seconds(1);
        // A full cap with C1 gone resets Attacking to None.
        state(h, "FORTIFIED", "None", "Red", "100.0");
    }
}
