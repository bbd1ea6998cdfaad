// Stand-in for Brigadier's CommandDispatcher: not the library, only what syrevel-relics calls.
// Parses an input word by word down the command tree (children the source may use, literals
// before arguments, first full match wins) and runs the command of the node it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.error() != null) throw parse.error();
            if (parse.node() == root) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        }
        return command.run(new CommandContext<>(parse.source(), parse.input(), Collections.unmodifiableMap(parse.arguments()), command));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, ParsedArgument<S, ?>> arguments) {
        ParseResults<S> best = new ParseResults<>(source, reader.getString(), node, arguments, reader.getCursor(), null);
        if (!reader.canRead()) return best;
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // Tries every usable child, with arguments after literals, unlike Brigadier, which tries
        // only the literal named by the next word when one matches and otherwise only the argument
        // children.
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            var copy = new StringReader(reader);
            var childArguments = new LinkedHashMap<>(arguments);
            try {
                ParsedArgument<S, ?> parsed = child.parse(copy);
                if (copy.canRead() && copy.peek() != ' ') {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(copy);
                }
                if (parsed != null) childArguments.put(child.getName(), parsed);
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (copy.canRead()) copy.skip();
            else copy.setCursor(copy.getString().length());
            ParseResults<S> result = parseNodes(child, copy, source, childArguments);
            if (!result.getReader().canRead()) return result;
            if (result.cursor() > best.cursor()) best = result;
        }
        if (best.cursor() == start && error != null) {
            return new ParseResults<>(source, reader.getString(), node, arguments, start, error);
        }
        return best;
    }

    private static <S> Iterable<CommandNode<S>> ordered(CommandNode<S> node) {
        var literals = new java.util.ArrayList<CommandNode<S>>();
        var others = new java.util.ArrayList<CommandNode<S>>();
        for (CommandNode<S> child : node.getChildren()) (child instanceof LiteralCommandNode ? literals : others).add(child);
        literals.addAll(others);
        return literals;
    }
}
