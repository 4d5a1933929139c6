// Stand-in for Minecraft 1.21.1's GuiGraphics: draws rectangles, textures from the resources and text into an image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final int SPRITE_FRAME = 0xFF8B8B8B;

    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image) {
        this.graphics = image.createGraphics();
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Only the pose's translation is applied here, while Minecraft transforms by the whole matrix,
     * rotation and scale included.
     */
    private int x(int x) {
        return x + (int) pose.last().pose().m30();
    }

    private int y(int y) {
        return y + (int) pose.last().pose().m31();
    }

    /** color is ARGB. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(x(Math.min(x1, x2)), y(Math.min(y1, y2)), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Copies a region of a 256×256 texture sheet from assets/namespace/path. */
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        String path = "/assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = GuiGraphics.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing texture " + texture);
            }
            // Cuts u and v from the image's own pixels, so it agrees with Minecraft's 256×256
            // sheet only for files of that size.
            graphics.drawImage(ImageIO.read(in).getSubimage(u, v, width, height), x(x), y(y), null);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Vanilla's GUI sprites are not in these resources; the sprite's area is drawn as a frame. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        graphics.setColor(new Color(SPRITE_FRAME, true));
        graphics.drawRect(x(x), y(y), width - 1, height - 1);
    }

    /** Draws at the text's top-left corner; color without alpha is opaque. Returns the end x. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        graphics.setFont(font.awtFont());
        if (dropShadow) {
            graphics.setColor(new Color((color & 0xFCFCFC) >> 2));
            graphics.drawString(text, x(x) + 1, y(y) + 1 + font.lineHeight - 1);
        }
        // The alpha is dropped, so text is always opaque, while Minecraft keeps a given alpha.
        graphics.setColor(new Color(color & 0xFFFFFF));
        graphics.drawString(text, x(x), y(y) + font.lineHeight - 1);
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }
}
