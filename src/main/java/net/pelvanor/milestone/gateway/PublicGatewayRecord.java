/*
 * Immutable value for one gateway: its id, the registering player (which may be null), its
 * creation tick and the portal areas it spans, with NBT save and load. Changes go through
 * withOrReplaceSide, which returns a new record and leaves this one as it was.
 */
package net.pelvanor.milestone.gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** One shared gateway with at most one saved portal area per dimension. */
public record PublicGatewayRecord(UUID id, UUID registeredBy, long createdGameTime,
                                  List<GatewayPortalArea> sides) {
    public PublicGatewayRecord {
        // Copies into an unmodifiable list, so later changes to the caller's list cannot reach the
        // record and its sides cannot be modified.
        sides = Collections.unmodifiableList(new ArrayList<>(sides));
    }

    public boolean contains(String dimension, BlockPos pos) {
        return sides.stream().anyMatch(side -> side.contains(dimension, pos));
    }

    /**
     * Puts the new side in place of the first side in the same dimension, drops any further sides
     * in that dimension, and appends the new side if there was none. For example, [overworld A,
     * nether B] with nether C gives [A, C].
     */
    public PublicGatewayRecord withOrReplaceSide(GatewayPortalArea newSide) {
        ArrayList<GatewayPortalArea> updated = new ArrayList<>();
        boolean inserted = false;
        for (GatewayPortalArea side : sides) {
            if (side.dimension().equals(newSide.dimension())) {
                if (!inserted) {
                    updated.add(newSide);
                    inserted = true;
                }
            } else {
                updated.add(side);
            }
        }
        if (!inserted) updated.add(newSide);
        return new PublicGatewayRecord(id, registeredBy, createdGameTime, updated);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        // The key is left out when registeredBy is null, and load turns a missing key back into
        // null.
        if (registeredBy != null) tag.putUUID("RegisteredBy", registeredBy);
        tag.putLong("CreatedGameTime", createdGameTime);
        ListTag sideList = new ListTag();
        for (GatewayPortalArea side : sides) sideList.add(side.save());
        tag.put("Sides", sideList);
        return tag;
    }

    public static PublicGatewayRecord load(CompoundTag tag) {
        UUID registeredBy = tag.hasUUID("RegisteredBy") ? tag.getUUID("RegisteredBy") : null;
        ArrayList<GatewayPortalArea> sides = new ArrayList<>();
        // getList with a compound type filter yields an empty list when the key is missing, which
        // gives a record with no sides.
        ListTag sideList = tag.getList("Sides", Tag.TAG_COMPOUND);
        for (Tag entry : sideList) sides.add(GatewayPortalArea.load((CompoundTag) entry));
        return new PublicGatewayRecord(
                tag.getUUID("Id"), registeredBy, tag.getLong("CreatedGameTime"), sides);
    }
}
