// Stand-in for Minecraft's SpriteContents: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.Arrays;
import net.minecraft.resources.Identifier;

/** A sprite's name, frame size and the image its frames come from. */
public class SpriteContents implements AutoCloseable {
    private final Identifier name;
    private final int width;
    private final int height;
    private final NativeImage originalImage;
    private final int[] frames;

    public SpriteContents(Identifier name, int width, int height, NativeImage originalImage, int... frames) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.originalImage = originalImage;
        this.frames = frames.length == 0 ? new int[] {0} : frames.clone();
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** The distinct frame indices in order of first use (a fastutil IntList in the game). */
    public UniqueFrames getUniqueFrames() {
        int[] unique = Arrays.stream(frames).distinct().toArray();
        return index -> unique[index];
    }

    /** Whether the texel (x, y) of the given frame is fully transparent; frames run across, then down the image. */
    public boolean isTransparent(int frame, int x, int y) {
        int framesPerRow = originalImage.getWidth() / width;
        int frameX = frame % framesPerRow * width;
        int frameY = frame / framesPerRow * height;
        return (originalImage.getPixel(frameX + x, frameY + y) >>> 24) == 0;
    }

    @Override
    public void close() {
        originalImage.close();
    }

    @FunctionalInterface
    public interface UniqueFrames {
        int getInt(int index);
    }
}
