// Stand-in for Minecraft's BossHealthOverlay: not the game, only what syrevel-relics calls.
// The boss bars the client was told about, drawn top-centre one under another.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * Keeps boss bars by id in arrival order and stacks them top-centre, as the game does. Each bar
 * here is a flat grey rectangle with a white filled part, not the game's bar sprites in the
 * event's colour and overlay.
 */
public class BossHealthOverlay {
    private static final int BAR_WIDTH = 182;
    private final Minecraft minecraft;
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** What the boss event packet does: a bar is added, removed, or takes the new progress or name. */
    public void update(ClientboundBossEventPacket packet) {
        switch (packet.operation()) {
            case ADD -> events.put(packet.id(), new LerpingBossEvent(packet.id(), packet.name(), packet.progress(), packet.color(), packet.overlay()));
            case REMOVE -> events.remove(packet.id());
            case UPDATE_PROGRESS -> { if (events.containsKey(packet.id())) events.get(packet.id()).setProgress(packet.progress()); }
            case UPDATE_NAME -> { if (events.containsKey(packet.id())) events.get(packet.id()).setName(packet.name()); }
        }
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (events.isEmpty()) return;
        int center = graphics.guiWidth() / 2;
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            int x = center - BAR_WIDTH / 2;
            extractBar(graphics, x, y, event);
            graphics.text(minecraft.font, event.getName(), center - minecraft.font.width(event.getName()) / 2, y - 9, 0xFFFFFFFF);
            y += 10 + minecraft.font.lineHeight;
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    private void extractBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event) {
        graphics.fill(x, y, x + BAR_WIDTH, y + 5, 0xFF3F3F3F);
        int filled = (int) (event.getProgress() * (BAR_WIDTH + 1.0F));
        if (filled > 0) graphics.fill(x, y, x + filled, y + 5, 0xFFFFFFFF);
    }
}
