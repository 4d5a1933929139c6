/*
 * Draws the milestone core model by hand as six textured boxes in model pixel units, where 16
 * pixels span one block. render requests one buffer and calls renderElement once per box;
 * renderElement rotates the pose about the box's pivot and emits six faces through quad, which
 * writes four vertices through vertex. Each box pushes and pops its own pose, so one box's
 * rotation never carries over to the next box or back to the caller.
 */
package net.pelvanor.milestone.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.pelvanor.milestone.Milestone;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class MilestoneCoreGeometry {
    /**
     * Converts model pixels to block units, for example 15 pixels becomes 15/16 = 0.9375 of a
     * block.
     */
    private static final float PIXEL = 1.0F / 16.0F;
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            Milestone.MOD_ID,
            "textures/block/milestone_core.png");

    private MilestoneCoreGeometry() {
    }

    public static void render(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        // The buffer is fetched once and shared by all six boxes; the cutout-no-cull type discards
        // transparent texels and draws faces from both sides.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));

        // Base slab spanning pixels (1,0,1) to (15,7,15), 14 by 7 by 14 with no rotation; its up
        // face maps the 14 by 14 texture region (1,1)-(15,15).
        renderElement(
                poseStack,
                consumer,
                packedLight,
                packedOverlay,
                1.0F, 0.0F, 1.0F,
                15.0F, 7.0F, 15.0F,
                1.0F, 0.0F, 1.0F,
                0.0F, 0.0F, 0.0F,
                uv(1.0F, 0.0F, 15.0F, 7.0F),
                uv(1.0F, 0.0F, 15.0F, 7.0F),
                uv(1.0F, 0.0F, 15.0F, 7.0F),
                uv(1.0F, 0.0F, 15.0F, 7.0F),
                uv(1.0F, 1.0F, 15.0F, 15.0F),
                uv(2.0F, 1.0F, 16.0F, 8.0F));

        // Bar 2 by 2 by 10 along z on the low-x side, tilted -15 degrees about Z around its corner
        // (1,7,3).
        renderElement(
                poseStack,
                consumer,
                packedLight,
                packedOverlay,
                1.0F, 7.0F, 3.0F,
                3.0F, 9.0F, 13.0F,
                1.0F, 7.0F, 3.0F,
                0.0F, 0.0F, -15.0F,
                uv(0.0F, 0.0F, 2.0F, 10.0F),
                uv(0.0F, 0.0F, 2.0F, 10.0F),
                uv(0.0F, 0.0F, 2.0F, 10.0F),
                uv(0.0F, 0.0F, 2.0F, 10.0F),
                uv(0.0F, 0.0F, 2.0F, 10.0F),
                uv(0.0F, 0.0F, 2.0F, 10.0F));

        // Bar spanning x 15 to 17, so before rotation it reaches a pixel past the block edge; it
        // is turned 105 degrees about Z around (15,7,3).
        renderElement(
                poseStack,
                consumer,
                packedLight,
                packedOverlay,
                15.0F, 7.0F, 3.0F,
                17.0F, 9.0F, 13.0F,
                15.0F, 7.0F, 3.0F,
                0.0F, 0.0F, 105.0F,
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(3.0F, 6.0F, 13.0F, 8.0F),
                uv(0.0F, 3.0F, 2.0F, 13.0F));

        // Bar 10 by 2 by 2 along x on the low-z side, tilted 15 degrees about X around (3,7,1).
        renderElement(
                poseStack,
                consumer,
                packedLight,
                packedOverlay,
                3.0F, 7.0F, 1.0F,
                13.0F, 9.0F, 3.0F,
                3.0F, 7.0F, 1.0F,
                15.0F, 0.0F, 0.0F,
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F));

        // Bar spanning z 15 to 17, also past the block edge before rotation, turned -105 degrees
        // about X around (3,7,15).
        renderElement(
                poseStack,
                consumer,
                packedLight,
                packedOverlay,
                3.0F, 7.0F, 15.0F,
                13.0F, 9.0F, 17.0F,
                3.0F, 7.0F, 15.0F,
                -105.0F, 0.0F, 0.0F,
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F),
                uv(0.0F, 1.0F, 10.0F, 3.0F));

        // Plate 8 by 1 by 8 on top of the slab; its up face uses the whole texture (0,0)-(16,16),
        // while its other faces use the 8 by 8 corner.
        renderElement(
                poseStack,
                consumer,
                packedLight,
                packedOverlay,
                4.0F, 7.0F, 4.0F,
                12.0F, 8.0F, 12.0F,
                4.0F, 7.0F, 4.0F,
                0.0F, 0.0F, 0.0F,
                uv(0.0F, 0.0F, 8.0F, 8.0F),
                uv(0.0F, 0.0F, 8.0F, 8.0F),
                uv(0.0F, 0.0F, 8.0F, 8.0F),
                uv(0.0F, 0.0F, 8.0F, 8.0F),
                uv(0.0F, 0.0F, 16.0F, 16.0F),
                uv(0.0F, 0.0F, 8.0F, 8.0F));
    }

    /**
     * Coordinates are given in sixteenths of the texture and scaled to the 0 to 1 range, for
     * example uv(1,0,15,7) gives (0.0625, 0, 0.9375, 0.4375).
     */
    private static Uv uv(float u0, float v0, float u1, float v1) {
        return new Uv(u0 / 16.0F, v0 / 16.0F, u1 / 16.0F, v1 / 16.0F);
    }

    /**
     * The from and to corners and the pivot are in pixels, the rotations are in degrees about the
     * pivot, and there is one Uv for each face.
     */
    private static void renderElement(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            int packedOverlay,
            float fromX,
            float fromY,
            float fromZ,
            float toX,
            float toY,
            float toZ,
            float originX,
            float originY,
            float originZ,
            float rotateX,
            float rotateY,
            float rotateZ,
            Uv north,
            Uv east,
            Uv south,
            Uv west,
            Uv up,
            Uv down) {
        // Must be paired with the popPose at the end of this method; otherwise this box's rotation
        // would be applied to later boxes and to whatever the caller draws next.
        poseStack.pushPose();

        // Translating to the pivot, rotating, and translating back rotates the box about the pivot
        // rather than about the block origin. Every shown call sets at most one non-zero angle, so
        // the X, Y, Z order does not change the result here.
        poseStack.translate(originX * PIXEL, originY * PIXEL, originZ * PIXEL);
        // Zero angles are skipped, so unrotated boxes get no extra matrix multiply.
        if (rotateX != 0.0F) {
            poseStack.mulPose(Axis.XP.rotationDegrees(rotateX));
        }
        if (rotateY != 0.0F) {
            poseStack.mulPose(Axis.YP.rotationDegrees(rotateY));
        }
        if (rotateZ != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(rotateZ));
        }
        poseStack.translate(-originX * PIXEL, -originY * PIXEL, -originZ * PIXEL);

        // Box corners converted to block units, for example toX 15 becomes 0.9375.
        float x0 = fromX * PIXEL;
        float y0 = fromY * PIXEL;
        float z0 = fromZ * PIXEL;
        float x1 = toX * PIXEL;
        float y1 = toY * PIXEL;
        float z1 = toZ * PIXEL;

        // For this face and the other side faces, the vertices run top-left, bottom-left,
        // bottom-right, top-right as seen from outside the face, with u0 and v0 at the top-left,
        // so the texture appears upright and not mirrored.
        quad(
                poseStack, consumer, packedLight, packedOverlay,
                x1, y1, z0, north.u0(), north.v0(),
                x1, y0, z0, north.u0(), north.v1(),
                x0, y0, z0, north.u1(), north.v1(),
                x0, y1, z0, north.u1(), north.v0(),
                0.0F, 0.0F, -1.0F);
        quad(
                poseStack, consumer, packedLight, packedOverlay,
                x1, y1, z1, east.u0(), east.v0(),
                x1, y0, z1, east.u0(), east.v1(),
                x1, y0, z0, east.u1(), east.v1(),
                x1, y1, z0, east.u1(), east.v0(),
                1.0F, 0.0F, 0.0F);
        quad(
                poseStack, consumer, packedLight, packedOverlay,
                x0, y1, z1, south.u0(), south.v0(),
                x0, y0, z1, south.u0(), south.v1(),
                x1, y0, z1, south.u1(), south.v1(),
                x1, y1, z1, south.u1(), south.v0(),
                0.0F, 0.0F, 1.0F);
        quad(
                poseStack, consumer, packedLight, packedOverlay,
                x0, y1, z0, west.u0(), west.v0(),
                x0, y0, z0, west.u0(), west.v1(),
                x0, y0, z1, west.u1(), west.v1(),
                x0, y1, z1, west.u1(), west.v0(),
                -1.0F, 0.0F, 0.0F);
        // On the up face u runs along x and v runs along z from z0 to z1.
        quad(
                poseStack, consumer, packedLight, packedOverlay,
                x0, y1, z0, up.u0(), up.v0(),
                x0, y1, z1, up.u0(), up.v1(),
                x1, y1, z1, up.u1(), up.v1(),
                x1, y1, z0, up.u1(), up.v0(),
                0.0F, 1.0F, 0.0F);
        // On the down face v runs the opposite way, from z1 to z0.
        quad(
                poseStack, consumer, packedLight, packedOverlay,
                x0, y0, z1, down.u0(), down.v0(),
                x0, y0, z0, down.u0(), down.v1(),
                x1, y0, z0, down.u1(), down.v1(),
                x1, y0, z1, down.u1(), down.v0(),
                0.0F, -1.0F, 0.0F);

        poseStack.popPose();
    }

    private static void quad(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            int packedOverlay,
            float x0,
            float y0,
            float z0,
            float u0,
            float v0,
            float x1,
            float y1,
            float z1,
            float u1,
            float v1,
            float x2,
            float y2,
            float z2,
            float u2,
            float v2,
            float x3,
            float y3,
            float z3,
            float u3,
            float v3,
            float normalX,
            float normalY,
            float normalZ) {
        // The current pose, which includes this box's pivot rotation, is read once and shared by
        // the quad's four vertices.
        PoseStack.Pose pose = poseStack.last();
        vertex(consumer, pose, packedLight, packedOverlay, x0, y0, z0, u0, v0, normalX, normalY, normalZ);
        vertex(consumer, pose, packedLight, packedOverlay, x1, y1, z1, u1, v1, normalX, normalY, normalZ);
        vertex(consumer, pose, packedLight, packedOverlay, x2, y2, z2, u2, v2, normalX, normalY, normalZ);
        vertex(consumer, pose, packedLight, packedOverlay, x3, y3, z3, u3, v3, normalX, normalY, normalZ);
    }

    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            int packedLight,
            int packedOverlay,
            float x,
            float y,
            float z,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ) {
        // White, fully opaque colour leaves the texture untinted. Every attribute is set for each
        // vertex because the entity vertex format needs position, colour, UV, overlay, light and
        // normal; passing the pose to setNormal rotates the axis-aligned normals with the box so
        // that tilted faces are shaded correctly.
        consumer
                .addVertex(pose.pose(), x, y, z)
                .setColor(1.0F, 1.0F, 1.0F, 1.0F)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Holds one face's texture corners, already scaled to the 0 to 1 range by uv.
     */
    private record Uv(float u0, float v0, float u1, float v1) {
    }
}
