/*
 * Forwards two NeoForge events to MilestoneGameplayManager, both only when a server player is
 * involved. A death whose damage source entity is a server player is reported as that player's
 * kill of the dying entity's type. An earned advancement is reported with its id.
 */
package net.pelvanor.milestone.task;

import net.pelvanor.milestone.milestone.MilestoneGameplayManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

public final class MilestoneTaskEvents {
	private MilestoneTaskEvents() {
	}

	public static void onLivingDeath(LivingDeathEvent event) {
		if (event.getSource().getEntity() instanceof ServerPlayer player) {
			MilestoneGameplayManager.onPlayerKill(player, event.getEntity().getType());
		}
	}

	public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			MilestoneGameplayManager.onAdvancementEarned(player, event.getAdvancement().id());
		}
	}
}
