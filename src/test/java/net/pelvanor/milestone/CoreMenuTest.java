/*
 * Checks what happens when players use a core: discovery and finder recording on the first
 * empty-handed use, offerings made from the hand, the submission slot, buttons, shift clicks,
 * per-player tasks, and the drawn screen and renderers. Tests that need an offering reroll Dev's
 * task to an item submission task and open the menu by looking at the core and using it
 * empty-handed. They then drive the open menu through the offer, button, shift and close actions.
 */
package net.pelvanor.milestone;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.pelvanor.milestone.menu.MilestoneMenu;
import net.pelvanor.milestone.milestone.MilestoneState;
import net.pelvanor.milestone.resonance.RetractionManager;
import net.pelvanor.milestone.task.ItemSubmissionTaskDefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CoreMenuTest extends HostTest {
    /**
     * Set by openWithOffering. item is the registry path of the task item, because give looks
     * names up in the minecraft namespace.
     */
    private ItemSubmissionTaskDefinition task;
    private String item;

    /** Spawns a core, gives Dev an offering task and opens the core's menu. */
    private MilestoneMenu openWithOffering() {
        spawnCore();
        task = rerollTo(ItemSubmissionTaskDefinition.class);
        item = BuiltInRegistries.ITEM.getKey(task.item()).getPath();
        run("look 0 64 2", "use");
        return (MilestoneMenu) host.player().containerMenu;
    }

    /**
     * Counts the wanted item over every inventory slot, so items moved between the hotbar and the
     * main inventory still count.
     */
    private int held(Item wanted) {
        Inventory inventory = host.player().getInventory();
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            count += inventory.getItem(slot).is(wanted) ? inventory.getItem(slot).getCount() : 0;
        }
        return count;
    }

    @Test
    void usingTheCoreEmptyHandedDiscoversItOpensTheMenuAndAssignsATask() {
        UUID id = spawnCore().id();
        run("look 0 63 3", "/milestone resonate");
        String said = run("look 0 64 2", "use");
        assertSaid("[Dev] Dev discovered Awakening Milestone.", said);
        assertSaid("[Dev] You are recorded as this Milestone's finder.", said);
        assertInstanceOf(MilestoneMenu.class, host.player().containerMenu);
        assertEquals(MilestoneState.DISCOVERED, record().state());
        assertTrue(RetractionManager.get(host.server(), id).isPresent());
        assertTrue(record().assignment(host.player().getUUID()).isPresent());
        // Alex using the core afterwards gets no discovery message, and the finder stays Dev.
        assertFalse(run("as Alex", "look 0 64 2", "use").contains("discovered"));
        assertEquals(host.server().getPlayerList().getPlayerByName("Dev").getUUID(), record().discoveredBy());
    }

    @Test
    void usingTheCoreWithAnItemRejectsItWithTheClueOrAcceptsTheOffering() {
        spawnCore();
        task = rerollTo(ItemSubmissionTaskDefinition.class);
        // The wrong item is offered in the right count, and the reply must include the task's
        // clue.
        String said = run("look 0 64 2", "give diamond " + task.count(), "use");
        assertSaid("The Core rejects this offering.", said);
        assertSaid("Your clue: " + task.clue(), said);
        said = run("give " + BuiltInRegistries.ITEM.getKey(task.item()).getPath() + " " + task.count(), "use");
        assertSaid("The Core accepts your contribution.", said);
        assertSaid("Dev contributed to Awakening Milestone (1/4).", said);
        assertTrue(host.player().getMainHandItem().isEmpty());
        // A player who has already contributed is refused a second offering.
        assertSaid("You have already contributed to this Milestone.", run("give diamond 1", "use"));
    }

    @Test
    void theSubmissionSlotTakesOnlyTheTaskItemAndSubmitsAtTheFullCount() {
        MilestoneMenu menu = openWithOffering();
        run("give diamond 5", "offer");
        assertFalse(menu.slots.get(0).hasItem());
        run("give " + item + " " + (task.count() - 1), "offer");
        assertEquals(task.count() - 1, menu.slots.get(0).getItem().getCount());
        assertFalse(menu.taskComplete());
        // With count minus 1 already in the slot, one more of the 16 completes the task. The
        // submission empties the slot and 15 stay held.
        run("give " + item + " 16", "offer");
        assertTrue(menu.taskComplete());
        assertFalse(menu.slots.get(0).hasItem());
        assertEquals(15, held(task.item()));
        assertEquals(1, record().contributorCount());
    }

    @Test
    void closingReturnsThePartOfferAndButtonZeroSubmitsTheMainHand() {
        MilestoneMenu menu = openWithOffering();
        // Closing the menu gives the count minus 1 left in the slot back to the inventory.
        run("give " + item + " " + (task.count() - 1), "offer", "close");
        assertEquals(task.count() - 1, held(task.item()));
        assertFalse(menu.clickMenuButton(host.player(), 1));
        // give air 0 empties the hand, so use opens the menu again instead of making an offering.
        // button 0 then submits the full-count stack now held.
        run("give air 0", "use", "give " + item + " " + task.count(), "button 0");
        assertTrue(((MilestoneMenu) host.player().containerMenu).taskComplete());
    }

    @Test
    void shiftClickMovesTaskItemsIntoTheSlotAndOtherStacksBetweenInventoryAndHotbar() {
        MilestoneMenu menu = openWithOffering();
        // Menu slot 28 holds the main-hand stack. Count plus 3 goes in, the task takes its count
        // and 3 stay in hand. The diamonds at 28 then go to inventory slot 9, which is menu slot
        // 1, and shift 1 moves them back out of it.
        run("give " + item + " " + (task.count() + 3), "shift 28");
        assertTrue(menu.taskComplete());
        assertEquals(3, host.player().getMainHandItem().getCount());
        run("give diamond 5", "shift 28");
        assertEquals(5, host.player().getInventory().getItem(9).getCount());
        run("shift 1");
        assertTrue(host.player().getInventory().getItem(9).isEmpty());
        assertEquals(5, held(Items.DIAMOND));
    }

    @Test
    void eachViewerSeesTheirOwnTask() {
        spawnCore();
        run("look 0 64 2", "use");
        MilestoneMenu devMenu = (MilestoneMenu) host.player().containerMenu;
        // task() gives the current player's task, so the two menus differ once as has switched to
        // Alex.
        assertEquals(task(), devMenu.taskDefinition());
        run("as Alex", "look 0 64 2", "use");
        MilestoneMenu alexMenu = (MilestoneMenu) host.player().containerMenu;
        assertEquals(task(), alexMenu.taskDefinition());
        assertNotEquals(devMenu.taskDefinition(), alexMenu.taskDefinition());
    }

    @Test
    void theScreenIsDrawnFromTheSyncedMenuOverTheBackground(@TempDir Path dir) throws IOException {
        openWithOffering();
        File file = dir.resolve("screen.png").toFile();
        assertSaid("Drew the Awakening Milestone screen to " + file + ".", run("render " + file));
        BufferedImage image = ImageIO.read(file);
        // Expected colours at three fixed pixels of the 176 by 238 drawing.
        assertEquals(0xFFC6C6C6, image.getRGB(170, 2));
        assertEquals(0xFF555555, image.getRGB(100, 114));
        assertEquals(0xFF8B8B8B, image.getRGB(149, 46));
        boolean text = false;
        // Row 12, from x 8 to 99, must have at least one pixel that differs from the colour
        // checked at 170, 2.
        for (int x = 8; x < 100; x++) {
            text |= image.getRGB(x, 12) != 0xFFC6C6C6;
        }
        assertTrue(text);
    }

    @Test
    void theCoreRenderersDrawTheCoreGeometry() {
        spawnCore();
        // With no menu open, render reports that and still draws the one placed core and the core
        // item, 144 vertices each.
        assertSaid("No menu is open.\nCore block renderer drew 144 vertices; core item renderer drew 144 vertices.", run("render x.png"));
    }
}
