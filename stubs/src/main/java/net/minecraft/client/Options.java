// Stand-in for Minecraft's Options: not the game, only what syrevel-relics calls.
// The key mappings and settings the mod reads, at the game's defaults (GLFW key and mouse codes).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.stream.IntStream;
import net.minecraft.server.level.ParticleStatus;

/**
 * Every field starts at these defaults on each run. The game's Options reads and saves the
 * player's choices in options.txt, and this class never touches that file.
 */
public class Options {
    public final KeyMapping keyUp = key("key.forward", 87, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", 65, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = key("key.back", 83, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = key("key.right", 68, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = key("key.jump", InputConstants.KEY_SPACE, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.KEY_LSHIFT, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = key("key.sprint", 341, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = key("key.inventory", InputConstants.KEY_E, KeyMapping.Category.INVENTORY);
    public final KeyMapping[] keyHotbarSlots = IntStream.range(0, 9)
            .mapToObj(i -> key("key.hotbar." + (i + 1), 49 + i, KeyMapping.Category.INVENTORY)).toArray(KeyMapping[]::new);
    public final KeyMapping keyAttack = mouse("key.attack", 0);
    public final KeyMapping keyUse = mouse("key.use", 1);
    /**
     * The game's Options also has chat, drop, offhand-swap and other key mappings that this class
     * lacks.
     */
    public final KeyMapping keyTogglePerspective = key("key.togglePerspective", InputConstants.KEY_F5, KeyMapping.Category.MISC);

    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private final OptionInstance<Double> damageTiltStrength = new OptionInstance<>("options.damageTiltStrength", 1.0);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>("options.fovEffectScale", 1.0);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>("options.sensitivity", 0.5);

    private static KeyMapping key(String name, int keyCode, KeyMapping.Category category) {
        KeyMapping mapping = new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, category);
        KeyMapping.register(mapping);
        return mapping;
    }

    private static KeyMapping mouse(String name, int button) {
        KeyMapping mapping = new KeyMapping(name, InputConstants.Type.MOUSE, button, KeyMapping.Category.GAMEPLAY);
        KeyMapping.register(mapping);
        return mapping;
    }

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }

    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<Double> damageTiltStrength() { return damageTiltStrength; }
    public OptionInstance<Double> fovEffectScale() { return fovEffectScale; }
    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Double> sensitivity() { return sensitivity; }
}
