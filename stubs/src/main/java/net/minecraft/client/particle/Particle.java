// Stand-in for Minecraft's Particle: not the game, only what syrevel-relics calls.
// A client-side point with motion, age and lifetime; tick() ages it, applies gravity and friction
// and moves it (through blocks: the stand-in's particles do not collide).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean speedUpWhenYMotionIsBlocked;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd + (random.nextDouble() * 2.0 - 1.0) * 0.4;
        this.yd = yd + (random.nextDouble() * 2.0 - 1.0) * 0.4;
        this.zd = zd + (random.nextDouble() * 2.0 - 1.0) * 0.4;
        double speed = (random.nextDouble() + random.nextDouble() + 1.0) * 0.15;
        double length = Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        this.xd = this.xd / length * speed * 0.4;
        this.yd = this.yd / length * speed * 0.4 + 0.1;
        this.zd = this.zd / length * speed * 0.4;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        if (speedUpWhenYMotionIsBlocked && y == yo) {
            xd *= 1.1;
            zd *= 1.1;
        }
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /**
     * In this stub move only shifts the position, ignoring hasPhysics, and nothing here sets
     * onGround, so the ground slowdown in tick never runs; the game's move collides the bounding
     * box with blocks when hasPhysics is set and updates onGround.
     */
    public void move(double dx, double dy, double dz) {
        setPos(x + dx, y + dy, z + dz);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void setSize(float width, float height) {
        this.bbWidth = width;
        this.bbHeight = height;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public int getLifetime() { return lifetime; }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    /**
     * A fixed value wherever the particle is in this stub, unlike the game, which reads the
     * level's light at the particle's position.
     */
    protected int getLightCoords(float partialTick) { return 0xF000F0; }
}
