/*
 * Boots a game for each test and checks two things against its data. First, every damage-type key
 * the mod keeps in static fields, plus the keys for barrage kinds 0 to 5, must resolve in the
 * server's damage type registry. Second, using a broken divinity tome must empty the held stack
 * and drop four enchanted books, each storing broken divinity at level 1. The key list is built by
 * reflection over the compiled classes beside SyrevelRelics, so a newly added static key field is
 * checked with no change here.
 */
package com.syrevel.relics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.entity.CelestialBarrageEntity;
import com.syrevel.relics.enchantment.ModEnchantments;

import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The jobs that look server data up by key find it in the mod's data files. */
class ServerDataTest {
    /**
     * JUnit makes a new instance for each test method, so boot is called once per test.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    /** Every damage type key held in a static field of the mod's classes, and the barrage kinds' keys. */
    @SuppressWarnings("unchecked")
    private static List<ResourceKey<DamageType>> damageKeys() throws Exception {
        var keys = new ArrayList<ResourceKey<DamageType>>();
        // If this location were an archive rather than a directory, the walk would find no .class
        // entries and the ORIGIN_THUNDER check in the test would fail.
        Path root = Path.of(SyrevelRelics.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (var files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // Turns a relative path into a binary class name, e.g.
                // com/syrevel/relics/SyrevelRelics.class becomes com.syrevel.relics.SyrevelRelics;
                // nested classes keep their $, which forName accepts.
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (name.startsWith("com.syrevel.relics.mixin.")) continue; // mixins are applied, never loaded
                // Loaded with initialize set to false; reading a static field through reflection
                // below then initializes the class, so the field holds its assigned value.
                for (var field : Class.forName(name, false, SyrevelRelics.class.getClassLoader()).getDeclaredFields()) {
                    // Only fields whose declared type is exactly ResourceKey count; the type
                    // argument is erased, so the registry is checked on the value instead.
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != ResourceKey.class) continue;
                    field.setAccessible(true);
                    // A null field fails the instanceof and is skipped, and isFor drops keys that
                    // belong to other registries.
                    if (field.get(null) instanceof ResourceKey<?> key && key.isFor(Registries.DAMAGE_TYPE)) {
                        keys.add((ResourceKey<DamageType>) key);
                    }
                }
            }
        }
        // Barrage kinds get their keys from a method rather than from fields, so kinds 0 through
        // 5, six keys, are added by hand.
        for (int kind = 0; kind <= 5; kind++) keys.add(CelestialBarrageEntity.damageKey(kind));
        return keys;
    }

    @Test
    void everyDamageTypeKeyTheCodeNamesResolves() throws Exception {
        // lookupOrThrow fails the test at once if the damage type registry is absent.
        var registry = game.server().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
        var keys = damageKeys();
        // Guards against an empty scan: with no keys, the loop below would pass without checking
        // anything.
        assertTrue(keys.contains(SyrevelRelics.ORIGIN_THUNDER));
        // getOrThrow throws for a key with no entry in the data files, and the message names that
        // key.
        for (var key : keys) assertNotNull(registry.getOrThrow(key).value(), key.toString());
    }

    @Test
    void aBrokenDivinityTomeIsConsumedAndDropsFourBooks() {
        var player = game.player();
        var level = player.level();
        player.snapTo(player.getX(), player.getY(), player.getZ(), 0, 0); // facing +Z, level
        ItemStack tome = new ItemStack(BuiltInRegistries.ITEM.getValue(SyrevelRelics.id("broken_divinity_tome")));
        player.setItemInHand(InteractionHand.MAIN_HAND, tome);
        Keys.click(1);
        // The very stack object put in the hand is checked, so this passes only if the use shrank
        // that stack to zero.
        assertTrue(tome.isEmpty());
        var enchantment = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BROKEN_DIVINITY);
        // Only books within an 8-block inflation of the player's block are counted; books thrown
        // further would be missed.
        var books = level.getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(8),
                e -> e.getItem().is(Items.ENCHANTED_BOOK));
        // Exactly four, so a stray book left nearby by another run would break the count, hence
        // the discard below.
        assertEquals(4, books.size());
        for (var book : books) {
            // getLevel answers 0 when the enchantment is absent, so a book without it fails here.
            assertEquals(1, book.getItem().get(DataComponents.STORED_ENCHANTMENTS).getLevel(enchantment));
            book.discard(); // no later test finds them where the player stood
        }
    }
}
