/*
 * Holds the public gateways of a world, keyed by gateway UUID, and persists them under Gateways
 * through PublicGatewayRecord's own save and load. Unlike the sibling stores, all returns a
 * snapshot copy and remove reports whether anything was removed. clear empties the whole registry
 * in one step.
 */
package net.pelvanor.milestone.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.pelvanor.milestone.gateway.PublicGatewayRecord;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public final class PublicGatewaySavedData extends SavedData {
	public static final String DATA_NAME = "milestone_public_gateways";

	private final Map<UUID, PublicGatewayRecord> gateways = new LinkedHashMap<>();

	public static PublicGatewaySavedData create() {
		return new PublicGatewaySavedData();
	}

	public static PublicGatewaySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		PublicGatewaySavedData data = create();
		ListTag list = tag.getList("Gateways", Tag.TAG_COMPOUND);
		for (Tag entry : list) {
			PublicGatewayRecord record = PublicGatewayRecord.load((CompoundTag) entry);
			data.gateways.put(record.id(), record);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (PublicGatewayRecord record : this.gateways.values()) {
			list.add(record.save());
		}
		tag.put("Gateways", list);
		return tag;
	}

	public Collection<PublicGatewayRecord> all() {
		// Copies into a new list, so callers can remove gateways while looping over the result
		// without disturbing the iteration.
		return new ArrayList<>(this.gateways.values());
	}

	public Optional<PublicGatewayRecord> get(UUID id) {
		return Optional.ofNullable(this.gateways.get(id));
	}

	public void put(PublicGatewayRecord record) {
		this.gateways.put(record.id(), record);
		this.setDirty();
	}

	/**
	 * Returns true and marks dirty only when a gateway with that id existed. An unknown id returns
	 * false.
	 */
	public boolean remove(UUID id) {
		if (this.gateways.remove(id) != null) {
			this.setDirty();
			return true;
		}
		return false;
	}

	public void clear() {
		// Skips setDirty when the map is already empty, so clearing an empty registry causes no
		// save.
		if (!this.gateways.isEmpty()) {
			this.gateways.clear();
			this.setDirty();
		}
	}
}
