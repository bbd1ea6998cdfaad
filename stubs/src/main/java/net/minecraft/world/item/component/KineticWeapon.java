// Stand-in for Minecraft's KineticWeapon (spears): not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

public record KineticWeapon(int delayTicks, int damageTicks, float damageMultiplier) {
    /** Ticks of use after which the raised weapon stops dealing its charge damage. */
    public int computeDamageUseDuration() {
        return delayTicks + damageTicks;
    }
}
