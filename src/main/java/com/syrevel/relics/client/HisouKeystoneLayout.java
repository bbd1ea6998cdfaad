/*
 * Places the keystone circle in a width by height area. The radius is 65% of the height clamped to
 * 28..100 and then scaled by 0.9, and the centre sits at 52% of the height and at the right edge
 * plus 3, less a fifth of the radius. A height of 100 gives radius 58.5 and centre x of width -
 * 8.7.
 */
package com.syrevel.relics.client;

/** Circle placement for the keystone. */
final class HisouKeystoneLayout {
    record Layout(double centerX, double centerY, double radius) {
        double left() {
            return centerX - radius;
        }

        double top() {
            return centerY - radius;
        }

        double right() {
            return centerX + radius;
        }

        double bottom() {
            return centerY + radius;
        }
    }

    static Layout inside(double width, double height) {
        double radius = Math.clamp(height * 0.65, 28, 100) * 0.9;
        return new Layout(width + 3 - radius * 0.2, height * 0.52, radius);
    }

    private HisouKeystoneLayout() {
    }
}
