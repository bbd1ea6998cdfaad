// Stand-in for Minecraft's TamableAnimal: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class TamableAnimal extends Animal {
    /**
     * A plain field here, while the game keeps the owner in synced entity data so clients also see
     * it.
     */
    private EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void setOwner(LivingEntity owner) { this.owner = owner == null ? null : EntityReference.of(owner); }
    public LivingEntity getOwner() { return EntityReference.getLivingEntity(owner, level()); }
    public boolean isOwnedBy(LivingEntity entity) { return owner != null && owner.matches(entity); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        EntityReference.store(owner, output, "Owner");
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        owner = EntityReference.read(input, "Owner");
    }
}
