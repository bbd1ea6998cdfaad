// Stand-in for Minecraft's ScreenRectangle: not the game, only what syrevel-relics calls.
// An axis-aligned rectangle of GUI pixels.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record ScreenRectangle(ScreenPosition position, int width, int height) {
    public ScreenRectangle(int x, int y, int width, int height) {
        this(new ScreenPosition(x, y), width, height);
    }

    public static ScreenRectangle empty() { return new ScreenRectangle(0, 0, 0, 0); }

    public int left() { return position.x(); }
    public int top() { return position.y(); }
    public int right() { return position.x() + width; }
    public int bottom() { return position.y() + height; }

    /** The overlap of the two, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int left = Math.max(left(), other.left());
        int top = Math.max(top(), other.top());
        int right = Math.min(right(), other.right());
        int bottom = Math.min(bottom(), other.bottom());
        return left < right && top < bottom ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }

    /** The smallest rectangle holding all four corners moved by the pose. */
    public ScreenRectangle transformMaxBounds(Matrix3x2fc pose) {
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        Vector2f corner = new Vector2f();
        int[][] corners = {{left(), top()}, {right(), top()}, {left(), bottom()}, {right(), bottom()}};
        for (int[] c : corners) {
            pose.transformPosition(c[0], c[1], corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
        }
        int x = (int) Math.floor(minX);
        int y = (int) Math.floor(minY);
        return new ScreenRectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
    }

    /** The rectangle moved by the pose's translation only. */
    public ScreenRectangle transformAxisAligned(Matrix3x2fc pose) {
        Vector2f start = pose.transformPosition(left(), top(), new Vector2f());
        Vector2f end = pose.transformPosition(right(), bottom(), new Vector2f());
        return new ScreenRectangle((int) Math.floor(start.x), (int) Math.floor(start.y),
                (int) Math.ceil(end.x - start.x), (int) Math.ceil(end.y - start.y));
    }
}
