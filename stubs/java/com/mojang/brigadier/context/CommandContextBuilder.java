// Stand-in for Brigadier's CommandContextBuilder: collects nodes and arguments while the input is parsed.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final CommandNode<S> rootNode;
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private S source;
    private Command<S> command;
    private StringRange range;

    public CommandContextBuilder(S source, CommandNode<S> rootNode, int start) {
        this.source = source;
        this.rootNode = rootNode;
        this.range = StringRange.at(start);
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
        nodes.add(new ParsedCommandNode<>(node, range));
        this.range = StringRange.encompassing(this.range, range);
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode, range.getStart());
        copy.command = command;
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.range = range;
        return copy;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    public Command<S> getCommand() {
        return command;
    }

    public StringRange getRange() {
        return range;
    }

    public CommandContext<S> build(String input) {
        // Hands the built context a copy of the argument map and an unmodifiable copy of the node
        // list, so later withArgument or withNode calls on this builder don't show up in it;
        // Brigadier passes its own map and list straight through.
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, rootNode,
                List.copyOf(nodes), range);
    }

    /** Which node's children complete the text at {@code cursor}, and where the completed text starts. */
    public SuggestionContext<S> findSuggestionContext(int cursor) {
        if (range.getStart() > cursor) {
            throw new IllegalStateException("Can't find node before cursor");
        }
        // Brigadier first hands this case to a child context when there is one; this stub keeps no
        // child, so it always answers from its own nodes or the root.
        if (range.getEnd() < cursor) {
            // The cursor is past everything parsed: offer what may follow the last node.
            if (nodes.isEmpty()) {
                return new SuggestionContext<>(rootNode, range.getStart());
            }
            ParsedCommandNode<S> last = nodes.get(nodes.size() - 1);
            return new SuggestionContext<>(last.getNode(), last.getRange().getEnd() + 1);
        }
        // The cursor is inside (or at the end of) a parsed node: offer that node's siblings from its start.
        CommandNode<S> parent = rootNode;
        for (ParsedCommandNode<S> node : nodes) {
            if (node.getRange().getStart() <= cursor && cursor <= node.getRange().getEnd()) {
                return new SuggestionContext<>(parent, node.getRange().getStart());
            }
            parent = node.getNode();
        }
        return new SuggestionContext<>(parent, range.getStart());
    }
}
