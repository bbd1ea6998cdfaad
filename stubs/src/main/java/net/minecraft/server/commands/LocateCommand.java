// Stand-in for Minecraft's LocateCommand: not the game, only what syrevel-relics calls.
// Registers /locate structure <id or #tag>, which runs locateStructure.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Unlike the game's command, which also locates biomes and points of interest and searches the
 * world, this stub registers only /locate structure, and for any id or tag naming a structure it
 * reports not found and returns 0.
 */
public class LocateCommand {
    private static final DynamicCommandExceptionType ERROR_STRUCTURE_INVALID = new DynamicCommandExceptionType(
            id -> Component.translatable("commands.locate.structure.invalid", id));

    private LocateCommand() {}

    @SuppressWarnings("unchecked")
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("locate").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("structure")
                        .then(Commands.argument("structure", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.STRUCTURE))
                                .executes(context -> locateStructure(context.getSource(),
                                        context.getArgument("structure", ResourceOrTagKeyArgument.Result.class))))));
    }

    /**
     * An id or tag that names no structure is invalid. The stand-in's world generator places no
     * structures of its own, so a search finds none.
     */
    private static int locateStructure(CommandSourceStack source, ResourceOrTagKeyArgument.Result<Structure> structure)
            throws CommandSyntaxException {
        var registry = source.getLevel().registryAccess().lookupOrThrow(Registries.STRUCTURE);
        List<? extends Holder<Structure>> holders = structure.unwrap().map(
                key -> registry.get(key).map(List::of).orElse(List.of()),
                tag -> registry.get(tag).map(set -> set.stream().toList()).orElse(List.of()));
        if (holders.isEmpty()) throw ERROR_STRUCTURE_INVALID.create(structure.asPrintable());
        source.sendFailure(Component.translatable("commands.locate.structure.not_found", structure.asPrintable()));
        return 0;
    }
}
