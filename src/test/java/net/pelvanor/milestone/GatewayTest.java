/*
 * Checks how Nether portals, travel and public gateway registration follow the unlocks of a
 * nether_gate Milestone. Each test drives the example server with text commands through run and
 * matches the printed lines with assertSaid. Some tests also read world blocks or the
 * PublicGatewayManager records. The contributor count decides the tier. Four fake contributors
 * give one public slot, five give two and six give three. Seven unlock personal portals, after
 * which any portal works and registration is refused.
 */
package net.pelvanor.milestone;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.pelvanor.milestone.gateway.GatewayPortalArea;
import net.pelvanor.milestone.gateway.PublicGatewayManager;
import net.pelvanor.milestone.gateway.PublicGatewayRecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GatewayTest extends HostTest {
    /** A Nether milestone with that many contributors, and so its unlocks. */
    private void netherContributors(int count) {
        spawnCore();
        run("/milestone settype nether_gate", "/milestone contributor addfake " + count);
    }

    @Test
    void aPortalLightsOnlyAfterTheSharedGatewayUnlock() {
        // No core exists yet, so lighting fails and the middle block of the 2,64..66,0 column
        // stays air. After four contributors the same frame lights.
        assertSaid("The portal did not light.", run("light 2 64 0 2 66 0"));
        assertTrue(level().getBlockState(new BlockPos(2, 65, 0)).isAir());
        netherContributors(4);
        assertSaid("The portal is lit.", run("light 2 64 0 2 66 0"));
        assertTrue(level().getBlockState(new BlockPos(2, 65, 0)).is(Blocks.NETHER_PORTAL));
    }

    @Test
    void travelIsDeniedWhileSealedOrUnregisteredAndAGatewayAnchorsItsArrivalSide() {
        spawnCore();
        // The two portal blocks sit at Dev's own position, so travel starts from inside a portal
        // without any lighting step.
        run("/milestone settype nether_gate", "setblock 0 64 0 nether_portal", "setblock 0 65 0 nether_portal");
        assertSaid("The Nether is still sealed. Complete the Nether Milestone first.", run("travel nether"));
        run("/milestone contributor addfake 4");
        // Four contributors unlock the shared gateway, but this portal is not registered, so
        // travel is still refused and Dev stays in the overworld.
        assertSaid("This portal is not an active public Milestone gateway yet.", run("travel nether"));
        assertTrue(host.player().level().dimension() == Level.OVERWORLD);

        // The trailing "nether" puts this portal block in the Nether at 1,64,0, where the arrival
        // side is later expected to be anchored.
        run("/milestone gateway register", "setblock 1 64 0 nether_portal nether");
        String said = run("travel nether");
        assertSaid("Dev arrived in minecraft:the_nether.", said);
        assertSaid("The public gateway anchors to this side of the portal.", said);
        // Index 1 holds the arrival side. Both of its corners are 1,64,0 because the arrival
        // portal is a single block.
        PublicGatewayRecord gateway = PublicGatewayManager.sorted(host.server()).get(0);
        assertEquals(new GatewayPortalArea("minecraft:the_nether", new BlockPos(1, 64, 0), new BlockPos(1, 64, 0)),
                gateway.sides().get(1));
        // Standing on the anchored Nether block, travel leads back to the overworld.
        assertSaid("Dev arrived in minecraft:overworld.", run("tp 1 64 0", "travel overworld"));
    }

    @Test
    void afterPersonalPortalsEveryPortalWorks() {
        // Seven contributors unlock personal portals, so an unregistered portal works and no
        // anchoring message is printed.
        netherContributors(7);
        String said = run("setblock 0 64 0 nether_portal", "travel nether");
        assertSaid("Dev arrived in minecraft:the_nether.", said);
        assertFalse(said.contains("anchors"));
    }

    @Test
    void gatewayRegisterListUnregisterAndClear() {
        netherContributors(4);
        // Dev is at 0,64,0 and no portal exists yet, so the 8-block search finds nothing.
        assertSaid("No lit Nether portal found within 8 blocks.", run("/milestone gateway register"));
        // The lit frame spans x 2 to 3 and y 64 to 66. The list reports it at 2, 64, 0.
        run("light 2 64 0 3 66 0");
        assertSaid("(1/1).", run("/milestone gateway register"));
        assertSaid("That portal is already a registered public gateway.", run("/milestone gateway register"));
        String list = run("/milestone gateway list");
        assertSaid("Public Nether gateways: 1/1", list);
        assertSaid(" | minecraft:overworld @ 2, 64, 0", list);
        // A second portal at 9,64,9, with Dev beside it, hits the one-slot budget that four
        // contributors give.
        assertSaid("All public gateway slots are in use (1/1).", run("setblock 9 64 9 nether_portal", "tp 9 64 8", "/milestone gateway register"));
        // Dev is still at 9,64,8, out of reach of the registered portal and near only the
        // unregistered one.
        assertSaid("That portal is not part of a registered public gateway.", run("/milestone gateway unregister"));
        assertSaid("Unregistered public gateway ", run("tp 0 64 0", "/milestone gateway unregister"));
        // Re-registers the portal near the origin, so clear has exactly one registration to
        // remove.
        assertSaid("Cleared 1 public Nether gateway registration(s).", run("/milestone gateway register", "/milestone gateway clear"));
        assertSaid("Public Nether gateways: 0/1", run("/milestone gateway list"));
    }

    @Test
    void theGatewayBudgetFollowsTheUnlocks() {
        // No core and no unlocks exist yet, so there is no slot at all.
        assertSaid("No public Nether gateway slot has been unlocked yet.", run("/milestone gateway register"));
        netherContributors(5);
        assertSaid("Public Nether gateways: 0/2", run("/milestone gateway list"));
        assertSaid("Public Nether gateways: 0/3", run("/milestone contributor addfake 1", "/milestone gateway list"));
        // The seventh contributor replaces the slot count with unlimited personal portals.
        assertSaid("0/unlimited (personal portals unlocked)", run("/milestone contributor addfake 1", "/milestone gateway list"));
        assertSaid("Personal Nether portals are already unlocked; public registration is no longer required.",
                run("/milestone gateway register"));
    }
}
