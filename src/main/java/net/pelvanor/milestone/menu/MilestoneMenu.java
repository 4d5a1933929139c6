/*
 * Runs the menu of a milestone core block: it shows the player's milestone state and assigned task
 * through six synced data values, and takes items for an item-submission task through a one-slot
 * container or a button that uses the main-hand item. The server constructor reads each data value
 * live from the milestone record at the core position for this player. The buffer constructor only
 * reads the position and starts with an empty data array, which the menu's data sync then fills.
 * When a full required count lands in the slot, slotsChanged passes the stack to
 * MilestoneGameplayManager.useItem and returns any leftover once the task reports complete.
 */
package net.pelvanor.milestone.menu;

import net.pelvanor.milestone.milestone.MilestoneGameplayManager;
import net.pelvanor.milestone.milestone.MilestoneRecord;
import net.pelvanor.milestone.milestone.MilestoneState;
import net.pelvanor.milestone.milestone.MilestoneType;
import net.pelvanor.milestone.registry.ModBlocks;
import net.pelvanor.milestone.registry.ModMenus;
import net.pelvanor.milestone.task.ItemSubmissionTaskDefinition;
import net.pelvanor.milestone.task.MilestoneTaskCatalog;
import net.pelvanor.milestone.task.MilestoneTaskDefinition;
import net.pelvanor.milestone.task.MilestoneTaskType;
import net.pelvanor.milestone.task.TaskAssignment;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class MilestoneMenu extends AbstractContainerMenu {
    /**
     * Button id sent to clickMenuButton; any other id is refused there.
     */
    public static final int BUTTON_SUBMIT_MAIN_HAND = 0;

    public static final int SUBMISSION_SLOT_X = 150;
    public static final int SUBMISSION_SLOT_Y = 47;
    public static final int PLAYER_INVENTORY_X = 8;
    public static final int PLAYER_INVENTORY_Y = 155;
    public static final int HOTBAR_Y = 213;

    /**
     * Menu slot layout, with each END exclusive: 0 is the submission slot, 1 to 27 the main
     * inventory, 28 to 36 the hotbar. quickMoveStack depends on this order, which follows the
     * order of the addSlot calls.
     */
    private static final int SUBMISSION_MENU_SLOT = 0;
    private static final int PLAYER_MAIN_START = 1;
    private static final int PLAYER_MAIN_END = 28;
    private static final int PLAYER_HOTBAR_START = 28;
    private static final int PLAYER_HOTBAR_END = 37;

    /**
     * Indices into the synced data. DATA_COUNT must equal createServerData's getCount and the size
     * of the buffer constructor's SimpleContainerData, and checkContainerDataCount enforces this.
     */
    private static final int DATA_STATE = 0;
    private static final int DATA_TYPE = 1;
    private static final int DATA_CONTRIBUTORS = 2;
    private static final int DATA_MINIMUM = 3;
    private static final int DATA_TASK_INDEX = 4;
    private static final int DATA_TASK_COMPLETE = 5;
    private static final int DATA_COUNT = 6;

    private final BlockPos corePos;
    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final SimpleContainer submissionContainer;
    private final Player menuPlayer;
    /**
     * True while trySubmitFromSlot runs, so the container changes it makes cannot start a second
     * submission.
     */
    private boolean processingSubmission;

    /**
     * Uses ContainerLevelAccess.NULL, so stillValid for this menu never checks the block or the
     * distance.
     */
    public MilestoneMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, playerInventory, buffer.readBlockPos(), ContainerLevelAccess.NULL,
                new SimpleContainerData(DATA_COUNT), new SimpleContainer(1));
    }

    public MilestoneMenu(int containerId, Inventory playerInventory, ServerLevel level, BlockPos corePos) {
        this(containerId, playerInventory, corePos, ContainerLevelAccess.create(level, corePos),
                createServerData(level, corePos, playerInventory.player), new SimpleContainer(1));
    }

    private MilestoneMenu(int containerId, Inventory playerInventory, BlockPos corePos,
            ContainerLevelAccess access, ContainerData data, SimpleContainer submissionContainer) {
        super(ModMenus.MILESTONE.get(), containerId);
        // Stored immutable, so a mutable position from the caller cannot change later.
        this.corePos = corePos.immutable();
        this.access = access;
        this.data = data;
        this.submissionContainer = submissionContainer;
        this.menuPlayer = playerInventory.player;
        checkContainerDataCount(data, DATA_COUNT);
        checkContainerSize(submissionContainer, 1);
        // Registers the data values, so broadcastChanges sends them to the other side.
        addDataSlots(data);
        // Every change to the submission container reaches slotsChanged, and that drives automatic
        // submission.
        submissionContainer.addListener(this::slotsChanged);
        addSlot(new Slot(submissionContainer, 0, SUBMISSION_SLOT_X, SUBMISSION_SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Accepts only the task's item, and only while an item-submission task is assigned
                // and not complete.
                ItemSubmissionTaskDefinition task = itemSubmissionTask();
                return task != null && !taskComplete() && stack.is(task.item());
            }

            @Override
            public int getMaxStackSize(ItemStack stack) {
                ItemSubmissionTaskDefinition task = itemSubmissionTask();
                if (task == null || taskComplete() || !stack.is(task.item())) {
                    return 0;
                }
                // This caps the slot at what the task needs. With a count of 32 and a stack limit
                // of 64, the slot holds 32.
                // Each catalog count fits in one stack of its item, as useItem requires, so the
                // cap never falls below the count.
                return Math.min(task.count(), stack.getMaxStackSize());
            }

            @Override
            public boolean isActive() {
                // Hides the slot when there is no open item task, so it can be neither seen nor
                // used.
                return itemSubmissionTask() != null && !taskComplete();
            }
        });

        // Maps row and column to inventory index column + row * 9 + 9. For example, row 1, column
        // 2 gives index 20, drawn at x 44, y 173. These become menu slots 1 to 27.
        int index;
        for (index = 0; index < 3; ++index) {
            for (int column = 0; column < 9; ++column) {
                addSlot(new Slot(playerInventory, column + index * 9 + 9,
                        PLAYER_INVENTORY_X + column * 18, PLAYER_INVENTORY_Y + index * 18));
            }
        }
        // Hotbar inventory indices 0 to 8 become menu slots 28 to 36.
        for (index = 0; index < 9; ++index) {
            addSlot(new Slot(playerInventory, index, PLAYER_INVENTORY_X + index * 18, HOTBAR_Y));
        }
    }

    /**
     * Nothing is cached: each get looks the record up again, so the values follow the record as it
     * changes.
     */
    private static ContainerData createServerData(ServerLevel level, BlockPos corePos, Player player) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                MilestoneRecord record = MilestoneGameplayManager.recordAt(level, corePos);
                if (record == null) {
                    // Without a record, the task index is -1, the same value as when the player
                    // has no assignment, and the other values are 0.
                    return index == DATA_TASK_INDEX ? -1 : 0;
                }
                TaskAssignment assignment = record.assignment(player.getUUID()).orElse(null);
                return switch (index) {
                    case DATA_STATE -> record.state().ordinal();
                    case DATA_TYPE -> record.type().ordinal();
                    case DATA_CONTRIBUTORS -> record.contributorCount();
                    case DATA_MINIMUM -> record.type().minimumContributors();
                    case DATA_TASK_INDEX -> assignment == null ? -1
                            : MilestoneTaskCatalog.indexOf(record.type(), assignment.taskId());
                    case DATA_TASK_COMPLETE -> assignment != null && assignment.completed() ? 1 : 0;
                    default -> 0;
                };
            }

            // Writes are ignored, because the values come only from the record.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public BlockPos corePos() {
        return corePos;
    }

    /**
     * An ordinal outside the enum's range falls back to DORMANT instead of throwing.
     */
    public MilestoneState milestoneState() {
        int index = data.get(DATA_STATE);
        MilestoneState[] values = MilestoneState.values();
        return index >= 0 && index < values.length ? values[index] : MilestoneState.DORMANT;
    }

    /**
     * An ordinal outside the enum's range falls back to GENERIC.
     */
    public MilestoneType milestoneType() {
        int index = data.get(DATA_TYPE);
        MilestoneType[] values = MilestoneType.values();
        return index >= 0 && index < values.length ? values[index] : MilestoneType.GENERIC;
    }

    public int contributorCount() {
        return data.get(DATA_CONTRIBUTORS);
    }

    public int minimumContributors() {
        return data.get(DATA_MINIMUM);
    }

    public boolean taskComplete() {
        return data.get(DATA_TASK_COMPLETE) != 0;
    }

    /**
     * Resolves the synced index through the catalog of the current milestone type, so type and
     * index must be read together.
     */
    public MilestoneTaskDefinition taskDefinition() {
        return MilestoneTaskCatalog.byIndex(milestoneType(), data.get(DATA_TASK_INDEX));
    }

    public MilestoneTaskType taskType() {
        MilestoneTaskDefinition definition = taskDefinition();
        return definition == null ? null : definition.type();
    }

    public MilestoneType.RewardThreshold nextThreshold() {
        return milestoneType().nextThresholdAfter(contributorCount());
    }

    /**
     * Gives null for any task that is not an item submission, and the slot rules treat null as "no
     * item accepted".
     */
    private ItemSubmissionTaskDefinition itemSubmissionTask() {
        MilestoneTaskDefinition definition = taskDefinition();
        return definition instanceof ItemSubmissionTaskDefinition itemTask ? itemTask : null;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == submissionContainer) {
            trySubmitFromSlot();
        }
    }

    private void trySubmitFromSlot() {
        // Only a ServerPlayer can submit, so a menu whose player is not a ServerPlayer only
        // mirrors the slot.
        if (processingSubmission || !(menuPlayer instanceof ServerPlayer serverPlayer)) {
            return;
        }
        ItemSubmissionTaskDefinition task = itemSubmissionTask();
        if (task == null || taskComplete()) {
            return;
        }
        ItemStack stack = submissionContainer.getItem(SUBMISSION_MENU_SLOT);
        // Waits for the full count: with a count of 32 and 20 items in the slot, nothing happens
        // and the items stay.
        if (stack.isEmpty() || !stack.is(task.item()) || stack.getCount() < task.count()) {
            return;
        }
        // Changes to the submission container call back into slotsChanged; block re-entry meanwhile.
        processingSubmission = true;
        try {
            MilestoneGameplayManager.useItem(serverPlayer.serverLevel(), corePos, serverPlayer, stack);
            // Leftover items go back to the inventory only when the task is complete. Otherwise
            // they stay in the slot for a later submission.
            if (taskComplete() && !submissionContainer.getItem(SUBMISSION_MENU_SLOT).isEmpty()) {
                ItemStack remainder = submissionContainer.removeItemNoUpdate(SUBMISSION_MENU_SLOT);
                serverPlayer.getInventory().placeItemBackInInventory(remainder);
            }
            // setChanged fires the listener again, and the flag turns that call into a no-op;
            // broadcastChanges then syncs the slot and the data.
            submissionContainer.setChanged();
            broadcastChanges();
        } finally {
            processingSubmission = false;
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BUTTON_SUBMIT_MAIN_HAND || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        // The main-hand stack is passed whatever its item; useItem's result is not checked, and
        // the method returns true once it is called.
        if (!(taskDefinition() instanceof ItemSubmissionTaskDefinition)) {
            return false;
        }
        MilestoneGameplayManager.useItem(serverPlayer.serverLevel(), corePos, serverPlayer,
                serverPlayer.getMainHandItem());
        broadcastChanges();
        return true;
    }

    /**
     * Shift-click routing. The submission slot empties into the player inventory. Any other stack
     * goes to the submission slot if that slot accepts it, and otherwise moves between the main
     * inventory and the hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == SUBMISSION_MENU_SLOT) {
            // Reverse order fills from slot 36 downward, so the hotbar is tried before the main
            // inventory.
            if (!moveItemStackTo(stack, PLAYER_MAIN_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (slots.get(SUBMISSION_MENU_SLOT).mayPlace(stack)) {
            // The slot's getMaxStackSize limits how much moves, so the rest of a larger stack
            // stays where it was.
            if (!moveItemStackTo(stack, SUBMISSION_MENU_SLOT, SUBMISSION_MENU_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= PLAYER_MAIN_START && index < PLAYER_MAIN_END) {
            if (!moveItemStackTo(stack, PLAYER_HOTBAR_START, PLAYER_HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= PLAYER_HOTBAR_START && index < PLAYER_HOTBAR_END) {
            if (!moveItemStackTo(stack, PLAYER_MAIN_START, PLAYER_MAIN_END, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared through setByPlayer. A partly moved stack only marks
        // its slot changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, submissionContainer);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.MILESTONE_CORE.get());
    }
}
