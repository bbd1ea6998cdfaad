// Stand-in for Minecraft's TicketType: not the game, only what syrevel-relics calls.
package net.minecraft.server.level;

/** A reason to keep chunks loaded, and for how many ticks a ticket of it lasts (0: until removed). */
public record TicketType(String name, long timeout) {
    public static final TicketType PORTAL = new TicketType("portal", 300L);
    public static final TicketType ENDER_PEARL = new TicketType("ender_pearl", 40L);

    public boolean hasTimeout() { return timeout != 0L; }
}
