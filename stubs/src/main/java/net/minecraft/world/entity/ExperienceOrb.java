// Stand-in for Minecraft's ExperienceOrb: not the game, only what syrevel-relics calls.
// Holds a number of points; a player touching it takes them.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Splits the points into orbs of the game's sizes at the position. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // Each piece becomes a new orb; the game first merges it into a nearby orb of equal value.
        while (amount > 0) {
            int orb = getExperienceValue(amount);
            amount -= orb;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, orb));
        }
    }

    public static int getExperienceValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int size : sizes) if (amount >= size) return size;
        return 1;
    }

    public int getValue() { return value; }

    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) {
            discard();
            return;
        }
        if (level().isClientSide()) return;
        // Pickup happens at once on any overlap; the game pulls orbs toward players, keeps a
        // pickup delay and repairs mending gear.
        for (Player player : level().players()) {
            if (!player.isSpectator() && player.isAlive() && player.getBoundingBox().intersects(getBoundingBox())) {
                player.giveExperiencePoints(value);
                discard();
                return;
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        value = input.getIntOr("Value", 0);
        age = input.getIntOr("Age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Value", value);
        output.putInt("Age", age);
    }
}
