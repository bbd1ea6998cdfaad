/*
 * Memoises entity lookups for a caster within one server tick. For each world and caster it keeps
 * up to eight padded query regions holding living entities, with crystal lists filled lazily. A
 * new region is merged with the last one while the union stays within 224 on every axis. It also
 * caches inflated bounding boxes per entity and radius. Everything is cleared at tick boundaries
 * and on server stop, and a world's regions are dropped whenever a living entity or crystal loads
 * or unloads there.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.entity.CloudCrystalEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.phys.AABB;

public final class HakkeroQueryCache {
    /**
     * The crystals list stays null until crystals() is first asked about this region. After that,
     * later hits within the tick reuse it.
     */
    private static final class Region{final AABB bounds;final List<LivingEntity>targets;List<Entity>crystals;Region(AABB bounds,List<LivingEntity>targets){this.bounds=bounds;this.targets=targets;}}
    private record Box(AABB source,double radius,AABB expanded){}
    /**
     * The outer map is keyed by level identity and the inner map by caster UUID. Each list runs
     * oldest first, and region() evicts from the front once it holds eight regions.
     */
    private static final Map<ServerLevel,Map<UUID,List<Region>>>REGIONS=new IdentityHashMap<>();
    /**
     * Keyed by entity identity, with one entry per distinct radius requested for that entity.
     */
    private static final Map<Entity,List<Box>>BOXES=new IdentityHashMap<>();
    private HakkeroQueryCache(){}
    public static void initialize(){
        // Clearing at both the start and the end of a tick keeps any cached list from surviving
        // into another tick, including lookups made between ticks.
        ServerTickEvents.START_SERVER_TICK.register(server->clear());
        ServerTickEvents.END_SERVER_TICK.register(server->clear());
        ServerLifecycleEvents.SERVER_STOPPED.register(server->clear());
        // A new living entity or crystal could fall inside a cached region, so that world's
        // regions are discarded and rebuilt on the next query.
        ServerEntityEvents.ENTITY_LOAD.register((entity,world)->{if(entity instanceof LivingEntity||isCrystal(entity))REGIONS.remove(world);});
        // Unloading also drops the entity's cached boxes, so the map stops holding a reference to
        // it.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity,world)->{if(entity instanceof LivingEntity||isCrystal(entity))REGIONS.remove(world);BOXES.remove(entity);});
    }
    private static void clear(){REGIONS.clear();BOXES.clear();}
    /**
     * Returns the shared list of the cached region. That region is padded by 8 and may be merged
     * with another, so it can include entities outside the requested box, and callers must still
     * test exact bounds.
     */
    public static List<LivingEntity> candidates(ServerLevel world,ServerPlayer caster,AABB requested){return region(world,caster,requested).targets;}
    /**
     * Crystals are fetched once over the whole region's bounds, not just the requested box.
     */
    public static List<Entity> crystals(ServerLevel world,ServerPlayer caster,AABB requested){Region region=region(world,caster,requested);if(region.crystals==null)region.crystals=world.getEntities((Entity)null,region.bounds,HakkeroQueryCache::isCrystal);return region.crystals;}
    private static boolean isCrystal(Entity entity){return entity instanceof EndCrystal||entity instanceof CloudCrystalEntity;}
    // Reuses a cached region covering the request, otherwise queries a padded box, merging it with the last region while it stays small enough.
    private static Region region(ServerLevel world,ServerPlayer caster,AABB requested){List<Region>regions=REGIONS.computeIfAbsent(world,w->new HashMap<>()).computeIfAbsent(caster.getUUID(),id->new ArrayList<>());for(Region region:regions)if(contains(region.bounds,requested))return region;AABB bounds=requested.inflate(8);if(!regions.isEmpty()){Region last=regions.getLast();AABB joined=bounds.minmax(last.bounds);if(joined.getXsize()<=224&&joined.getYsize()<=224&&joined.getZsize()<=224){bounds=joined;regions.removeLast();}}List<LivingEntity>targets=world.getEntitiesOfClass(LivingEntity.class,bounds);if(regions.size()>=8)regions.removeFirst();Region region=new Region(bounds,targets);regions.add(region);return region;}
    /**
     * Inclusive on every side, so a request with identical bounds counts as covered.
     */
    private static boolean contains(AABB a,AABB b){return a.minX<=b.minX&&a.minY<=b.minY&&a.minZ<=b.minZ&&a.maxX>=b.maxX&&a.maxY>=b.maxY&&a.maxZ>=b.maxZ;}
    /**
     * A cached box is reused only when the radius matches exactly and the entity still returns the
     * same AABB instance. When the entity has moved and its box object has changed, that entry is
     * recomputed and replaced.
     */
    public static AABB box(Entity entity,double radius){AABB source=entity.getBoundingBox();List<Box>entries=BOXES.computeIfAbsent(entity,e->new ArrayList<>(4));for(int i=0;i<entries.size();i++){Box value=entries.get(i);if(value.radius==radius){if(value.source==source)return value.expanded;AABB expanded=source.inflate(radius);entries.set(i,new Box(source,radius,expanded));return expanded;}}AABB expanded=source.inflate(radius);entries.add(new Box(source,radius,expanded));return expanded;}
}
