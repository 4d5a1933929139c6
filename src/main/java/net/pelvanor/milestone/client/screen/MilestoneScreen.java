/*
 * Draws the milestone menu's panel: the background texture, an offer slot frame, a contributor
 * progress bar, and text about the milestone, its task, its contributors and the next reward.
 * Every value is read from the MilestoneMenu on each frame. renderBg paints the textured layer in
 * absolute screen coordinates, then renderLabels draws text relative to the panel's top-left
 * corner. The slot frame, the narrower clue width and the "Offer" label all depend on the same
 * test (an ItemSubmissionTaskDefinition that is not yet complete), so those three checks must stay
 * in step.
 */
package net.pelvanor.milestone.client.screen;

import java.util.List;
import java.util.Locale;

import net.pelvanor.milestone.menu.MilestoneMenu;
import net.pelvanor.milestone.milestone.MilestoneType;
import net.pelvanor.milestone.task.AdvancementTaskDefinition;
import net.pelvanor.milestone.task.ItemSubmissionTaskDefinition;
import net.pelvanor.milestone.task.KillTaskDefinition;
import net.pelvanor.milestone.task.MilestoneTaskDefinition;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/**
 * A 176×238 milestone panel drawn from the mod's custom texture. Vanilla's slot
 * sprite marks the offer slot while an item submission task is still open.
 */
public final class MilestoneScreen extends AbstractContainerScreen<MilestoneMenu> {
    /**
     * Only the top-left 176×238 region of this texture is drawn, matching imageWidth and
     * imageHeight set in the constructor.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("milestone",
            "textures/gui/milestone_core.png");
    private static final ResourceLocation SLOT_SPRITE =
            ResourceLocation.withDefaultNamespace("container/slot");
    private static final int VANILLA_TEXT = 0x404040;
    private static final int MUTED_TEXT = 0x606060;
    private static final int COMPLETE_TEXT = 0x208020;
    private static final int INCOMPLETE_TEXT = 0xa03030;
    /**
     * fill takes ARGB colours, so the two bar colours carry a full alpha byte, unlike the text
     * colours above.
     */
    private static final int PROGRESS_BG = 0xff555555;
    private static final int PROGRESS_FILL = 0xff80b918;

    public MilestoneScreen(MilestoneMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 238;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // The inventory label at y 144 sits below the two reward lines drawn at y 121 and 130.
        this.inventoryLabelY = 144;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, the slots and the labels, so the tooltip is drawn
        // after it and appears on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        MilestoneTaskDefinition task = menu.taskDefinition();
        if (task instanceof ItemSubmissionTaskDefinition && !menu.taskComplete()) {
            // An 18×18 sprite offset by one pixel frames the 16×16 item slot at the menu's
            // submission position.
            graphics.blitSprite(SLOT_SPRITE, leftPos + MilestoneMenu.SUBMISSION_SLOT_X - 1,
                    topPos + MilestoneMenu.SUBMISSION_SLOT_Y - 1, 18, 18);
        }

        int contributors = menu.contributorCount();
        // The target is the larger of the minimum contributor count and the type's final reward
        // threshold, so the bar is only full once both are reached.
        int target = Math.max(menu.minimumContributors(), menu.milestoneType().finalThreshold());
        int barX = leftPos + 8;
        int barY = topPos + 112;
        int barWidth = 160;
        graphics.fill(barX, barY, barX + barWidth, barY + 5, PROGRESS_BG);
        // The guard avoids dividing by zero and skips drawing an empty fill.
        if (target > 0 && contributors > 0) {
            // With 3 of 6 contributors this gives round(160 × 0.5) = 80 pixels; 9 of 6 gives 240,
            // which is clamped to the 160-pixel bar.
            int fill = Math.min(barWidth, (int) Math.round(barWidth * (contributors / (double) target)));
            graphics.fill(barX, barY, barX + fill, barY + 5, PROGRESS_FILL);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        MilestoneTaskDefinition task = menu.taskDefinition();
        graphics.drawString(font, menu.milestoneType().displayName(), titleLabelX, titleLabelY,
                VANILLA_TEXT, false);
        graphics.drawString(font, "State: " + pretty(menu.milestoneState().name()), 8, 18,
                MUTED_TEXT, false);

        graphics.drawString(font, taskHeading(task), 8, 34, VANILLA_TEXT, false);
        // The width of 136 keeps clue text out of the right-hand column that holds the offer slot
        // and its label at x 143; otherwise the full 160 pixels are used.
        int clueWidth = task instanceof ItemSubmissionTaskDefinition && !menu.taskComplete() ? 136 : 160;
        // A null task fails every instanceof test, so the heading falls back to "Task" and the
        // mode line to "No completion method available."
        String clue = task == null ? "No task assigned." : task.clue();
        List<FormattedCharSequence> lines = font.split(Component.literal(clue), clueWidth);
        int clueY = 46;
        // At most four 9-pixel lines are drawn from y 46, so they end before the status line at y
        // 84; any further text is dropped.
        for (int i = 0; i < Math.min(lines.size(), 4); i++) {
            graphics.drawString(font, lines.get(i), 8, clueY + i * 9, VANILLA_TEXT, false);
        }
        // Label above the offer slot.
        if (task instanceof ItemSubmissionTaskDefinition && !menu.taskComplete()) {
            graphics.drawString(font, "Offer", 143, 34, MUTED_TEXT, false);
        }

        String status = menu.taskComplete() ? "Complete" : "Incomplete";
        graphics.drawString(font, "Status: " + status, 8, 84,
                menu.taskComplete() ? COMPLETE_TEXT : INCOMPLETE_TEXT, false);
        graphics.drawString(font, completionMode(task), 8, 95, MUTED_TEXT, false);
        int contributors = menu.contributorCount();
        int required = menu.minimumContributors();
        // Shows minimumContributors alone, while the bar in renderBg measures against the larger
        // of that count and the final threshold.
        graphics.drawString(font, "Contributors: " + contributors + "/" + required + " required",
                8, 103, VANILLA_TEXT, false);

        MilestoneType.RewardThreshold next = menu.nextThreshold();
        // A null next threshold means every participation reward has been reached.
        String nextText = next == null ? "All participation rewards unlocked"
                : "Next: " + next.contributors() + " - " + next.description();
        List<FormattedCharSequence> rewardLines = font.split(Component.literal(nextText), 160);
        // Up to two lines are drawn at y 121 and 130; a longer reward text is cut off.
        for (int i = 0; i < Math.min(rewardLines.size(), 2); i++) {
            graphics.drawString(font, rewardLines.get(i), 8, 121 + i * 9, MUTED_TEXT, false);
        }

        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                VANILLA_TEXT, false);
    }

    private static String taskHeading(MilestoneTaskDefinition task) {
        if (task instanceof ItemSubmissionTaskDefinition) {
            return "Offering";
        }
        if (task instanceof KillTaskDefinition) {
            return "Hunt";
        }
        if (task instanceof AdvancementTaskDefinition) {
            return "Advancement";
        }
        return "Task";
    }

    private static String completionMode(MilestoneTaskDefinition task) {
        if (task instanceof ItemSubmissionTaskDefinition) {
            return "Drag the item into the slot.";
        }
        if (task instanceof KillTaskDefinition) {
            return "Automatic: killing blow.";
        }
        if (task instanceof AdvancementTaskDefinition) {
            return "Automatic: advancement.";
        }
        return "No completion method available.";
    }

    private static String pretty(String raw) {
        // Locale.ROOT keeps the lowercasing independent of the player's locale, so a name such as
        // "SOME_STATE" is shown as "some state".
        return raw.toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
