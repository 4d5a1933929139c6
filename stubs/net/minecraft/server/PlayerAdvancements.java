// Stand-in for Minecraft 1.21.1's PlayerAdvancements: one player's progress; earning an advancement posts NeoForge's event.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress());
    }

    /** Grants the criterion; the advancement is earned with it, and false means it already was. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!getOrStartProgress(advancement).grant()) {
            return false;
        }
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        return true;
    }

    /** Takes over the progress of an earlier copy of the same player. */
    public void copyFrom(PlayerAdvancements other) {
        progress.putAll(other.progress);
    }
}
