// Stand-in for Minecraft's SyncedDataHolder: not the game, only what syrevel-relics calls.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
