package me.alvotor.outposts;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Console;

/** The stand-in server with the real plug-in, driven by console lines; time passes only when a test ticks it. */
class Harness implements AutoCloseable {
    final File dir;
    final List<String> out = new ArrayList<>();
    final Console console;
    private int read;

    Harness(File dir, String... standIns) throws Exception {
        this.dir = dir;
        // Two worlds, world and nether; without named plug-ins, Factions, Vault and mcMMO are
        // loaded; every printed line goes to out.
        console = Console.start(dir, Arrays.asList("world", "nether"), Arrays.asList(standIns.length == 0 ? new String[] {"Factions", "Vault", "mcMMO"} : standIns), getClass().getClassLoader(), out::add);
        // Start-up tasks run within the first second, before any test line.
        seconds(1);
    }

    /** Runs console lines and answers what they printed. */
    String run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
        return take();
    }

    /** Lets seconds pass and answers what was printed meanwhile. */
    String seconds(int seconds) {
        // 20 ticks make a second, so seconds(3) runs 60 ticks.
        for (int i = 0; i < seconds * 20; i++) {
            console.getServer().getScheduler().tick();
        }
        return take();
    }

    String take() {
        // read marks how much output was already handed out, so each call answers only the lines
        // since the last call, or "" if none.
        String s = String.join("\n", out.subList(read, out.size()));
        read = out.size();
        return s;
    }

    File file(String name) {
        return new File(dir, "plugins/AceOutposts/" + name);
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** How often the part stands in the text. */
    static int count(String s, String part) {
        // The -1 limit keeps trailing empty pieces, so a part at the very end still counts: "a,b,"
        // split on "," gives 3 pieces, count 2.
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Replaces a line of one of the plug-in's files on disk, as an admin edits it. */
    void edit(String name, String from, String to) throws Exception {
        String s = read(name);
        // Throws so a test never goes on with an unchanged file when the default text differs.
        if (!s.contains(from)) {
            throw new IllegalArgumentException(from + " not in " + name);
        }
        // Every occurrence of the text is replaced, not only the first.
        Files.write(file(name).toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() {
        console.run("stop");
    }
}
