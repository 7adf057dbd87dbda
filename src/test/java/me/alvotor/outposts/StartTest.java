/*
 * Starts the AceOutposts plug-in through a harness over a fresh temporary folder and checks two
 * start-ups. In the first, it expects the Factions load message, seven YAML files, a help listing,
 * a reload that shows an edited messages.yml, and an IDLE status in data.yml after close. In the
 * second, built with "Vault", it expects a retry notice, no disabling text from seconds(3), the
 * disabling text from the following seconds(2), and a disabled plug-in whose command is refused.
 */
package me.alvotor.outposts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File dir;

    @Test
    void startsWithFactionsWritesItsFilesAndSavesOnStop() throws Exception {
        Harness h = new Harness(dir);
        String log = String.join("\n", h.out);
        // The whole log is the failure message, so a missing line shows what the plug-in printed
        // instead.
        assertTrue(log.contains("[AceOutposts] Factions Plugin found! Data loaded!"), log);
        for (String f : new String[] {"config.yml", "messages.yml", "scoreboards.yml", "outposts.yml", "rewards.yml", "guardians.yml", "data.yml"}) {
            assertTrue(h.file(f).exists(), f);
        }
        assertTrue(h.run("outpost help").contains("/outpost setcap <outpost> <percent>"));
        // Changing the reload text on disk before running reload checks that reload reads
        // messages.yml again instead of reusing the text read at start.
        h.edit("messages.yml", "Configuration reloaded.", "Reloaded it all.");
        assertTrue(h.run("outpost reload").contains("Reloaded it all."));
        h.close();
        // Read only after close, because the test expects data.yml to be written when the plug-in
        // stops.
        assertTrue(h.read("data.yml").contains("status: IDLE"));
    }

    @Test
    void withoutFactionsDisablesItselfFiveSecondsLater() throws Exception {
        Harness h = new Harness(dir, "Vault");
        assertTrue(String.join("\n", h.out).contains("A Factions Plugin was not found! Looking again in 5 seconds..."));
        assertFalse(h.seconds(3).contains("Disabling"));
        String later = h.seconds(2);
        assertTrue(later.contains("(After another attempt) Disabling the plugin..."), later);
        assertFalse(h.console.getServer().getPluginManager().getPlugin("AceOutposts").isEnabled());
        assertEquals("Cannot execute command 'outpost' in plugin AceOutposts - plugin is disabled.", h.run("outpost help"));
    }
}
