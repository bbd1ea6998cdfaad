// Stand-in for Minecraft's EnderDragon: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** The dragon body with its hit parts; a hit on a part other than the head is reduced to a quarter plus one. */
public class EnderDragon extends Mob implements Enemy {
    private final EnderDragonPart[] subEntities;
    public final EnderDragonPart head;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.head = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        this.subEntities = new EnderDragonPart[] {
                head,
                new EnderDragonPart(this, "neck", 3.0F, 3.0F),
                new EnderDragonPart(this, "body", 5.0F, 3.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F),
                new EnderDragonPart(this, "wing", 4.0F, 2.0F),
                new EnderDragonPart(this, "wing", 4.0F, 2.0F)
        };
    }

    public EnderDragonPart[] getSubEntities() {
        return subEntities;
    }

    public boolean hurt(ServerLevel level, EnderDragonPart part, DamageSource source, float amount) {
        if (part != head) amount = amount / 4.0F + Math.min(amount, 1.0F);
        return hurtServer(level, source, amount);
    }
}
