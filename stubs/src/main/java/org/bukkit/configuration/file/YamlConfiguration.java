// Stand-in for Bukkit's YamlConfiguration: a configuration read from YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public void load(Reader reader) {
        Object values = new Yaml().load(reader);
        if (values instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
                set(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    /** An empty configuration when the file is missing or cannot be read, as on a Bukkit server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                config.load(reader);
            } catch (IOException | RuntimeException e) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // A malformed stream throws SnakeYAML's exception here, where Bukkit logs it and returns
        // an empty configuration.
        config.load(reader);
        return config;
    }
}
