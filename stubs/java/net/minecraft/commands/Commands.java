// Stand-in for Minecraft's Commands: owns the server's one Brigadier dispatcher and runs typed commands, reporting errors to the source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    /**
     * The dispatcher starts out empty in this stub, while Minecraft's Commands registers all the
     * vanilla commands in its constructor.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs {@code command} (a leading '/' is dropped) as {@code source}. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(text, source), text);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(fromMessage(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.sendFailure(errorContext(e.getInput(), Math.min(e.getInput().length(), e.getCursor())));
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            // This stub sends a fixed English literal here, where Minecraft sends a translatable
            // failure message.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    /** "...[up to ten characters before the error][the rest, underlined]<--[HERE]". */
    private static Component errorContext(String input, int cursor) {
        MutableComponent line = Component.empty().withStyle(ChatFormatting.GRAY);
        if (cursor > 10) {
            line.append(Component.literal("..."));
        }
        line.append(Component.literal(input.substring(Math.max(0, cursor - 10), cursor)));
        if (cursor < input.length()) {
            line.append(Component.literal(input.substring(cursor)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
        }
        // This marker is fixed English text in this stub, where Minecraft uses a translatable key.
        line.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        return line;
    }
}
