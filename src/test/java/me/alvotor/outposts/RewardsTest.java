/*
 * Checks the rewards and protections an outpost gives its controlling faction, driving a server
 * through Harness with console lines and reading the printed output, balances and player info.
 * Every test calls start, where Op sets desert's capture zone and a wider area from outside both.
 * Most tests then call capture, so Red, with Steve as leader, controls desert. Tests edit
 * rewards.yml, outposts.yml or config.yml on disk and run "outpost reload" to apply the change.
 * Timed rewards are checked by letting time pass with seconds. The field h is shared by the
 * helpers and closed after each test.
 */
package me.alvotor.outposts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RewardsTest {
    @TempDir
    File dir;

    /**
     * Set by start and used by every helper; stop closes the Harness that start made last.
     */
    private Harness h;

    @AfterEach
    void stop() {
        // h is null when a test failed before start made a Harness.
        if (h != null) {
            h.close();
        }
    }

    /** Starts the server; Op (outside) sets desert's capture zone 0 60 0..20 70 20 and area -50 0 -50..50 100 50. */
    private void start(File folder, String... standIns) throws Exception {
        // standIns picks which plug-ins run; an empty list means the three defaults.
        h = new Harness(folder, standIns);
        // Op stays at 200 64 200, outside the area, so Op's own actions meet no limits until Op is
        // moved in.
        h.run("join Op world 200 64 200", "op Op", "chat Op /outpost wand",
                "click Op left 0 60 0", "click Op right 20 70 20", "chat Op /outpost set desert",
                "click Op left -50 0 -50", "click Op right 50 100 50", "chat Op /outpost setarea desert");
    }

    /** Steve founds Red in the zone and Red captures desert (Steve is then sent to 0 0 0, in the area). */
    private void capture() {
        // 5 64 5 is inside the capture zone, so Steve counts toward capture once the next two
        // seconds refresh the player list.
        h.run("join Steve world 5 64 5", "chat Steve /f create Red");
        h.seconds(2);
        // Progress is set to 99, so the capture completes within the next two seconds.
        h.run("outpost setcap desert 99");
        String out = h.seconds(2);
        assertTrue(out.contains("[broadcast] Desert Outpost has been captured by Red!"), out);
    }

    /** Steve leaves the area (the outpost's player list is refreshed a second later). */
    private void steveOut() {
        // 210 64 210 is outside the area's -50..50 bounds, where its limits and protection do not
        // apply.
        h.run("move Steve 210 64 210");
        h.seconds(1);
    }

    private double balance(String player) {
        // Reads the amount from the /balance reply: "[Steve] Balance: $1000.0" gives 1000.0.
        Matcher m = Pattern.compile("\\[" + player + "\\] Balance: \\$([0-9.]+)").matcher(h.run("chat " + player + " /balance"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    private String kill(String player) {
        // The zombie spawns at 220 64 220, outside the area, because mob spawning inside it is
        // stopped; 100 damage kills it, and the death line is returned.
        Matcher m = Pattern.compile("Spawned ZOMBIE #(\\d+)").matcher(h.run("spawn zombie world 220 64 220"));
        assertTrue(m.find());
        return h.run("hit " + player + " " + m.group(1) + " 100");
    }

    @Test
    void potionRewardGoesToOnlineMembersEveryEightSecondsAtItsLevel() throws Exception {
        start(dir);
        h.edit("rewards.yml", "potionlvl: 1", "potionlvl: 2");
        // Alex is online but in no faction, so he gets no effect.
        h.run("outpost reload", "join Alex world 200 64 200");
        capture();
        h.seconds(8);
        String steve = h.run("info Steve");
        assertTrue(steve.contains("effect: SPEED 2"), steve);
        assertFalse(h.run("info Alex").contains("effect:"));
        h.seconds(16); // an effect lasts 10 s: it was given again
        assertTrue(h.run("info Steve").contains("effect: SPEED 2"));
        // With potion none, the next 16 seconds outlast the last 10-second effect, and it is not
        // given again.
        h.edit("rewards.yml", "potion: speed", "potion: none");
        h.run("outpost reload");
        h.seconds(16);
        steve = h.run("info Steve");
        assertFalse(steve.contains("effect:"), steve);
    }

    @Test
    void timedCommandsPayLeaderAndMembersOnMinuteFive() throws Exception {
        start(dir);
        capture();
        double before = balance("Steve");
        String early = h.seconds(200); // minutes 2 to 4
        assertFalse(early.contains("Gave $"), early);
        // Key 5 fires in this minute. Steve is both leader and only member, so both the 100 and
        // the 50 go to him.
        String minute5 = h.seconds(60);
        assertTrue(minute5.contains("Gave $100 to Steve.") && minute5.contains("Gave $50 to Steve."), minute5);
        // The balance must rise by exactly 150.
        assertEquals(before + 150, balance("Steve"));
    }

    /** Key 1 runs on the minutes 1..12 (minute / k == 1 for k in 1..12), for leader and each member, with a controller. */
    @Test
    void rewardMinuteRuleAndPlaceholders() throws Exception {
        start(dir);
        // Key 5's commands move to key 1. The %faction% one becomes "eco give Red 1"; it fails
        // because no player is named Red, and its error marks each run.
        h.edit("rewards.yml", "5: 'eco give %player% 100'", "1: 'eco give %faction% 1'");
        h.edit("rewards.yml", "5: 'eco give %player% 50'", "1: 'eco give %player% 2'");
        h.run("outpost reload");
        capture();
        h.run("join Alex world 200 64 200", "chat Alex /f join Red");
        // Each pass is one minute. A run must show both payments, to leader Steve and member Alex,
        // and runs must happen through minute 12 only.
        for (int minute = 2; minute <= 60; minute++) {
            String out = h.seconds(60);
            boolean fired = out.contains("Player Red is not online.");
            assertEquals(fired, out.contains("Gave $2 to Steve.") && out.contains("Gave $2 to Alex."), out);
            assertEquals(minute <= 12, fired, "minute " + minute);
        }
        // after minute 60 the count starts again at 1
        assertTrue(h.seconds(60).contains("Player Red is not online."));
        // The second minute after the wrap, still within 1..12, pays again.
        assertTrue(h.seconds(60).contains("Gave $2 to Alex."));
        h.run("outpost setcap desert 0");
        assertTrue(h.seconds(2).contains("was lost by Red"));
        String lost = h.seconds(58); // minute 3 again, but nobody controls desert
        // Once control is lost, neither command runs.
        assertFalse(lost.contains("Gave $2") || lost.contains("Player Red"), lost);
    }

    @Test
    void membersKeepFoodAndGetDamageXpLootAndMcmmoBoosts() throws Exception {
        start(dir);
        h.run("join Alex world 200 64 200");
        capture();
        steveOut();
        String food = h.run("hunger Steve", "hunger Alex", "info Steve", "info Alex");
        // The member keeps full food at 20, while outsider Alex drops to 19 from the same hunger.
        assertTrue(food.contains("food 20") && food.contains("food 19"), food);
        // Steve's 3 becomes 6 damage to Alex (20 to 14); Alex's 3 to Steve stays 3.
        assertTrue(h.run("hit Steve Alex 3").contains("Alex health 14.0/20.0"));
        assertTrue(h.run("hit Alex Steve 3").contains("Steve health 17.0/20.0"));
        String steve = kill("Steve");
        // A member's kill doubles loot and XP: 2 flesh and 10 XP, against Alex's 1 and 5.
        assertTrue(steve.contains("died: drops [ROTTEN_FLESH x2], XP 10"), steve);
        String alex = kill("Alex");
        assertTrue(alex.contains("died: drops [ROTTEN_FLESH x1], XP 5"), alex);
        h.run("break Steve 211 64 211", "break Alex 212 64 212");
        // One broken block gives Steve twice Alex's mcMMO XP, 20 against 10.
        assertTrue(h.run("chat Steve /mcstats").contains("[Steve] mcMMO XP: 20"));
        assertTrue(h.run("chat Alex /mcstats").contains("[Alex] mcMMO XP: 10"));
    }

    @Test
    void flyTogglesAndFixRepairsForMembers() throws Exception {
        start(dir);
        capture();
        // Steve leaves the area first, because flying inside it is refused (see
        // protectionInTheArea).
        steveOut();
        assertTrue(h.run("chat Steve /outpost fly").contains("[Steve] [Outposts] Outpost fly enabled."));
        assertTrue(h.run("info Steve").contains("flight allowed"));
        assertTrue(h.run("chat Steve /outpost fly").contains("[Steve] [Outposts] Outpost fly disabled."));
        assertTrue(h.run("info Steve").contains("flight off"));
        // Hitting Op once wears the sword down to damage 1, which fix then repairs.
        h.run("hold Steve diamond_sword", "hit Steve Op 1");
        assertTrue(h.run("info Steve").contains("held: DIAMOND_SWORD x1 damage 1"));
        assertTrue(h.run("chat Steve /outpost fix").contains("[Steve] [Outposts] Your item has been repaired."));
        String info = h.run("info Steve");
        assertTrue(info.contains("held: DIAMOND_SWORD x1") && !info.contains("damage"), info);
    }

    @Test
    void flyAndFixRefusals() throws Exception {
        start(dir);
        capture();
        h.run("join Alex world 200 64 200", "join Bob world 200 64 200", "chat Bob /f create Blue");
        String alex = h.run("chat Alex /outpost fly", "chat Alex /outpost fix");
        // Alex is in no faction and gets the refusal for both commands; the -1 split counts
        // occurrences as Harness.count does.
        assertEquals(2, alex.split("You must be in a faction to do that.", -1).length - 1, alex);
        String bob = h.run("chat Bob /outpost fly", "chat Bob /outpost fix");
        // Bob's faction Blue controls no outpost.
        assertEquals(2, bob.split("Your faction must control an outpost.", -1).length - 1, bob);
        // Steve holds nothing yet, so fix refuses.
        assertTrue(h.run("chat Steve /outpost fix").contains("[Steve] [Outposts] You must hold an item."));
        h.edit("rewards.yml", "ofly: true", "ofly: false");
        h.edit("rewards.yml", "ofix: true", "ofix: false");
        // With both rewards off, Steve is refused even while holding a sword, and flight stays
        // off.
        h.run("outpost reload", "hold Steve diamond_sword");
        String steve = h.run("chat Steve /outpost fly", "chat Steve /outpost fix", "info Steve");
        assertEquals(2, steve.split("Your outpost does not give that reward.", -1).length - 1, steve);
        assertTrue(steve.contains("flight off"), steve);
    }

    @Test
    void signShopBuysAndSellsForTheController() throws Exception {
        start(dir);
        capture();
        String own = h.run("sign Steve 300 64 300 [desert Outpost]|Sell|dirt:1|100000");
        // Steve is not op, so the sign is refused and its text is not written.
        assertTrue(own.contains("[Steve] [Outposts] You do not have permission to do that.") && own.contains("Steve could not write the sign"), own);
        // Op may create signs. The header is rewritten to the outpost's display name, and amount
        // and price are formatted.
        String made = h.run("sign Op 300 64 300 [desert Outpost]|Buy|emerald:5|10", "sign Op 301 64 300 [desert Outpost]|Sell|emerald:5|5");
        assertTrue(made.contains("Op wrote the sign: Desert Outpost | [Buy] | emerald x5 | $10"), made);
        assertTrue(made.contains("Op wrote the sign: Desert Outpost | [Sell] | emerald x5 | $5"), made);
        assertTrue(made.contains("[Op] [Outposts] Outpost sign created."), made);
        double money = balance("Steve");
        // A right click buys: $10 leaves and five emerald arrive.
        assertTrue(h.run("click Steve right 300 64 300").contains("[Steve] [Outposts] Bought 5 EMERALD for $10."));
        assertEquals(money - 10, balance("Steve"));
        assertTrue(h.run("info Steve").contains("EMERALD x5"));
        // A left click sells the five back for $5, so Steve ends $5 down and holds no emerald.
        assertTrue(h.run("click Steve left 301 64 300").contains("[Steve] [Outposts] Sold 5 EMERALD for $5."));
        assertEquals(money - 5, balance("Steve"));
        assertFalse(h.run("info Steve").contains("EMERALD"));
        h.run("sign Op 302 64 300 [desert Outpost]|Buy|diamond_sword:64|10");
        String full = h.run("click Steve right 302 64 300"); // 36 fit in the inventory, the rest drops at his feet
        // The 64 swords take one slot each: 36 fill the inventory and 64 - 36 = 28 drop.
        assertTrue(full.contains("Dropped DIAMOND_SWORD x28 at world") && full.contains("Bought 64 DIAMOND_SWORD for $10."), full);
    }

    @Test
    void signChecksAndRefusals() throws Exception {
        start(dir);
        // Each row holds the sign lines after the header, joined by |, and the reason printed.
        // Amounts 0 and 65 fail the range check, and "stone" with no ":amount" counts as not a
        // number.
        String[][] bad = {
            {"Trade|stone:16|10", "Invalid Buy or Sell Mark"}, {"Buy|stonez:16|10", "Invalid Material Name"},
            {"Buy|stone:ten|10", "Amount Is Not A Number"}, {"Sell|stone|10", "Amount Is Not A Number"},
            {"Buy|stone:0|10", "Amount Is Too Low or Too High"}, {"Buy|stone:65|10", "Amount Is Too Low or Too High"},
            {"Buy|stone:16|ten", "Price Is Not A Valid Number"}, {"Sell|stone:16|", "Price Is Not A Valid Number"}};
        for (String[] b : bad) {
            String out = h.run("sign Op 300 64 300 [desert Outpost]|" + b[0]);
            // Op is told the reason and the sign is not written.
            assertTrue(out.contains("[Op] [Outposts] Invalid outpost sign: " + b[1] + ".") && out.contains("Op could not write the sign"), out);
        }
        String other = h.run("sign Op 302 64 300 [Shop]|Buy|stone:16|10");
        // A sign with another header is written unchanged, and Op gets no message.
        assertTrue(other.contains("Op wrote the sign: [Shop] | Buy | stone:16 | 10") && !other.contains("[Op]"), other);
        // Header and Buy/Sell mark match regardless of case, and amounts 64 and 1 are accepted.
        String ok = h.run("sign Op 300 64 300 [DESERT OUTPOST]|buy|stone:64|100000", "sign Op 301 64 300 [desert Outpost]|sell|stone:1|5");
        assertEquals(2, ok.split("Outpost sign created.", -1).length - 1, ok);
        h.run("join Alex world 200 64 200", "join Bob world 200 64 200", "chat Bob /f create Blue");
        // Before capture nobody controls desert, so Bob is turned away.
        assertTrue(h.run("click Bob right 301 64 300").contains("[Bob] [Outposts] Only the faction controlling desert can use this sign."));
        capture();
        // After capture only Red may use the sign: Alex (no faction) and Bob (Blue) are refused.
        assertTrue(h.run("click Alex right 301 64 300").contains("[Alex] [Outposts] Only the faction controlling desert can use this sign."));
        assertTrue(h.run("click Bob right 300 64 300").contains("[Bob] [Outposts] Only the faction controlling desert can use this sign."));
        double money = balance("Steve");
        // 100000 is more than Steve has, and he holds no stone to sell; both refusals leave his
        // balance and inventory unchanged.
        assertTrue(h.run("click Steve right 300 64 300").contains("[Steve] [Outposts] You do not have enough money."));
        assertTrue(h.run("click Steve right 301 64 300").contains("[Steve] [Outposts] You do not have enough of that item."));
        assertEquals(money, balance("Steve"));
        // No "slot " line in info means the inventory is empty.
        assertFalse(h.run("info Steve").contains("slot "));
    }

    @Test
    void limitsCancelUseInTheArea() throws Exception {
        start(dir);
        // -40 64 -40 is inside the area but outside the capture zone.
        h.run("join Alex world -40 64 -40");
        String[][] uses = {{"potion", "No Potions"}, {"golden_apple", "No Gapples"}, {"bow", "No Bows"}};
        for (String[] u : uses) {
            // Each item's right click is cancelled, naming its limit.
            assertTrue(h.run("hold Alex " + u[0], "click Alex right").contains("[Alex] [Outposts] Not allowed here: " + u[1] + "."), u[0]);
        }
        // An iron axe is refused for hitting (No Axes) and for a right click (No MCMMO); Op takes
        // no damage and no skill fires.
        String axe = h.run("hold Alex iron_axe", "hit Alex Op 2", "click Alex right");
        assertTrue(axe.contains("Not allowed here: No Axes.") && axe.contains("Not allowed here: No MCMMO."), axe);
        assertFalse(axe.contains("Op health") || axe.contains("ACTIVATED"), axe);
        String sword = h.run("hold Alex diamond_sword", "hit Alex Op 2");
        assertTrue(sword.contains("Not allowed here: No Swords.") && !sword.contains("Op health"), sword);
    }

    @Test
    void limitsOnlyInTheAreaWorldAndWhereFalse() throws Exception {
        start(dir);
        // Alex is outside the area. Cara is at area coordinates but in the nether, another world.
        h.run("join Alex world 60 64 60", "join Cara nether -40 64 -40");
        for (String p : new String[] {"Alex", "Cara"}) {
            String out = h.run("hold " + p + " bow", "click " + p + " right", "hold " + p + " iron_axe", "hit " + p + " Op 2", "click " + p + " right");
            assertFalse(out.contains("Not allowed"), out);
            // With no limits, the axe hit lands and the right click fires mcMMO's Skull Splitter.
            assertTrue(out.contains("Op health") && out.contains("**SKULL SPLITTER ACTIVATED**"), out);
        }
        // bows: true lifts only the bow limit; potions stay refused in the area.
        h.edit("outposts.yml", "bows: false", "bows: true");
        h.run("outpost reload", "move Alex -40 64 -40");
        assertFalse(h.run("hold Alex bow", "click Alex right").contains("Not allowed"));
        assertTrue(h.run("hold Alex potion", "click Alex right").contains("No Potions"));
    }

    @Test
    void protectionInTheArea() throws Exception {
        start(dir);
        capture();
        steveOut();
        // Steve turns fly on outside the area; Alex is inside and Bob outside.
        h.run("chat Steve /outpost fly", "join Alex world -40 64 -40", "join Bob world 200 64 200");
        String cmds = h.run("chat Alex /help", "chat Alex /f disband", "chat Alex /balance");
        assertTrue(cmds.contains("[Alex] [Outposts] You cannot use /help in an outpost."), cmds);
        assertTrue(cmds.contains("[Alex] [Outposts] You cannot use /f disband in an outpost."), cmds);
        // /balance is not blocked and runs normally.
        assertTrue(cmds.contains("[Alex] Balance: $") && !cmds.contains("Unknown command"), cmds);
        String blocks = h.run("break Alex -40 64 -41", "place Alex -40 65 -41 stone");
        assertTrue(blocks.contains("Alex could not break at -40 64 -41") && blocks.contains("Alex could not place at -40 65 -41"), blocks);
        assertTrue(h.run("spawn zombie world -30 64 -30").contains("The ZOMBIE did not spawn"));
        String pearl = h.run("pearl Bob -30 64 -30", "info Bob");
        // Bob's pearl into the area is refused, and he stays where he was.
        assertTrue(pearl.contains("[Bob] [Outposts] You cannot ender pearl into an outpost.") && pearl.contains("Bob: world 200.0 64.0 200.0"), pearl);
        String fly = h.run("move Steve -30 64 -30", "info Steve");
        // Flying into the area turns flight off with a message.
        assertTrue(fly.contains("[Steve] [Outposts] You cannot fly in an outpost.") && fly.contains("flight off"), fly);
        // No health line means the fall did no damage inside the area; outside, Bob loses 5.
        assertFalse(h.run("fall Alex 5").contains("Alex health"));
        assertTrue(h.run("fall Bob 5").contains("Bob health 15.0/20.0"));
    }

    @Test
    void protectionSparesAdminsOutsidersAndFollowsItsSwitches() throws Exception {
        start(dir);
        // Op moves into the area, and the second lets the area's player list pick him up.
        h.run("join Alex world -40 64 -40", "join Bob world 200 64 200", "move Op -45 64 -45");
        h.seconds(1);
        String free = h.run("chat Op /help", "break Op -45 64 -46", "chat Bob /help", "break Bob 200 64 201", "spawn zombie world 200 64 220", "fall Bob 1");
        // Two "Unknown command" replies, to Op and Bob's /help, show neither was blocked: Op is an
        // op inside, Bob is outside.
        assertEquals(2, free.split("Unknown command", -1).length - 1, free);
        assertTrue(free.contains("Op broke") && free.contains("Bob broke") && free.contains("Spawned ZOMBIE") && free.contains("Bob health 19.0"), free);
        for (String s : new String[] {"breakblocks", "placeblocks", "mobspawning", "enderpearls", "falldamage"}) {
            // Setting these switches true, and blockcommands false, turns off every protection
            // checked above.
            h.edit("config.yml", s + ": false", s + ": true");
        }
        h.edit("config.yml", "blockcommands: true", "blockcommands: false");
        h.run("outpost reload");
        String on = h.run("chat Alex /help", "break Alex -40 64 -41", "place Alex -40 65 -41 stone", "spawn zombie world -30 64 -30",
                "pearl Bob -30 64 -30", "info Bob", "fall Alex 5");
        assertTrue(on.contains("Unknown command") && !on.contains("[Outposts]"), on);
        assertTrue(on.contains("Alex broke") && on.contains("Alex placed STONE") && on.contains("Spawned ZOMBIE"), on);
        // The pearl lands at -30 64 -30, and a 5-block fall costs Alex 5.
        assertTrue(on.contains("Bob: world -30.0 64.0 -30.0") && on.contains("Alex health 15.0"), on);
    }

    @Test
    void scoreboardHooksSwitchBoardsOnEnterAndExit() throws Exception {
        start(dir, "Factions", "Vault", "mcMMO", "FeatherBoard", "AnimatedScoreboard");
        h.run("join Alex world 200 64 200", "move Alex -40 64 -40");
        String in = h.seconds(1);
        // With both board plug-ins present, only FeatherBoard is switched when Alex enters.
        assertTrue(in.contains("[Alex] FeatherBoard board off") && !in.contains("AnimatedScoreboard"), in);
        h.run("move Alex 200 64 200");
        assertTrue(h.seconds(1).contains("[Alex] FeatherBoard board on"));
        // With featherboard false, the AnimatedScoreboard hook is used instead.
        h.edit("config.yml", "featherboard: true", "featherboard: false");
        h.run("outpost reload", "move Alex -40 64 -40");
        in = h.seconds(1);
        assertTrue(in.contains("[Alex] AnimatedScoreboard board off") && !in.contains("FeatherBoard"), in);
        h.run("move Alex 200 64 200");
        assertTrue(h.seconds(1).contains("[Alex] AnimatedScoreboard board on"));
        // Closed here because start replaces h, and stop closes only the last one.
        h.close();
        // AnimatedScoreboard alone: its check sits inside FeatherBoard's
        start(new File(dir, "b"), "Factions", "Vault", "mcMMO", "AnimatedScoreboard");
        h.run("join Alex world 200 64 200", "move Alex -40 64 -40");
        // The separate folder starts with fresh files, and no board line is printed when Alex
        // enters.
        assertFalse(h.seconds(1).contains("board"));
    }
}
