// Stand-in for Minecraft's LocateCommand: not the game, only what syrevel-relics calls.
// Registers /locate structure <id or #tag>, which runs locateStructure.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.structure.Structure;

public class LocateCommand {
    private LocateCommand() {}

    @SuppressWarnings("unchecked")
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("locate").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("structure")
                        .then(Commands.argument("structure", ResourceOrTagKeyArgument.resourceOrTagKey(Registries.STRUCTURE))
                                .executes(context -> locateStructure(context.getSource(),
                                        context.getArgument("structure", ResourceOrTagKeyArgument.Result.class))))));
    }

    /** The stand-in's world generator places no structures of its own, so a search finds none. */
    private static int locateStructure(CommandSourceStack source, ResourceOrTagKeyArgument.Result<Structure> structure) {
        source.sendFailure(Component.translatable("commands.locate.structure.not_found", structure.asPrintable()));
        return 0;
    }
}
