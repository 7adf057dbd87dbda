/*
 * Checks the /outpost commands and the outpost setup flow. Each test feeds console lines such as
 * join, chat, click, move and seconds to a Harness and asserts on the text it returns. Each test
 * creates its own Harness with start, and the AfterEach hook closes it, so a test that fails
 * midway still shuts the plugin down. Most tests call setUp to give desert a capture zone and an
 * area first. The rest use desert before any zone or spawn is set.
 */
package me.alvotor.outposts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Setting outposts up and the /outpost commands, run from console lines as players and the console type them. */
class CommandsTest {
    /**
     * Each test gets its own folder, so config edits and data.yml writes never carry over.
     */
    @TempDir
    File dir;

    /**
     * Kept in a field so the AfterEach hook can close it. It stays null when a test fails before
     * start.
     */
    Harness h;

    @AfterEach
    void stop() {
        if (h != null) {
            h.close();
        }
    }

    private void start(String... standIns) throws Exception {
        // Passes the optional names straight to Harness. Only the FeatherBoard test passes any:
        // Factions, Vault, mcMMO and FeatherBoard.
        h = new Harness(dir, standIns);
    }

    /** Steve (op, at 0 64 0) makes 0 60 0 .. 5 70 5 desert's capture zone and 0 60 0 .. 20 70 20 its area. */
    private String setUp() {
        // setarea follows a single new right click, so the area reuses position 1 (0 60 0) from
        // the zone selection. That gives an area of 0 60 0 .. 20 70 20 around a zone of 0 60 0 ..
        // 5 70 5.
        return h.run("join Steve", "op Steve", "chat Steve /outpost wand",
                "click Steve left 0 60 0", "click Steve right 5 70 5", "chat Steve /outpost set desert",
                "click Steve right 20 70 20", "chat Steve /outpost setarea desert");
    }

    @Test
    void guiListsEnabledOutpostsAndTeleportsOnClick() throws Exception {
        start();
        setUp();
        // Spawn 1 is set at 5 65 6, then Steve walks far off so the click teleport has a visible
        // effect. setcap 40 from the console gives the lore a non-zero percent.
        h.run("move Steve 5 65 6", "chat Steve /outpost setspawn desert 1", "move Steve 100 64 100", "outpost setcap desert 40");
        String gui = h.run("chat Steve /outpost");
        assertTrue(gui.contains("[Steve] opened Outposts:"), gui);
        assertTrue(gui.contains("[Steve]   slot 4: PAPER x1 \"Desert Outpost\" [Click to teleport, Status: IDLE, Attacking: None, "
                + "Controlling: None, Captured: 40.0%, Held for: 0s]"), gui);
        assertTrue(gui.contains("[Steve] [Outposts] Opening the outpost menu."), gui);
        // Slot 0 holds no outpost, so clicking it starts nothing.
        assertFalse(h.run("slot Steve 0").contains("Teleporting"));
        // The first click starts the teleport and closes the menu, so the second click finds no
        // open inventory.
        String click = h.run("slot Steve 4", "slot Steve 4");
        assertTrue(click.contains("[Steve] [Outposts] Teleporting, do not move..."), click);
        assertTrue(click.contains("Steve has no inventory open"), click);
        // The shipped teleport time is three seconds.
        assertTrue(h.seconds(3).contains("[Steve] [Outposts] Teleported to the outpost."));
        String info = h.run("info Steve");
        // Steve has no faction, so he lands at spawn 1.
        assertTrue(info.contains("Steve: world 5.0 65.0 6.0"), info);
        // The menu's PAPER item must not end up among Steve's items.
        assertFalse(info.contains("PAPER"), info);

        // A disabled outpost is left out of the menu entirely.
        h.run("outpost toggle desert");
        gui = h.run("chat Steve /outpost");
        assertTrue(gui.contains("[Steve] opened Outposts:") && !gui.contains("slot 4"), gui);
    }

    @Test
    void helpPrintsTheListAndReloadRereadsTheFiles() throws Exception {
        start();
        String help = h.run("outpost help");
        assertTrue(help.contains("---------- Outpost Commands ----------"), help);
        assertTrue(help.contains("/outpost tp <player> <outpost> - teleport a player to an outpost"), help);
        // The help output is exactly 20 lines including the header, so adding a command changes
        // this count.
        assertEquals(20, help.split("\n").length, help);

        h.run("join Steve", "chat Steve /f create Red");
        h.seconds(1);
        h.edit("messages.yml", "Capture set to", "Capture now at");
        h.edit("config.yml", "title: '&8Outposts'", "title: '&8Bases'");
        h.edit("scoreboards.yml", "%name% Outpost'", "%name% Base'");
        // data.yml is overwritten on disk with 3725 seconds and 4 guardian kills under faction key
        // '1'. The stats still show 0s until the reload reads the file.
        Files.write(h.file("data.yml").toPath(), "stats:\n  '1':\n    t: 3725\n    g: 4\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(h.run("outpost stats Red").contains("Time controlled: 0s"));
        assertTrue(h.run("outpost reload").contains("[Outposts] Configuration reloaded."));
        assertTrue(h.run("outpost setcap desert 10").contains("[Outposts] Capture now at 10%."));
        assertTrue(h.run("chat Steve /outpost").contains("[Steve] opened Bases:"));
        h.seconds(1);
        // The sidebar title picks up the edited scoreboards.yml within one second.
        assertTrue(h.run("info Steve").contains("sidebar: Desert Base"));
        String stats = h.run("outpost stats Red");
        // 3725 seconds = 3600 (1h) + 120 (2m) + 5s.
        assertTrue(stats.contains("Time controlled: 1h 2m 5s") && stats.contains("Guardians killed: 4"), stats);
    }

    @Test
    void wrongUsesAreAnswered() throws Exception {
        start();
        // Each line has too few or too many arguments. tp with three arguments is answered with
        // the one-argument usage.
        String usage = h.run("outpost setcap desert", "outpost reload now", "outpost tp a b c", "outpost setspawn desert");
        assertTrue(usage.contains("Usage: /outpost setcap <outpost> <percentage>"), usage);
        assertTrue(usage.contains("Usage: /outpost reload"), usage);
        assertTrue(usage.contains("Usage: /outpost tp <outpost>"), usage);
        assertTrue(usage.contains("Usage: /outpost setspawn <outpost> <1, 2>"), usage);
        // An unknown subcommand yields exactly this one line.
        assertEquals("[Outposts] Unknown Outpost Command!", h.run("outpost dance"));

        // These five need a player: menu, wand, set, stats and msgtoggle.
        String console = h.run("outpost", "outpost wand", "outpost set desert", "outpost stats", "outpost msgtoggle");
        assertEquals(5, Harness.count(console, "You must be a player to use this command!"), console);

        h.run("join Bob");
        // Bob is not op, so each of the eight admin commands is refused, while help stays open to
        // him.
        String refused = h.run("chat Bob /outpost reload", "chat Bob /outpost wand", "chat Bob /outpost set desert",
                "chat Bob /outpost setcap desert 5", "chat Bob /outpost toggle desert", "chat Bob /outpost setspawn desert 1",
                "chat Bob /outpost sg desert", "chat Bob /outpost tp Bob desert");
        assertEquals(8, Harness.count(refused, "[Bob] [Outposts] You do not have permission to do that."), refused);
        assertTrue(h.run("chat Bob /outpost help").contains("[Bob] /outpost help - show this list"));
    }

    @Test
    void wandSelectsTwoPositions() throws Exception {
        start();
        h.run("join Steve", "op Steve");
        assertTrue(h.run("chat Steve /outpost wand").contains("[Steve] [Outposts] You got the outpost wand."));
        String info = h.run("info Steve");
        assertTrue(info.contains("held: BLAZE_ROD x1 \"Outpost Wand\" [Left click: position 1, Right click: position 2]"), info);
        // A right click with no block position sets nothing, so only two Position lines appear.
        String sel = h.run("click Steve left 3 61 4", "click Steve right -5 70 20", "click Steve right");
        assertTrue(sel.contains("[Steve] [Outposts] Position 1 set to 3.0, 61.0, 4.0."), sel);
        assertTrue(sel.contains("[Steve] [Outposts] Position 2 set to -5.0, 70.0, 20.0."), sel);
        assertEquals(2, Harness.count(sel, "Position"), sel);

        // Bob holds a plain BLAZE_ROD, not the named wand, so his clicks select nothing.
        h.run("join Bob", "op Bob", "hold Bob BLAZE_ROD");
        assertFalse(h.run("click Bob left 1 1 1").contains("Position"));
    }

    @Test
    void setAndSetareaMakeTheZoneAndTheArea() throws Exception {
        start();
        String set = setUp();
        assertTrue(set.contains("[Steve] [Outposts] Capture zone set."), set);
        assertTrue(set.contains("[Steve] [Outposts] Outpost area set."), set);
        // Steve stands in the zone and creates Red, and Alex stands in the area outside the zone
        // with Blue. Bob stays outside the area.
        h.run("move Steve 2 65 2", "chat Steve /f create Red", "join Alex world 15 65 15", "chat Alex /f create Blue",
                "join Bob world 50 64 50");
        h.seconds(2);
        String in = h.run("info Alex");
        // Alex sees the sidebar with Red capturing; Bob, outside the area, gets none.
        assertTrue(in.contains("Status: CAPTURING") && in.contains("Attacking: Red"), in);
        assertFalse(h.run("info Bob").contains("sidebar"));

        String errors = h.run("join Nina nether 0 64 0", "op Nina", "chat Nina /outpost set desert", "chat Nina /outpost setarea desert",
                "chat Nina /outpost setspawn desert 1", "chat Nina /outpost setmob desert 1", "chat Nina /outpost setboss desert",
                "chat Steve /outpost set nowhere", "chat Steve /outpost setarea nowhere");
        // Nina is in the nether while desert is in world, so all five location commands get the
        // same refusal.
        assertEquals(5, Harness.count(errors, "[Nina] [Outposts] You are in nether, this outpost is in world."), errors);
        // An outpost name that is not configured is rejected by both set and setarea.
        assertEquals(2, Harness.count(errors, "[Steve] [Outposts] That outpost does not exist."), errors);
    }

    @Test
    void setmobAndSetbossPlaceTheSpawns() throws Exception {
        start();
        h.run("join Steve", "op Steve");
        // Each spawn command records Steve's current spot: guardian spawn 1 at 9 66 10, and the
        // boss and both player spawns at 11 67 12.
        String set = h.run("move Steve 9 66 10", "chat Steve /outpost setmob desert 1", "move Steve 11 67 12", "chat Steve /outpost setboss desert",
                "chat Steve /outpost setspawn desert 1", "chat Steve /outpost setspawn desert 2");
        assertTrue(set.contains("[Steve] [Outposts] Guardian spawn 1 set at desert."), set);
        assertTrue(set.contains("[Steve] [Outposts] Boss spawn set at desert."), set);
        assertTrue(set.contains("[Steve] [Outposts] Spawn for the regular factions set at desert."), set);
        assertTrue(set.contains("[Steve] [Outposts] Spawn for the controlling faction set at desert."), set);
        // sg and sb spawn the guardian and the boss at the saved spots, and entities lists them
        // with their health.
        String mobs = h.run("outpost sg desert", "outpost sb desert", "entities world");
        assertTrue(mobs.contains("\"Desert Guardian\" health 40.0/40.0 at world 9.0 66.0 10.0"), mobs);
        assertTrue(mobs.contains("\"Desert Boss\" WITHER health 200.0/200.0 at world 11.0 67.0 12.0"), mobs);

        // Player spawns accept only 1 or 2, and guardian spawns accept 1 to 3. A non-number is
        // reported apart from an out-of-range number such as 0 or 4.
        String bad = h.run("chat Steve /outpost setspawn desert 3", "chat Steve /outpost setmob desert x", "chat Steve /outpost setmob desert 4",
                "chat Steve /outpost setmob desert 0", "chat Steve /outpost setmob desert 3");
        assertTrue(bad.contains("[Steve] Usage: /outpost setspawn <outpost> <1, 2>"), bad);
        assertTrue(bad.contains("[Steve] [Outposts] x is not a number."), bad);
        assertEquals(2, Harness.count(bad, "[Steve] Invalid Spawn Number"), bad);
        assertTrue(bad.contains("[Steve] [Outposts] Guardian spawn 3 set at desert."), bad);
    }

    @Test
    void setcapByPlayerOrConsoleAndToggleStopsTheTasks() throws Exception {
        start();
        setUp();
        h.run("move Steve 2 65 2", "chat Steve /f create Red");
        // While the outpost is off, three seconds with Red in the zone change nothing.
        assertEquals("[Outposts] The outpost is now OFF.", h.run("outpost toggle desert"));
        h.seconds(3);
        String off = h.run("outpost toggle desert", "chat Steve /outpost");
        assertTrue(off.contains("[Outposts] The outpost is now ON."), off);
        // Back on, the outpost is IDLE at 0.0% and capturing resumes over the following seconds.
        assertTrue(off.contains("Status: IDLE, Attacking: None, Controlling: None, Captured: 0.0%"), off);
        h.seconds(2);
        assertTrue(h.run("chat Steve /outpost").contains("Status: CAPTURING, Attacking: Red"));

        // setcap works from a player as well as from the console. At 99, the next step completes
        // the capture.
        assertTrue(h.run("chat Steve /outpost setcap desert 99").contains("[Steve] [Outposts] Capture set to 99%."));
        assertTrue(h.seconds(2).contains("[broadcast] Desert Outpost has been captured by Red!"));
        assertTrue(h.run("outpost setcap desert abc").contains("[Outposts] abc is not a number."));
        assertTrue(h.run("outpost setcap desert 0").contains("[Outposts] Capture set to 0%."));
        // setcap 0 under Red's control makes the outpost lost within two seconds.
        assertTrue(h.seconds(2).contains("Desert Outpost was lost by Red"));
    }

    @Test
    void tpWaitsTheTeleportTimeAndAMoveCancelsIt() throws Exception {
        start();
        h.run("join Bob world 100 64 100");
        // Bob uses the player form, which takes only the outpost name.
        assertTrue(h.run("chat Bob /outpost tp desert").contains("[Bob] [Outposts] Teleporting, do not move..."));
        assertFalse(h.seconds(2).contains("Teleported"));
        h.run("move Bob 101 64 100");
        assertTrue(h.seconds(1).contains("[Bob] [Outposts] Teleported to the outpost."));
        // No spawn is set for desert in this test, so Bob lands at 0 0 0.
        assertTrue(h.run("info Bob").contains("Bob: world 0.0 0.0 0.0"));

        // A move right after the command cancels the teleport, and Bob stays where he was.
        String moved = h.run("chat Bob /outpost tp desert", "move Bob 100 64 100");
        assertTrue(moved.contains("[Bob] [Outposts] Teleport cancelled, you moved."), moved);
        assertFalse(h.seconds(4).contains("Teleported"));
        assertTrue(h.run("info Bob").contains("Bob: world 100.0 64.0 100.0"));

        // teleporttime 0 teleports at once, without the waiting message.
        h.edit("config.yml", "teleporttime: 3", "teleporttime: 0");
        h.run("outpost reload");
        String now = h.run("chat Bob /outpost tp desert", "info Bob");
        assertTrue(now.contains("[Bob] [Outposts] Teleported to the outpost.") && !now.contains("do not move"), now);
        assertTrue(now.contains("Bob: world 0.0 0.0 0.0"), now);

        h.run("move Bob 100 64 100");
        // The console form tp <player> <outpost> checks that the player is online and the outpost
        // exists, each with its own message.
        String console = h.run("outpost tp Bob desert", "info Bob", "outpost tp Nobody desert", "outpost tp Bob nowhere", "chat Bob /outpost tp nowhere");
        assertTrue(console.contains("[Outposts] Sending the player to the outpost."), console);
        assertTrue(console.contains("Bob: world 0.0 0.0 0.0"), console);
        assertTrue(console.contains("[Outposts] That player is not online."), console);
        // The leading newline picks out the console's unprefixed line, apart from Bob's prefixed
        // one.
        assertTrue(console.contains("\n[Outposts] That outpost does not exist."), console);
        assertTrue(console.contains("[Bob] [Outposts] That outpost does not exist."), console);
    }

    @Test
    void theControllingFactionLandsAtSpawnTwoOthersAtSpawnOne() throws Exception {
        start();
        setUp();
        // Spawn 1 is set at 5 65 6 and spawn 2 at 7 65 8. Steve then stands in the zone and
        // creates Red.
        h.run("move Steve 5 65 6", "chat Steve /outpost setspawn desert 1", "move Steve 7 65 8", "chat Steve /outpost setspawn desert 2",
                "move Steve 2 65 2", "chat Steve /f create Red");
        h.seconds(2);
        h.run("outpost setcap desert 99");
        assertTrue(h.seconds(2).contains("captured by Red"));
        h.edit("config.yml", "teleporttime: 3", "teleporttime: 0");
        h.run("outpost reload", "move Steve 50 64 50", "join Bob world 60 64 60");
        String out = h.run("chat Steve /outpost tp desert", "chat Bob /outpost tp desert", "info Steve", "info Bob");
        // Steve's Red controls desert, so he goes to spawn 2; Bob has no faction and goes to spawn
        // 1.
        assertTrue(out.contains("Steve: world 7.0 65.0 8.0"), out);
        assertTrue(out.contains("Bob: world 5.0 65.0 6.0"), out);
    }

    @Test
    void statsShowTheFactionsRecordAndMsgtoggleSilencesStatusMessages() throws Exception {
        start();
        setUp();
        h.run("join Bob");
        h.seconds(10);
        assertEquals("[Bob] [Outposts] Outpost status messages OFF.", h.run("chat Bob /outpost msgtoggle"));
        String quiet = h.seconds(10);
        assertTrue(quiet.contains("[Steve] IDLE Nobody is capturing (0.0%)") && !quiet.contains("[Bob] IDLE"), quiet);
        // msg is accepted as a short form of msgtoggle and turns the messages back on.
        assertEquals("[Bob] [Outposts] Outpost status messages ON.", h.run("chat Bob /outpost msg"));
        assertTrue(h.seconds(10).contains("[Bob] IDLE Nobody is capturing (0.0%)"));

        // Stats without an argument need the sender's own faction.
        assertEquals("[Bob] [Outposts] You must be in a faction to do that.", h.run("chat Bob /outpost stats"));
        h.run("move Steve 2 65 2", "chat Steve /f create Red");
        h.seconds(2);
        // Red captures from 99 and holds for five seconds. setcap 0 then makes it lost, so the
        // hold is added to the stats.
        h.run("outpost setcap desert 99");
        h.seconds(5);
        h.run("outpost setcap desert 0");
        assertTrue(h.seconds(2).contains("was lost by Red"));
        String own = h.run("chat Steve /outpost stats");
        assertTrue(own.contains("[Steve] [Outposts] Outpost stats of Red"), own);
        // Any positive number of seconds is accepted, because the exact hold depends on when the
        // capture completed.
        assertTrue(own.matches("(?s).*\\[Steve\\] Time controlled: [1-9]\\d*s.*"), own);
        assertTrue(own.contains("[Steve] Guardians killed: 0"), own);
        String other = h.run("chat Bob /outpost stats Red");
        // Another player asking by name gets the same lines under his own prefix.
        assertEquals(own.replace("[Steve]", "[Bob]"), other);
        assertEquals("[Bob] [Outposts] That faction does not exist.", h.run("chat Bob /outpost stats Nobody"));
    }

    @Test
    void joiningQuittingAndTeleportingOutUpdateTheOutpostsPlayers() throws Exception {
        start("Factions", "Vault", "mcMMO", "FeatherBoard");
        setUp();
        // Alex joins inside the area, so his board is turned off; Bob joins outside and gets no
        // board message.
        assertTrue(h.run("join Alex world 10 65 10").contains("[Alex] FeatherBoard board off"));
        assertFalse(h.run("join Bob world 50 64 50").contains("board"));
        // Quitting turns the board back on.
        assertTrue(h.run("quit Alex").contains("[Alex] FeatherBoard board on"));
        h.run("join Alex world 10 65 10");
        // A pearl teleport out of the area also turns the board back on.
        assertTrue(h.run("pearl Alex 50 64 50").contains("[Alex] FeatherBoard board on"));
    }
}
