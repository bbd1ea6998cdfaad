// Stand-in for Minecraft's EquipmentSlot: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

import java.util.List;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.HUMANOID_ARMOR, 0, "feet"),
    LEGS(Type.HUMANOID_ARMOR, 1, "legs"),
    CHEST(Type.HUMANOID_ARMOR, 2, "chest"),
    HEAD(Type.HUMANOID_ARMOR, 3, "head"),
    BODY(Type.ANIMAL_ARMOR, 0, "body"),
    SADDLE(Type.SADDLE, 0, "saddle");

    public static final List<EquipmentSlot> VALUES = List.of(values());

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    public Type getType() { return type; }
    public int getIndex() { return index; }
    public String getName() { return name; }
    public boolean isArmor() { return type == Type.HUMANOID_ARMOR || type == Type.ANIMAL_ARMOR; }

    public enum Type {
        HAND, HUMANOID_ARMOR, ANIMAL_ARMOR, SADDLE
    }
}
