// Stand-in for Minecraft's VillagerProfession: not the game, only the professions whose trades the stand-in has.
package net.minecraft.world.entity.npc.villager;

public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession ARMORER = new VillagerProfession("armorer");
}
