// Stand-in (stubs/) for Minecraft's SyncedDataHolder: only the members the mod calls; see README.md.
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
