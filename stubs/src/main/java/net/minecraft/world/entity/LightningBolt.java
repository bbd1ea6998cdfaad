// Stand-in for Minecraft's LightningBolt: not the game, only what syrevel-relics calls.
// Lives a few ticks; unless visual only, it strikes the entities within 3 blocks once.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    /**
     * Unlike the game's bolt, this one sets no fire, plays no thunder and never flashes again; it
     * strikes on its first two ticks and is discarded on the third.
     */
    @Override
    public void tick() {
        super.tick();
        life--;
        if (life < 0) {
            discard();
        } else if (!visualOnly && level() instanceof ServerLevel level) {
            List<Entity> struck = level.getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive);
            for (Entity entity : struck) {
                if (hitEntities.add(entity)) entity.thunderHit(level, this);
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}
}
