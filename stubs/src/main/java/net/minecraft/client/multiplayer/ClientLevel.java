// Stand-in for Minecraft's ClientLevel: not the game, only what syrevel-relics calls.
// The client's copy of the level its player stands in. It mirrors the server's level of the same
// dimension: time and weather each tick, and blocks read through to the server's unless the
// client placed its own. Entities and block entities are its own (the local player, and whatever
// the connection adds); joining and leaving fire the client entity events.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final Level source;
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ClientPacketListener connection, Level source) {
        super(source.dimension(), true, source.dimensionType());
        this.connection = connection;
        this.source = source;
        mirrorTime();
    }

    @Override public List<AbstractClientPlayer> players() { return players; }
    @Override public RegistryAccess registryAccess() { return connection.registryAccess(); }
    @Override public Scoreboard getScoreboard() { return scoreboard; }

    public ClientPacketListener getConnection() { return connection; }
    public ClientChunkCache getChunkSource() { return chunkSource; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState own = super.getBlockState(pos);
        return own.isAir() ? source.getBlockState(pos) : own;
    }

    /** An entity joins the client's level. */
    public void addEntity(Entity entity) {
        if (!addFreshEntity(entity)) return;
        if (entity instanceof AbstractClientPlayer player) players.add(player);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity == null) return;
        entity.remove(reason);
        unload(entity);
    }

    private void unload(Entity entity) {
        forgetEntity(entity);
        if (entity instanceof AbstractClientPlayer player) players.remove(player);
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** Every entity leaves (the client left this level). */
    public void unloadAll() {
        for (Entity entity : List.copyOf(entities)) unload(entity);
    }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities); }

    private void mirrorTime() {
        gameTime = source.getGameTime();
        dayTime = source.getDayTime();
        rainLevel = source.getRainLevel(1.0F);
        thunderLevel = rainLevel > 0.0F ? source.getThunderLevel(1.0F) / rainLevel : 0.0F;
    }

    /**
     * One client tick of the level: time and weather from the server's level, the block entities'
     * client tickers, then every entity
     * (its passengers after it) but the local player, whose state comes from the server; removed
     * ones leave. The server's frozen ticking holds the same ones still here (the game sends its
     * ticking state).
     */
    public void tick(Entity localPlayer) {
        mirrorTime();
        var ticking = source.getServer() == null ? null : source.getServer().tickRateManager();
        if (ticking == null || ticking.runsNormally()) tickBlockEntities();
        for (Entity entity : List.copyOf(entities)) {
            if (entity == localPlayer || entity.isRemoved() || entity.isPassenger() || ticking != null && ticking.isEntityFrozen(entity)) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
            tickPassengers(entity, localPlayer);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) unload(entity);
        }
    }

    private void tickPassengers(Entity vehicle, Entity localPlayer) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (passenger == localPlayer || passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.setOldPosAndRot();
            passenger.tickCount++;
            passenger.rideTick();
            tickPassengers(passenger, localPlayer);
        }
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override public String toString() { return "ClientLevel[" + dimension().identifier() + "]"; }
}
