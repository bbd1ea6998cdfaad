// Stand-in for Minecraft's Minecraft: not the game, only what syrevel-relics calls.
// The one client. The launcher creates it mirroring a server player (createForLauncher), starts
// it after the client entrypoints ran (start) and ticks it after each server tick (tick): the
// server's state comes over (ClientPacketListener), queued tasks run, then START_CLIENT_TICK,
// the mouse turns the player, the crosshair is picked (GameRenderer.pick), the vanilla key
// bindings, the level, sounds and particles, END_CLIENT_TICK, and one frame:
// GameRenderer.renderLevel (the level's entities and block entities through their renderers, the
// level render events, the first-person hands) and renderFrame (the HUD and the screen into a
// GuiRenderState). Nothing is drawn; the frames are counted, with what ran in them.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window = new Window(1920, 1080, 2);
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer(1.0F);
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemModelResolver);
    private final RenderTarget mainRenderTarget = new TextureTarget("Main", 1920, 1080, true);
    private final ResourceManager resourceManager = ResourceManager.CLASSPATH;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    private Entity cameraEntity;
    private ClientPacketListener connection;
    public MultiPlayerGameMode gameMode;
    private boolean windowActive = true;
    private boolean usingItemFromKey;
    private int frames;

    private Minecraft() {
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() { return instance; }

    /** The client of a joined server player: a LocalPlayer in a ClientLevel of its dimension, at its place. */
    public static Minecraft createForLauncher(ServerPlayer serverPlayer) {
        Minecraft minecraft = new Minecraft();
        instance = minecraft;
        minecraft.connection = new ClientPacketListener(serverPlayer);
        minecraft.gameMode = new MultiPlayerGameMode(minecraft.connection);
        minecraft.setLevel(new ClientLevel(minecraft.connection, serverPlayer.level()));
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, minecraft.connection);
        minecraft.connection.handleServerState(minecraft);
        minecraft.player.setOldPosAndRot();
        return minecraft;
    }

    /** After the client entrypoints: the client has started and joined the server. */
    public void start() {
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, this);
    }

    /** Leaves the server and stops. */
    public void stop() {
        if (connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
            level.unloadAll();
            connection = null;
            level = null;
            player = null;
        }
        setScreen(null);
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
    }

    /** One client tick (the launcher runs one after each server tick). */
    public void tick() {
        if (connection != null) connection.handleServerState(this);
        runAllTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (screen != null) screen.tick();
        if (level != null && !isPaused()) {
            mouseHandler.handleAccumulatedMovement();
            gameRenderer.pick(1.0F);
            handleKeybinds();
            player.tickInput(connection.serverPlayer());
            level.tick(player);
            particleEngine.tick();
        }
        musicManager.tick();
        soundManager.tick(isPaused());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        frame();
    }

    /** The frame the game's loop draws after each tick: the level (with a level), then the GUI. */
    private void frame() {
        frames++;
        if (level != null) gameRenderer.renderLevel(deltaTracker);
        renderFrame(0, 0);
    }

    /** What the frames drew: their number, and the renderers, HUD layers and item models that ran in them. */
    public List<String> frameSummary() {
        return List.of("frames: " + frames,
                "renderers drawn: " + levelRenderer.renderersDrawn(),
                "hud elements drawn: " + gui.elementsDrawn().keySet(),
                "item models drawn: " + itemModelResolver.modelsRun().keySet());
    }

    /** The GUI part of a frame: the camera, then the HUD and the screen as GUI elements. */
    public GuiRenderState renderFrame(int mouseX, int mouseY) {
        GuiRenderState state = new GuiRenderState();
        if (level != null) gameRenderer.getMainCamera().update(deltaTracker);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this, state, mouseX, mouseY);
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (level != null) gui.extractRenderState(graphics, deltaTracker);
        if (screen != null) {
            graphics.nextStratum();
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        graphics.extractDeferredElements();
        return state;
    }

    /** Runs the tasks queued for the client thread, in order. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Runs the task on the client thread: queued, run at the start of the next client tick (or before entering a level). */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    private void handleKeybinds() {
        // A use the key started (the server has had a tick to start it) ends when the key is up.
        if (usingItemFromKey && !options.keyUse.isDown()) {
            ServerPlayer server = connection.serverPlayer();
            if (player.isUsingItem()) server.getServer().execute(server::releaseUsingItem);
            usingItemFromKey = false;
        }
        for (int slot = 0; slot < 9; slot++) if (options.keyHotbarSlots[slot].consumeClick()) selectHotbarSlot(slot);
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        while (options.keyInventory.consumeClick()) if (screen == null) openInventory();
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        continueAttack(screen == null && options.keyAttack.isDown());
    }

    /** A hotbar key selects its slot here and tells the server (the set-carried-item packet). */
    private void selectHotbarSlot(int slot) {
        player.getInventory().setSelectedSlot(slot);
        ServerPlayer server = connection.serverPlayer();
        server.getServer().execute(() -> server.connection.handleSetCarriedItem(new ServerboundSetCarriedItemPacket(slot)));
    }

    /** The inventory key: the player's inventory screen, the creative inventory in creative mode. */
    private void openInventory() {
        setScreen(player.isCreative() ? new CreativeModeInventoryScreen(player) : new InventoryScreen(player));
    }

    /** The use key: the entity or block under the crosshair, else the held items (see MultiPlayerGameMode.use). */
    private void startUseItem() {
        if (player.isUsingItem()) return;
        gameMode.use(player, hitResult);
        usingItemFromKey = true;
    }

    /** The attack key: the entity under the crosshair is attacked; a miss resets the attack strength. */
    private boolean startAttack() {
        if (hitResult == null) return false;
        boolean attacked = hitResult instanceof EntityHitResult entityHit;
        if (attacked) {
            gameMode.attack(player, ((EntityHitResult) hitResult).getEntity());
        } else if (hitResult.getType() == HitResult.Type.MISS) {
            player.resetAttackStrengthTicker();
        }
        player.swing(InteractionHand.MAIN_HAND);
        return attacked;
    }

    /** The attack key held on a block under the crosshair mines it; let go, or off a block, the mining stops. */
    private void continueAttack(boolean held) {
        if (player.isUsingItem()) return;
        if (held && hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
            if (!level.getBlockState(blockHit.getBlockPos()).isAir()
                    && gameMode.continueDestroyBlock(player, blockHit.getBlockPos(), blockHit.getDirection())) {
                player.swing(InteractionHand.MAIN_HAND);
            }
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    public boolean isWindowActive() { return windowActive; }
    public void setWindowActive(boolean windowActive) { this.windowActive = windowActive; }

    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }

    /** Whether a clientbound payload from this server player is meant for this client. */
    public boolean isConnectedAs(Object sender) {
        return connection != null && sender instanceof ServerPlayer server && server.getUUID().equals(player.getUUID());
    }

    public ClientPacketListener getConnection() { return connection; }
    public DeltaTracker.Timer getDeltaTracker() { return deltaTracker; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public MusicManager getMusicManager() { return musicManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ModelManager getModelManager() { return modelManager; }
    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public ResourceManager getResourceManager() { return resourceManager; }
}
