// Stand-in for a Paper server's console: loads the plug-in jar and reads commands from standard input.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;

public final class Console {
    private Console() {}

    /** Arguments: the plug-in jar, then the names of the players who join. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java -jar paper-api-stub.jar <plugin.jar> <player> [player ...]");
            System.exit(2);
        }
        Server server = new Server(new File("."));
        server.out = System.out::println;
        server.createWorld(new WorldCreator("world"));
        server.createWorld(new WorldCreator("world_nether").environment(World.Environment.NETHER));
        server.createWorld(new WorldCreator("world_the_end").environment(World.Environment.THE_END));
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        for (int i = 1; i < args.length; i++) server.join(args[i]);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Typing stop only ends this loop; no plug-in is disabled and no world is saved, unlike
        // Paper's stop command.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (line.isBlank()) continue;
                // Unlike the game's tick step, which needs a frozen game, this always runs the
                // given number of ticks, one every 50 ms.
                if (words.length == 3 && words[0].equals("tick") && words[1].equals("step")) {
                    // The game's pace of 20 ticks a second, since the plug-in reads the wall clock.
                    long start = System.nanoTime();
                    for (int t = 1; t <= Integer.parseInt(words[2]); t++) {
                        server.tick();
                        long wait = start + t * 50_000_000L - System.nanoTime();
                        if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    }
                } else if (words.length == 2 && words[0].equals("kill")) {
                    Player p = server.getPlayerExact(words[1]);
                    if (p == null) server.print("[CONSOLE] " + words[1] + " is not online");
                    else p.setHealth(0);
                } else {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
            } catch (RuntimeException e) {
                server.print("[CONSOLE] " + line + ": " + e);
            }
        }
    }
}
