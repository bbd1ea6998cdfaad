// Stand-in for Minecraft's MouseHandler: not the game, only what syrevel-relics calls.
// The window's cursor callback (onMove) adds up how far the mouse moved; each client tick the
// client player turns by it (Entity.turn, scaled by the mouse sensitivity) while no screen is open,
// and the server's player is sent the new rotation.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean positioned;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor is now at (x, y) in the window. */
    public void onMove(double x, double y) {
        if (positioned && minecraft.screen == null && minecraft.isWindowActive()) {
            accumulatedDX += x - xpos;
            accumulatedDY += y - ypos;
        }
        xpos = x;
        ypos = y;
        positioned = true;
    }

    /** Turns the client player by the movement added up since the last time. */
    public void handleAccumulatedMovement() {
        double dx = accumulatedDX, dy = accumulatedDY;
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
        var player = minecraft.player;
        if (player == null || dx == 0.0 && dy == 0.0) return;
        double speed = minecraft.options.sensitivity().get() * 0.6 + 0.2;
        double scale = speed * speed * speed * 8.0;
        player.turn(dx * scale, dy * scale);
        float yRot = player.getYRot(), xRot = player.getXRot();
        var server = player.connection.serverPlayer();
        server.getServer().execute(() -> {
            server.setYRot(yRot);
            server.setXRot(xRot);
            server.setYHeadRot(yRot);
        });
    }
}
