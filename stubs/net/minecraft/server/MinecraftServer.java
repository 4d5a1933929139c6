// Stand-in for Minecraft 1.21.1's MinecraftServer: an overworld and a nether, players, commands and the server tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Consumer<String> output;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryKey.location());
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + registryKey.location());
            }
            return (HolderLookup.RegistryLookup<T>) registry;
        }
    };
    private int tickCount;

    /**
     * Starts a server that prints what its console receives to output. When previous is given (a
     * restart), every store that previous saved is loaded back, and its blocks and players stay.
     */
    public MinecraftServer(Consumer<String> output, MinecraftServer previous) {
        this.output = output;
        Map<String, CompoundTag> saved = previous == null ? Map.of() : previous.overworld().getDataStorage().save();
        for (ResourceKey<Level> dimension : new ResourceKey[]{Level.OVERWORLD, Level.NETHER}) {
            DimensionDataStorage storage = new DimensionDataStorage(dimension == Level.OVERWORLD ? saved : Map.of(), registries);
            levels.put(dimension, new ServerLevel(this, dimension, storage, previous == null ? null : previous.getLevel(dimension)));
        }
        if (previous != null) {
            for (ServerPlayer old : previous.getPlayerList().getPlayers()) {
                if (old.containerMenu != null) {
                    old.closeContainer();
                }
                ServerPlayer player = new ServerPlayer(this, getLevel(old.level().dimension()), old.getScoreboardName());
                player.restoreFrom(old, true);
                player.moveTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
                playerList.placeNewPlayer(player);
                if (previous.getPlayerList().isOp(old.getUUID())) {
                    playerList.op(player.getUUID());
                }
            }
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The console: operator level 4, at the overworld spawn. */
    public CommandSourceStack createCommandSourceStack() {
        // The console source always sits at the fixed point (0, 64, 0), while the game's console
        // source sits at the overworld's shared spawn position.
        return new CommandSourceStack(this, overworld(), new Vec3(0.0D, 64.0D, 0.0D), null, 4);
    }

    public void sendSystemMessage(Component message) {
        output.accept("[console] " + message.getString());
    }

    /** Prints what a player receives. */
    public void printToPlayer(ServerPlayer player, Component message) {
        output.accept("[" + player.getScoreboardName() + "] " + message.getString());
    }

    /**
     * One server tick: the tick count goes up, each level advances its time and due block ticks,
     * menus that are no longer valid close, then ServerTickEvent.Post is posted.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
                player.closeContainer();
            }
        }
        // Only the Post event is posted here, while NeoForge also posts ServerTickEvent.Pre before
        // the game's tick work.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }
}
