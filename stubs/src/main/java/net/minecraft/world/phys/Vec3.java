// Stand-in for Minecraft's Vec3: not the game, only what syrevel-relics calls.
package net.minecraft.world.phys;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import io.netty.buffer.ByteBuf;

public class Vec3 implements net.minecraft.core.Position {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    public static final StreamCodec<ByteBuf, Vec3> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, Vec3::x, ByteBufCodecs.DOUBLE, Vec3::y, ByteBufCodecs.DOUBLE, Vec3::z, Vec3::new);
    /**
     * Reads the first three doubles and throws IndexOutOfBoundsException on a shorter list, while
     * the game's codec returns a decode error for any list whose size is not three.
     */
    public static final com.mojang.serialization.Codec<Vec3> CODEC = com.mojang.serialization.Codec.DOUBLE.listOf().xmap(
            list -> new Vec3(list.get(0), list.get(1), list.get(2)), v -> java.util.List.of(v.x, v.y, v.z));

    public final double x;
    public final double y;
    public final double z;

    public Vec3(org.joml.Vector3fc v) {
        this(v.x(), v.y(), v.z());
    }

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atLowerCornerOf(net.minecraft.core.Vec3i p) { return new Vec3(p.getX(), p.getY(), p.getZ()); }
    public static Vec3 atCenterOf(net.minecraft.core.Vec3i p) { return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5); }
    public static Vec3 atBottomCenterOf(net.minecraft.core.Vec3i p) { return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5); }

    /**
     * Uses exact Math.sin and Math.cos in doubles, while the game uses Mth's table-based float
     * sine, so results can differ in the low digits.
     */
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        float cy = (float) Math.cos(-yRot * (Math.PI / 180.0) - Math.PI);
        float sy = (float) Math.sin(-yRot * (Math.PI / 180.0) - Math.PI);
        float cx = (float) -Math.cos(-xRot * (Math.PI / 180.0));
        float sx = (float) Math.sin(-xRot * (Math.PI / 180.0));
        return new Vec3(sy * cx, sx, cy * cx);
    }

    @Override public double x() { return x; }
    @Override public double y() { return y; }
    @Override public double z() { return z; }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }
    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vec3 subtract(Vec3 o) { return subtract(o.x, o.y, o.z); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    public Vec3 multiply(Vec3 o) { return multiply(o.x, o.y, o.z); }
    public Vec3 reverse() { return scale(-1.0); }
    public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double horizontalDistanceSqr() { return x * x + z * z; }
    public double horizontalDistance() { return Math.sqrt(horizontalDistanceSqr()); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 o) { return distanceToSqr(o.x, o.y, o.z); }
    public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }
    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-5F ? ZERO : new Vec3(x / len, y / len, z / len);
    }
    public Vec3 lerp(Vec3 to, double t) { return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t); }
    /**
     * Like directionFromRotation, this and the other two rotations use exact double sine and
     * cosine rather than the game's Mth table.
     */
    public Vec3 xRot(float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }
    public Vec3 yRot(float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }
    public Vec3 zRot(float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }
    public boolean closerThan(Vec3 o, double distance) { return distanceToSqr(o) < distance * distance; }
    public boolean isFinite() { return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z); }
    public Vec3 with(net.minecraft.core.Direction.Axis axis, double value) {
        return switch (axis) {
            case X -> new Vec3(value, y, z);
            case Y -> new Vec3(x, value, z);
            case Z -> new Vec3(x, y, value);
        };
    }
    public double get(net.minecraft.core.Direction.Axis axis) { return axis.choose(x, y, z); }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
