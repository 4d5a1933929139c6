// Stand-in for Minecraft 1.21.1's ServerPlayer: a connected player whose messages are printed and whose open menu stays on the server.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private int containerCounter;
    private RegistryFriendlyByteBuf menuData;
    private Component menuTitle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public void sendSystemMessage(Component message) {
        server.printToPlayer(this, message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), position(), this,
                server.getPlayerList().isOp(getUUID()) ? 4 : 0);
    }

    /**
     * Closes any open menu, builds the provider's menu as the open one and keeps the extra data
     * that the client would receive to build its copy.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(buffer);
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        menuData = buffer;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    /** The extra data written when the open menu was opened. */
    public RegistryFriendlyByteBuf getMenuData() {
        return menuData.copy();
    }

    public Component getMenuTitle() {
        return menuTitle;
    }

    /** Closes the open menu; with none open it does nothing. */
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    /** Takes over inventory, abilities and advancements from an earlier copy of this player. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
            getInventory().setItem(slot, that.getInventory().getItem(slot).copy());
        }
        getInventory().selected = that.getInventory().selected;
        getAbilities().instabuild = that.getAbilities().instabuild;
        advancements.copyFrom(that.advancements);
    }
}
