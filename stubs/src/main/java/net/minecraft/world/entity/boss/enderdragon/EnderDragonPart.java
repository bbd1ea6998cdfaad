// Stand-in for Minecraft's EnderDragonPart: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A hit box of the dragon: damage on it goes to its parent. */
public class EnderDragonPart extends Entity {
    public final EnderDragon parentMob;
    public final String name;

    /**
     * Width and height are ignored in this stub, while the game sizes each part's hit box from
     * them.
     */
    public EnderDragonPart(EnderDragon parentMob, String name, float width, float height) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
        this.name = name;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public boolean isPickable() {
        return true;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return !isInvulnerableToBase(source) && parentMob.hurt(level, this, source, amount);
    }

    public boolean is(Entity entity) {
        return this == entity || parentMob == entity;
    }

    public boolean shouldBeSaved() {
        return false;
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}
