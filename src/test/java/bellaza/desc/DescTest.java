package bellaza.desc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server as a server does: enabled from its plugin.yml on a
 * fresh plugins/ folder, with players who join, type /char ... and right-click each other.
 */
class DescTest {

    @TempDir
    File plugins;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins, true);
        server.enable(getClass().getClassLoader());
    }

    FileConfiguration data(String file) {
        return YamlConfiguration.loadConfiguration(new File(plugins, "Desc/" + file));
    }

    @Test
    void setStoresTheValueInUserdata() {
        Player alice = server.join("Alice");
        server.dispatch(alice, "/char name set Alicia");
        assertEquals("Alicia", data("userdata.yml").getString(alice.getUniqueId() + ".name"));
    }
}
