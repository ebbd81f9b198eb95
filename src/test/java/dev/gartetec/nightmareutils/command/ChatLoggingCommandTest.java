/*
 * Checks the chatlogging subcommand: each operator call flips the setting and reports the new
 * value, starting from false. A non-operator gets the standard unknown command reply with the
 * marker under the typed text.
 */
package dev.gartetec.nightmareutils.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

class ChatLoggingCommandTest {
    @Test
    void chatLoggingTogglesAndAnswersTheOperatorOnly() throws Exception {
        Host host = TestWorlds.start();
        // The boolean to join gives Dev operator rights and leaves Guest without them.
        ServerPlayer dev = host.join("Dev", true);
        ServerPlayer guest = host.join("Guest", false);
        // Clearing after both joins keeps any join lines out of the compared list.
        ChatLog.clear();
        host.command(dev, "/nightmareutils chatlogging");
        host.command(dev, "/nightmareutils chatlogging");
        host.command(guest, "/nightmareutils chatlogging");
        assertEquals(List.of(
                new ChatLog.Line("Dev", "NightmareUtils chat logging: true", false),
                new ChatLog.Line("Dev", "NightmareUtils chat logging: false", false),
                new ChatLog.Line("Guest", "Unknown or incomplete command, see below for error", false),
                new ChatLog.Line("Guest", "nightmareutils chatlogging<--[HERE]", false)), ChatLog.lines());
        host.stop();
    }
}
