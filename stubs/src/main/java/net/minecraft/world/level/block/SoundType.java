// Stand-in for Minecraft's SoundType: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType CALCITE = of("calcite");
    public static final SoundType GLASS = of("glass");
    public static final SoundType METAL = of("metal");
    public static final SoundType SNOW = of("snow");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
            SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(String material) {
        // Each type here makes new events named block.<material>.<action> at volume and pitch 1;
        // the game's types reuse its registered sound events.
        return new SoundType(1.0F, 1.0F, event(material, "break"), event(material, "step"), event(material, "place"),
                event(material, "hit"), event(material, "fall"));
    }

    private static SoundEvent event(String material, String action) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + material + "." + action));
    }

    public SoundEvent getBreakSound() { return breakSound; }
}
