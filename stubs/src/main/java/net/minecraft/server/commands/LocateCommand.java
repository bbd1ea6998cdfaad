// Stand-in for Minecraft's LocateCommand: not the game, only what syrevel-relics calls.
// Only the mixin target of SkyAltarLocateCommandMixin; the stand-in registers no /locate command.
package net.minecraft.server.commands;

public class LocateCommand {
    private LocateCommand() {}
}
