// Stand-in for Minecraft's Abilities: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    /**
     * This stub has no setter, so the speeds change only through apply, unlike Minecraft, which
     * has setFlyingSpeed and setWalkingSpeed.
     */
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() { return flyingSpeed; }
    public float getWalkingSpeed() { return walkingSpeed; }

    public Packed pack() {
        return new Packed(invulnerable, flying, mayfly, instabuild, mayBuild, flyingSpeed, walkingSpeed);
    }

    public void apply(Packed packed) {
        invulnerable = packed.invulnerable();
        flying = packed.flying();
        mayfly = packed.mayFly();
        instabuild = packed.instabuild();
        mayBuild = packed.mayBuild();
        flyingSpeed = packed.flyingSpeed();
        walkingSpeed = packed.walkingSpeed();
    }

    public record Packed(boolean invulnerable, boolean flying, boolean mayFly, boolean instabuild, boolean mayBuild,
            float flyingSpeed, float walkingSpeed) {
    }
}
