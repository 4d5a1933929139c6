// The host's part, played on the stand-in in stubs/: loads the mod as NeoForge would and runs action lines as the current player.
package net.pelvanor.milestone.example;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PortalProcessor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.pelvanor.milestone.Milestone;
import net.pelvanor.milestone.blockentity.MilestoneCoreBlockEntity;
import net.pelvanor.milestone.client.MilestoneClientEvents;
import net.pelvanor.milestone.registry.ModBlockEntities;
import net.pelvanor.milestone.registry.ModItems;

/**
 * Drives one server and one acting player from text action lines. The mod and its client
 * registrations are loaded once into static fields shared by every instance, while each instance
 * owns its own server and current player.
 */
public final class MilestoneExample {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 0xA0000;
    /**
     * Filled once by loadMod, in the order the six tabs are posted. LinkedHashMap keeps that order
     * for callers that iterate it.
     */
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> CREATIVE_TABS = new LinkedHashMap<>();
    /**
     * Also serves as the loaded-once flag: loadMod returns at once when it is non-null. It is
     * assigned last, so it only becomes non-null after every registration event has been posted.
     */
    private static EntityRenderersEvent.RegisterRenderers renderers;
    private static RegisterClientExtensionsEvent clientExtensions;
    private static RegisterMenuScreensEvent menuScreens;

    /**
     * Receives every message this class reports and is handed to each new server, so it must be
     * set before start runs.
     */
    private final Consumer<String> out;
    /**
     * Replaced by restart, which passes the old server to the new one.
     */
    private MinecraftServer server;
    /**
     * The player that action lines act as. The as action switches it, and restart looks it up
     * again by name.
     */
    private ServerPlayer player;

    /** Loads the mod (once per process), starts a server and puts the operator Dev on a stone floor. */
    public MilestoneExample(Consumer<String> out) {
        this.out = out;
        loadMod();
        // A null previous server starts a fresh one; restart passes the current one instead.
        start(null);
        // Lays a 33 by 33 stone floor at y 63, from -16 to 16 inclusive, so players placed at y 64
        // by join stand on it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-16, 63, -16), new BlockPos(16, 63, 16))) {
            server.overworld().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        player = join("Dev");
        // Only Dev is made an operator. Players joined later through the as action are not, so
        // operator-only commands are hidden from them.
        server.getPlayerList().op(player.getUUID());
    }

    public static void main(String[] args) throws IOException {
        MilestoneExample example = new MilestoneExample(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Blank lines and lines starting with # are skipped. Every other line is echoed with a >
        // prefix before its output.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                example.run(line);
            }
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** What the creative tab event collected for each tab. */
    public static Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs() {
        // Returns the shared map itself, which is filled only once the first instance has loaded
        // the mod.
        return CREATIVE_TABS;
    }

    /**
     * This accessor and the two below stay null until the first constructor call has run loadMod.
     */
    public static EntityRenderersEvent.RegisterRenderers renderers() {
        return renderers;
    }

    public static RegisterClientExtensionsEvent clientExtensions() {
        return clientExtensions;
    }

    public static RegisterMenuScreensEvent menuScreens() {
        return menuScreens;
    }

    /**
     * The null check runs under the class lock, so instances created from several threads load the
     * mod into the static fields only once.
     */
    private static synchronized void loadMod() {
        if (renderers != null) {
            return;
        }
        // Bootstrap runs before anything touches the registries that the events below fill.
        Bootstrap.bootStrap();
        IEventBus modBus = BusBuilder.builder().build();
        // The mod's constructor gets the private mod bus, so its listeners only see the events
        // this method posts on it.
        new Milestone(modBus, new ModContainer(Milestone.MOD_ID));
        // One RegisterEvent is posted per registry, in this order: blocks, items, block entity
        // types, then menus.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU)) {
            modBus.post(new RegisterEvent(registry));
        }
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.NATURAL_BLOCKS,
                CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS,
                CreativeModeTabs.TOOLS_AND_UTILITIES, CreativeModeTabs.INGREDIENTS)) {
            // post returns the event after its listeners have run, so getEntries holds what the
            // mod added to that tab.
            CREATIVE_TABS.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        // The client loader registers the class's @EventBusSubscriber (bus MOD, dist CLIENT).
        modBus.register(MilestoneClientEvents.class);
        // These client events are posted only after the client events class is registered, so its
        // handlers see them. renderers is set last, which marks loading as done.
        clientExtensions = modBus.post(new RegisterClientExtensionsEvent());
        menuScreens = modBus.post(new RegisterMenuScreensEvent());
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    private void start(MinecraftServer previous) {
        server = new MinecraftServer(out, previous);
        // Each new server has a fresh dispatcher, so the commands event is posted again to add the
        // mod's commands to it. Without this, a restarted server would not know them.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    private ServerPlayer join(String name) {
        // An online player with that name is reused, so switching back with as returns the same
        // object with its state.
        ServerPlayer joined = server.getPlayerList().getPlayerByName(name);
        if (joined == null) {
            joined = new ServerPlayer(server, server.overworld(), name);
            // New players stand at the centre of block 0, 64, 0, facing yaw 0 with level pitch.
            joined.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
            server.getPlayerList().placeNewPlayer(joined);
        }
        return joined;
    }

    /** Runs one action line of the README's table. */
    public void run(String line) {
        // The line is split on runs of spaces. words[0] picks the action, and a line that matches
        // no action is run as a command of the current player.
        String[] words = line.split(" +");
        ServerLevel level = player.serverLevel();
        // The four menu actions all use containerMenu, so they stop here with a message when no
        // menu is open.
        if (player.containerMenu == null && List.of("offer", "button", "shift", "close").contains(words[0])) {
            out.accept("No menu is open.");
            return;
        }
        switch (words[0]) {
            // substring(8) removes the console prefix and its space. For example, console
            // /milestone spawncore runs /milestone spawncore from the server's own command source.
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8));
            case "suggest" -> {
                CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
                // The input is taken from the raw line after the first slash, so a trailing space
                // survives. For example, suggest /milestone setstate with a trailing space parses
                // milestone setstate plus the space, and lists the values of the next argument;
                // join then waits for the result.
                String input = line.substring(line.indexOf('/') + 1);
                List<String> texts = dispatcher.getCompletionSuggestions(dispatcher.parse(input, player.createCommandSourceStack()))
                        .join().getList().stream().map(Suggestion::getText).toList();
                out.accept("Suggestions: " + String.join(", ", texts));
            }
            case "as" -> player = join(words[1]);
            // Coordinates are block coordinates. X and Z get 0.5 added to centre the player, and Y
            // is used as given. An optional fifth word names a direction whose yaw is used;
            // otherwise the current yaw is kept. Pitch is always reset to 0.
            case "tp" -> player.moveTo(Integer.parseInt(words[1]) + 0.5D, Integer.parseInt(words[2]), Integer.parseInt(words[3]) + 0.5D,
                    words.length > 4 ? Direction.byName(words[4]).toYRot() : player.getYRot(), 0.0F);
            case "look" -> player.setLookTarget(pos(words, 1));
            case "setblock" -> {
                // Block names get the minecraft namespace, and a name not found is reported
                // instead of placed.
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(words[4]));
                if (block == null) {
                    out.accept("There is no block " + words[4] + ".");
                } else {
                    // Any sixth word, whatever its text, places the block in the Nether instead of
                    // the Overworld.
                    server.getLevel(words.length > 5 ? Level.NETHER : Level.OVERWORLD).setBlock(pos(words, 1), block.defaultBlockState(), 3);
                }
            }
            // Replaces the stack in the selected hotbar slot rather than adding to the inventory,
            // so give air 0 is how a line empties the hand. Item names get the minecraft
            // namespace.
            case "give" -> player.getInventory().setItem(player.getInventory().selected,
                    new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(words[1])), Integer.parseInt(words[2])));
            case "use" -> use(level);
            // Moves the held stack into menu slot 0 as far as the slot accepts it. Whatever the
            // slot does not take stays in the held stack.
            case "offer" -> player.containerMenu.slots.get(0).safeInsert(player.getMainHandItem());
            case "button" -> player.containerMenu.clickMenuButton(player, Integer.parseInt(words[1]));
            case "shift" -> player.containerMenu.quickMoveStack(player, Integer.parseInt(words[1]));
            case "close" -> player.closeContainer();
            case "render" -> render(level, words[1]);
            // Builds a new entity of the named type that is never added to the level, and posts
            // only the death event for it, with the current player as the damage source. Listeners
            // react as they would to a kill, but no entity in the level dies.
            case "kill" -> NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity((EntityType<? extends LivingEntity>)
                    BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(words[1])), level), new DamageSource(player)));
            case "advancement" -> {
                // Unlike setblock and give, this takes a full id with its namespace. It awards the
                // criterion named done.
                AdvancementHolder advancement = server.getAdvancements().get(ResourceLocation.parse(words[1]));
                if (advancement == null) {
                    out.accept("There is no advancement " + words[1] + ".");
                } else {
                    player.getAdvancements().award(advancement, "done");
                }
            }
            case "break" -> breakBlock(level, pos(words, 1));
            case "light" -> light(level, pos(words, 1), pos(words, 4));
            case "travel" -> travel(words[1].equals("nether") ? Level.NETHER : Level.OVERWORLD);
            case "tick" -> {
                // The bound is parsed again on each pass. The supplier always answers true, so
                // each tick is allowed to run in full.
                for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                    server.tickServer(() -> true);
                }
            }
            case "blocks" -> {
                Map<String, Integer> counts = new TreeMap<>();
                // Counts every stored block state by its registry id; the TreeMap prints the ids
                // in sorted order.
                level.getBlockStates().values().forEach(state ->
                        counts.merge(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 1, Integer::sum));
                out.accept("Blocks: " + counts);
            }
            case "restart" -> {
                String name = player.getScoreboardName();
                start(server);
                // Once start has swapped the server, the current player is looked up by name on
                // the new one.
                player = server.getPlayerList().getPlayerByName(name);
            }
            default -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        }
    }

    /**
     * Reads three integers starting at index first. For example, light 0 64 0 0 66 0 reads 0, 64,
     * 0 from index 1 and 0, 66, 0 from index 4.
     */
    private static BlockPos pos(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    /** A right click: the held item is used on the block first, and an empty hand passes on to the plain use. */
    private void use(ServerLevel level) {
        // Picks the block the player looks at within block reach, at partial tick 0 and ignoring
        // fluids.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            out.accept("Nothing to use within reach.");
            return;
        }
        BlockHitResult blockHit = (BlockHitResult) hit;
        BlockState state = level.getBlockState(blockHit.getBlockPos());
        // The item use comes first, and only PASS_TO_DEFAULT_BLOCK_INTERACTION falls through to
        // the empty-hand use. For the core block, that result comes back when the held stack is
        // empty.
        if (state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, blockHit)
                == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(level, player, blockHit);
        }
    }

    /**
     * The client's side: builds the client menu from the kept buffer, syncs the server menu's
     * data into it, draws its screen to the file, then draws every core block entity and the core
     * item.
     */
    private void render(ServerLevel level, String file) {
        AbstractContainerMenu serverMenu = player.containerMenu;
        if (serverMenu == null) {
            out.accept("No menu is open.");
        } else {
            // A separate player object gives the client menu its own inventory, apart from the
            // server player's.
            Player client = new Player(level, player.getScoreboardName()) {
            };
            // The client menu is built from the server menu's type, with the same container id and
            // the player's kept menu data.
            AbstractContainerMenu clientMenu = ((MenuType<?>) serverMenu.getType()).create(serverMenu.containerId,
                    client.getInventory(), player.getMenuData());
            // The synchronizer must be in place before sendAllDataToRemote, which pushes every
            // data slot through it into the client menu.
            serverMenu.setSynchronizer((menu, id, value) -> clientMenu.setData(id, value));
            serverMenu.sendAllDataToRemote();
            AbstractContainerScreen<?> screen = menuScreens.createScreen(clientMenu, client.getInventory(), player.getMenuTitle());
            // The image size, 176 wide by 238 high, is also the screen size handed to init.
            BufferedImage image = new BufferedImage(176, 238, BufferedImage.TYPE_INT_ARGB);
            screen.init(Minecraft.getInstance(), image.getWidth(), image.getHeight());
            screen.render(new GuiGraphics(image), 0, 0, 0.0F);
            try {
                ImageIO.write(image, "png", new File(file));
            } catch (IOException exception) {
                // Rethrown unchecked, since run declares no checked exceptions.
                throw new IllegalStateException(exception);
            }
            out.accept("Drew the " + player.getMenuTitle().getString() + " screen to " + file + ".");
        }
        // This part runs whether or not a menu was open. The buffer source ignores the render
        // type, so all cores draw into one buffer and the reported count is the sum over every
        // core in the level.
        BufferBuilder blockVertices = new BufferBuilder();
        for (BlockPos pos : level.getBlockStates().keySet()) {
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity instanceof MilestoneCoreBlockEntity core) {
                renderers.createRenderer(ModBlockEntities.MILESTONE_CORE.get())
                        .render(core, 0.0F, new PoseStack(), type -> blockVertices, FULL_BRIGHT, NO_OVERLAY);
            }
        }
        BufferBuilder itemVertices = new BufferBuilder();
        // The item renderer draws once, for a fresh core stack in the GUI context, whether or not
        // any core is placed.
        clientExtensions.getItemExtensions(ModItems.MILESTONE_CORE.get()).getCustomRenderer().renderByItem(
                new ItemStack(ModItems.MILESTONE_CORE.get()), ItemDisplayContext.GUI, new PoseStack(),
                type -> itemVertices, FULL_BRIGHT, NO_OVERLAY);
        out.accept("Core block renderer drew " + blockVertices.vertices().size() + " vertices; core item renderer drew "
                + itemVertices.vertices().size() + " vertices.");
    }

    private void breakBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A cancelled break event leaves the block in place. Otherwise the block is set to air
        // directly, with no drops.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            out.accept("Could not break " + state + ".");
        } else {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            out.accept("Broke " + state + ".");
        }
    }

    private void light(ServerLevel level, BlockPos from, BlockPos to) {
        // The event carries the state at from before any portal block is placed. If it is not
        // cancelled, the whole box from from to to is filled with portal blocks, with no check for
        // a frame.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(level, from, level.getBlockState(from))).isCanceled()) {
            out.accept("The portal did not light.");
            return;
        }
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            level.setBlock(pos, Blocks.NETHER_PORTAL.defaultBlockState(), 3);
        }
        out.accept("The portal is lit.");
    }

    /** Enters the portal at the player's feet; unless the travel is cancelled, arrives at the same X Y Z. */
    private void travel(ResourceKey<Level> destination) {
        ResourceKey<Level> from = player.level().dimension();
        if (!player.level().getBlockState(player.blockPosition()).is(Blocks.NETHER_PORTAL)) {
            out.accept("There is no portal at " + player.getScoreboardName() + "'s feet.");
            return;
        }
        // portalProcess is set to the feet position only while the event is posted, so listeners
        // see the player as entering a portal. It is cleared at the end whether or not the travel
        // happened.
        player.portalProcess = new PortalProcessor(player.blockPosition());
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, destination)).isCanceled()) {
            out.accept(player.getScoreboardName() + " stays in " + from.location() + ".");
        } else {
            // setServerLevel moves the player without changing coordinates. The changed-dimension
            // event follows, with the old and new dimension keys.
            player.setServerLevel(server.getLevel(destination));
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, destination));
            out.accept(player.getScoreboardName() + " arrived in " + destination.location() + ".");
        }
        player.portalProcess = null;
    }
}
