// Stand-in host part: the README's run command. Starts the host in ./run, then reads lines from standard
// input: "/command" runs as the first player's command; the other verbs stand in for a player's keyboard
// and mouse. Chat and action-bar text comes back as plain lines.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        PrintStream out = System.out;
        ChatLog.setPrinter(line -> out.println((line.actionBar() ? "[action bar] " : "[chat] ") + "<" + line.player() + "> " + line.text()));
        Host host = Host.start(gameDir.resolve("world"));
        Host.REPORT.forEach(out::println);
        ServerPlayer player = host.join("Dev", true);
        out.println("Dev joined. Type /commands, 'help' for the host's verbs, '/stop' or end of input to quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("/stop")) {
                break;
            }
            try {
                if (line.startsWith("/")) {
                    host.command(player, line);
                } else {
                    out.println("Unknown verb: " + line);
                }
            } catch (RuntimeException e) {
                out.println("Error: " + e);
            }
        }
        host.stop();
        out.println("Stopped.");
    }
}
