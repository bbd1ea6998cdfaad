/*
 * Turns a Mini Hakkero stack that sits in a slot of another open menu into a portable two-slot
 * furnace. A client payload asks the server to open it for a slot index. open validates the source
 * menu and slot, refuses if any player already has a menu on that exact stack, and binds the new
 * menu to it. Every server tick, each still-valid menu spends heat from a per-player attachment,
 * refilling it from BroomMagic mana, to advance the recipe HakkeroFurnaceRecipes finds for the
 * input. Finished output and its pending experience are stored on the furnace stack as a data
 * component, so they persist after close, while the input slot is handed back to the player.
 */
package com.syrevel.relics.menu;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.HakkeroFurnaceOpenPayload;
import com.syrevel.relics.skill.BroomMagic;
import com.syrevel.relics.skill.HakkeroModes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class HakkeroFurnaceMenu extends AbstractContainerMenu {
    /**
     * Heat spent per tick at the default speed. One mana payment of MANA_COST yields HEAT_PER_MANA
     * = 8 * 256 = 2048 heat, which is 256 ticks at the default cost.
     */
    private static final int HEAT_PER_BASE_TICK = 8;
    private static final int HEAT_PER_MANA = HEAT_PER_BASE_TICK * 256;
    private static final int MANA_COST = 10;
    /**
     * Indices into the synced container data: progress in thousandths, player mana, stored heat
     * and speed.
     */
    private static final int PROGRESS = 0;
    private static final int MANA = 1;
    private static final int HEAT = 2;
    private static final int SPEED = 3;
    /**
     * Slot indices: 0 is input and 1 is output, then 27 main-inventory slots (2..28) and 9 hotbar
     * slots (29..37), with 38 as the exclusive end.
     */
    private static final int INPUT = 0;
    private static final int OUTPUT = 1;
    private static final int INVENTORY = 2;
    private static final int HOTBAR = 29;
    private static final int END = 38;

    public static final MenuType<HakkeroFurnaceMenu> TYPE = Registry.register(BuiltInRegistries.MENU,
            SyrevelRelics.id("hakkero_furnace"),
            new MenuType<>(HakkeroFurnaceMenu::new, FeatureFlags.DEFAULT_FLAGS));
    /**
     * Persists the output stack and its not-yet-awarded experience on the furnace item, both to
     * disk and over the network.
     */
    private static final DataComponentType<StoredOutput> STORED_OUTPUT = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, SyrevelRelics.id("hakkero_furnace_output"),
            DataComponentType.<StoredOutput>builder()
                    .persistent(RecordCodecBuilder.create(instance -> instance.group(
                            ItemContainerContents.CODEC.fieldOf("items").forGetter(StoredOutput::items),
                            Codec.FLOAT.fieldOf("experience").forGetter(StoredOutput::experience)
                    ).apply(instance, StoredOutput::new)))
                    .networkSynchronized(StreamCodec.composite(ItemContainerContents.STREAM_CODEC, StoredOutput::items,
                            ByteBufCodecs.FLOAT, StoredOutput::experience, StoredOutput::new))
                    .ignoreSwapAnimation()
                    .build());
    /**
     * Tick-count credit that remainingHeat converts into heat units and then removes.
     */
    private static final AttachmentType<Integer> LEGACY_HEAT_CREDIT = AttachmentRegistry.create(
            SyrevelRelics.id("hakkero_furnace_heat"), builder -> builder.persistent(Codec.INT).copyOnDeath());
    /**
     * Heat units are stored on the player rather than the item and are kept through death, so
     * leftover heat carries over to whichever hakkero the player opens next.
     */
    private static final AttachmentType<Integer> HEAT_CREDIT = AttachmentRegistry.create(
            SyrevelRelics.id("hakkero_furnace_heat_units"), builder -> builder.persistent(Codec.INT).copyOnDeath());

    private final SimpleContainer contents = new SimpleContainer(2);
    private final SimpleContainerData data = new SimpleContainerData(4);
    private final AbstractContainerMenu source;
    private final Slot sourceSlot;
    private final ItemStack furnace;
    private final ServerLevel sourceLevel;
    /**
     * Snapshot of the input stack and the recipe collection from the last lookup, so refreshJob
     * can skip the search while neither has changed.
     */
    private ItemStack checkedInput = ItemStack.EMPTY;
    private Collection<RecipeHolder<?>> checkedRecipes;
    private HakkeroFurnaceRecipes.Job job;
    /**
     * Work done on the current job; an item completes when this reaches job.ticks().
     */
    private int progress;
    /**
     * Experience earned by the items in the output slot, paid out in proportion as they are taken.
     */
    private float outputExperience;

    /**
     * Client-side constructor: with a null source, stillValid is always true and no stored output
     * is read; server state arrives through the data slots and slot sync.
     */
    private HakkeroFurnaceMenu(int id, Inventory inventory) {
        this(id, inventory, null, null, ItemStack.EMPTY, null);
    }

    private HakkeroFurnaceMenu(
            int id, Inventory inventory, AbstractContainerMenu source, Slot sourceSlot, ItemStack furnace,
            ServerLevel sourceLevel
    ) {
        super(TYPE, id);
        this.source = source;
        this.sourceSlot = sourceSlot;
        this.furnace = furnace;
        this.sourceLevel = sourceLevel;
        // Only the server menu reads the furnace's speed and restores the first stored output
        // stack along with its experience.
        if (source != null) {
            data.set(SPEED, HakkeroModes.furnaceSpeed(furnace));
            var stored = furnace.get(STORED_OUTPUT);
            if (stored != null) {
                contents.setItem(OUTPUT, stored.items().copyOne());
                outputExperience = stored.experience();
            }
        }
        addSlot(new Slot(contents, INPUT, 56, 17));
        // The output slot refuses placement, and taking from it first pays out the matching share
        // of experience.
        addSlot(new Slot(contents, OUTPUT, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack taken) {
                takeOutput(player, taken.getCount());
                super.onTake(player, taken);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    /**
     * Registers the open payload and runs open on the server thread. The tick hook then advances
     * every open hakkero menu or closes it once it is no longer valid.
     */
    public static void initialize() {
        PayloadTypeRegistry.serverboundPlay().register(HakkeroFurnaceOpenPayload.ID, HakkeroFurnaceOpenPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(HakkeroFurnaceOpenPayload.ID, (payload, context) -> {
            context.server().execute(() -> open(context.player(), payload.menuId(), payload.slot()));
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.containerMenu instanceof HakkeroFurnaceMenu menu) {
                    if (menu.stillValid(player)) menu.tick(player);
                    else player.closeContainer();
                }
            }
        });
    }

    public static void open(ServerPlayer player, int menuId, int index) {
        AbstractContainerMenu source = player.containerMenu;
        // Ignores stale payloads whose menu id no longer matches, nested opening from another
        // hakkero menu, spectators, dead players, a non-empty cursor, an invalid source menu and
        // out-of-range indices.
        if (source.containerId != menuId || source instanceof HakkeroFurnaceMenu || player.isSpectator() || !player.isAlive()
                || !source.getCarried().isEmpty() || !source.stillValid(player) || index < 0 || index >= source.slots.size()) return;
        Slot slot = source.getSlot(index);
        ItemStack item = slot.getItem();
        // The slot must hold the hakkero and be a real, active slot that the player may both take
        // from and put that stack back into.
        if (!item.is(ModItems.MINI_HAKKERO) || slot.isFake() || !slot.isActive() || !slot.mayPickup(player) || !slot.mayPlace(item)) return;
        // Identity comparison: if any online player's hakkero menu is bound to this very stack
        // object, the request is refused, so two menus never cook into the same item.
        for (ServerPlayer other : player.level().getServer().getPlayerList().getPlayers()) {
            if (other.containerMenu instanceof HakkeroFurnaceMenu open && open.furnace == item) return;
        }
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, user) -> slot.getItem() == item
                        ? new HakkeroFurnaceMenu(id, inventory, source, slot, item, player.level())
                        : null,
                Component.translatable("item.syrevel-relics.mini_hakkero")));
    }

    @Override
    public boolean stillValid(Player player) {
        // The server menu stays valid only while the player is in the original level, alive and
        // not spectating. The slot must still hold the same hakkero object, and either that slot
        // belongs to the player's own inventory or the source menu is itself still valid.
        return source == null || player.level() == sourceLevel && player.isAlive() && !player.isSpectator()
                && sourceSlot.getItem() == furnace && furnace.is(ModItems.MINI_HAKKERO)
                && (sourceSlot.container == player.getInventory() || source.stillValid(player));
    }

    /**
     * Heat per tick depends on speed: 8 costs 4, 32 costs 1, and any other value costs 8, and cook
     * then receives speed units of work. At speed 32 one refill of 2048 heat lasts 2048 ticks.
     * When there is no job or the output is full, nothing is spent and the attachment is not
     * written.
     */
    private void tick(ServerPlayer player) {
        int heat = remainingHeat(player);
        int speed = data.get(SPEED);
        int cost = switch (speed) {
            case 8 -> HEAT_PER_BASE_TICK / 2;
            case 32 -> HEAT_PER_BASE_TICK / 8;
            default -> HEAT_PER_BASE_TICK / 1;
        };
        refreshJob();
        if (job != null && fits(job.result())) {
            int mana = BroomMagic.mana(player);
            // Refill the heat tank from mana once it can no longer pay for a tick
            if (heat < cost && mana >= MANA_COST) {
                heat += HEAT_PER_MANA;
                BroomMagic.setMana(player, mana - MANA_COST);
                // Mana is resynced to the client only when the furnace stack is held in either
                // hand.
                if (player.getMainHandItem() == furnace || player.getOffhandItem() == furnace) {
                    BroomMagic.resyncMana(player);
                }
            }
            if (heat >= cost) {
                heat -= cost;
                player.setAttached(HEAT_CREDIT, heat);
                cook(speed);
            }
        }
        data.set(MANA, BroomMagic.mana(player));
        data.set(HEAT, heat);
        // Progress is scaled to 0..1000 to fit the int data slot, with a long multiply to avoid
        // overflow; for example, 100 of 200 ticks sends 500.
        data.set(PROGRESS, job == null ? 0 : (int) ((long) progress * 1000 / job.ticks()));
        broadcastChanges();
    }

    private static int remainingHeat(ServerPlayer player) {
        Integer heat = player.getAttached(HEAT_CREDIT);
        // Stored heat is clamped to 0..2048 on every read.
        if (heat != null) return Math.clamp(heat, 0, HEAT_PER_MANA);
        Integer legacyTicks = player.removeAttached(LEGACY_HEAT_CREDIT);
        if (legacyTicks == null) return 0;
        // Legacy ticks are clamped to 256 and multiplied by 8, so 10 ticks become 80 heat. The
        // result is saved at once, which makes the conversion happen only once.
        int converted = Math.clamp(legacyTicks, 0, 32 * 8) * HEAT_PER_BASE_TICK;
        player.setAttached(HEAT_CREDIT, converted);
        return converted;
    }

    private void refreshJob() {
        ItemStack input = contents.getItem(INPUT);
        var recipes = sourceLevel.recipeAccess().getRecipes();
        // The check compares the recipe collection by identity and the input including its count.
        if (checkedRecipes == recipes && ItemStack.matches(input, checkedInput)) return;
        HakkeroFurnaceRecipes.Job next = HakkeroFurnaceRecipes.find(sourceLevel, input);
        // Progress resets when no recipe matches, when there was no previous job, when the recipe
        // id, ticks or result change, or when the input item or its components differ. Adding more
        // of the same input therefore keeps progress.
        if (next == null || job == null || !next.id().equals(job.id()) || next.ticks() != job.ticks()
                || !ItemStack.matches(next.result(), job.result()) || !ItemStack.isSameItemSameComponents(input, checkedInput)) {
            progress = 0;
        }
        checkedRecipes = recipes;
        // A copy is kept so that later changes to the live slot stack do not alter the snapshot.
        checkedInput = input.copy();
        job = next;
    }

    /**
     * Applies work units and can finish several items in one tick. With a 20-tick job and 32 work,
     * one item completes using 20, and the remaining 12 carry over to the next item if it still
     * fits.
     */
    private void cook(int work) {
        boolean completed = false;
        while (work > 0 && job != null && fits(job.result())) {
            int used = Math.min(work, job.ticks() - progress);
            progress += used;
            work -= used;
            // Work ran out before completion; the partial progress is kept for the next tick.
            if (progress < job.ticks()) break;

            ItemStack output = contents.getItem(OUTPUT);
            // The result is copied so the job's stack is never shared with the slot.
            if (output.isEmpty()) contents.setItem(OUTPUT, job.result().copy());
            else output.grow(job.result().getCount());
            outputExperience += job.experience();
            completed = true;
            contents.removeItem(INPUT, 1);
            progress = 0;
            // The input just shrank, so the job is looked up again before continuing the loop.
            refreshJob();
        }
        // The stack component is written once per tick, after the loop, and only if something was
        // finished.
        if (completed) saveOutput();
    }

    private boolean fits(ItemStack result) {
        ItemStack output = contents.getItem(OUTPUT);
        // A result fits into an empty output, or into a stack of the same item and components
        // whose combined count stays within the container's stack limit.
        return output.isEmpty()
                || ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= contents.getMaxStackSize(output);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        // Input and output go to the inventory, filling from the hotbar end. Inventory items go to
        // the input only on the server, where sourceLevel is set, and only when a recipe exists
        // for them. Anything else swaps between the main inventory and the hotbar.
        if (index < INVENTORY) moved = moveItemStackTo(stack, INVENTORY, END, true);
        else if (sourceLevel != null && getSlot(INPUT).mayPlace(stack)
                && HakkeroFurnaceRecipes.find(sourceLevel, stack) != null) moved = moveItemStackTo(stack, INPUT, OUTPUT, false);
        else if (index < HOTBAR) moved = moveItemStackTo(stack, HOTBAR, END, false);
        else moved = moveItemStackTo(stack, INVENTORY, HOTBAR, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        // Experience is paid for exactly the number of items moved out of the output.
        if (index == OUTPUT) takeOutput(player, original.getCount() - stack.getCount());
        return original;
    }

    private void takeOutput(Player player, int count) {
        if (!(player instanceof ServerPlayer owner) || count <= 0) return;
        // Pays out a proportional share of the experience: with 3 experience on 4 items, taking 1
        // leaves 3 in the slot, so 3 * 1 / 4 = 0.75 is earned.
        float earned = outputExperience * count / (contents.getItem(OUTPUT).getCount() + count);
        outputExperience = Math.max(0, outputExperience - earned);
        saveOutput();
        if (earned > 0) {
            int whole = (int) earned;
            // The fractional part is rounded up at random with its own probability, so 0.75 gives
            // one orb value 75% of the time.
            if (owner.getRandom().nextFloat() < earned - whole) whole++;
            if (whole > 0) ExperienceOrb.award(owner.level(), owner.position(), whole);
        }
    }

    private void saveOutput() {
        ItemStack output = contents.getItem(OUTPUT);
        if (output.isEmpty()) furnace.remove(STORED_OUTPUT);
        else furnace.set(STORED_OUTPUT, new StoredOutput(ItemContainerContents.fromItems(List.of(output)), outputExperience));
        // Marks the source slot changed so its owning container sees the updated furnace stack.
        sourceSlot.setChanged();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player instanceof ServerPlayer) {
            // Output is dropped from the menu without updates because it already lives on the
            // furnace component; clearContainer then returns only the input to the player.
            contents.removeItemNoUpdate(OUTPUT);
            clearContainer(player, contents);
        }
    }

    /**
     * Client-side accessors that convert the synced ints: progress as a fraction of 1000 and heat
     * as a fraction of one 2048-unit refill.
     */
    public float progress() { return data.get(PROGRESS) / 1000F; }
    public int manaTenths() { return data.get(MANA); }
    public float heatProgress() { return data.get(HEAT) / (float) HEAT_PER_MANA; }
    public int speed() { return data.get(SPEED); }

    private record StoredOutput(ItemContainerContents items, float experience) {}
}
