// Stand-in for Minecraft's VillagerData: not the game, only a villager's profession and level.
package net.minecraft.world.entity.npc.villager;

public record VillagerData(VillagerProfession profession, int level) {
    public VillagerData withProfession(VillagerProfession profession) {
        return new VillagerData(profession, level);
    }
}
