/*
 * Registers the mod's items in the game's item registry and builds one creative-mode tab that
 * lists them. Most items are static final fields, so they enter the registry when the class is
 * first initialized. Calling initialize() triggers that initialization before its body runs.
 * initialize() then registers a second group of items: it stores several in static fields of other
 * item and tool classes, and keeps the armor and the tome only as locals. Last it registers the
 * tab, whose display lambda reads all those fields and locals later, when the tab contents are
 * built.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.armor.OriginGoldenArmorMaterial;
import com.syrevel.relics.armor.OriginNetheriteArmorMaterial;
import com.syrevel.relics.block.OriginGoldBlock;
import com.syrevel.relics.block.SkyAltarBlocks;
import com.syrevel.relics.entity.ModEntities;

import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Holds only static state. ITEM_GROUP is the one field written after class initialization, and it
 * stays null until initialize() has run.
 */
public class ModItems {
    /**
     * Builds the properties shared by both Hisou sword entries. The item key is made from the same
     * id used for registration, so the item's key and its registry entry match, and every copy
     * uses the hisou_sword tooltip style whatever its name. sword() sets netherite tool stats with
     * 15.0 and -2.2 as its damage and speed arguments. attributes() comes after it, so the
     * modifier set from HisouSwordItem is the one the attribute component ends up holding.
     * UNBREAKABLE means the durability that sword() gives is never consumed.
     */
    private static Item registerHisouSword(String name) {
        Identifier id = SyrevelRelics.id(name);
        Item.Properties properties = new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, id))
            .component(DataComponents.TOOLTIP_STYLE, SyrevelRelics.id("hisou_sword"))
            .sword(ToolMaterial.NETHERITE, 15.0f, -2.2f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
            .fireResistant()
            .attributes(HisouSwordItem.attributes());
        // Registry.register hands back the instance it stored, and that is the object the static
        // fields keep.
        return Registry.register(BuiltInRegistries.ITEM, id, new HisouSwordItem(properties));
    }

    /**
     * Static field initializers run top to bottom during class initialization, so this is the
     * first item registered.
     */
    public static final Item HISOU_SWORD = registerHisouSword("hisou_sword");
    /**
     * Same properties and tooltip style as the entry above; only the registry id differs.
     */
    public static final Item HISOU_SWORD_REVISED = registerHisouSword("hisou_sword_revised");
    /**
     * Single-stack and epic rarity. The key given to setId is built from the same id as the
     * registration, so the two stay in agreement.
     */
    public static final Item ETERNAL_POCKET_WATCH =
        Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("eternal_pocket_watch"),
            new PocketWatchItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("eternal_pocket_watch")))
                .stacksTo(1)
                .rarity(Rarity.EPIC)));
    /**
     * Stacks to 1 and uses the tooltip style id hakkero, which differs from its registry path.
     */
    public static final Item MINI_HAKKERO = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("mini_hakkero"), new MiniHakkeroItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("mini_hakkero"))).component(DataComponents.TOOLTIP_STYLE, SyrevelRelics.id("hakkero")).stacksTo(1)));
    /**
     * Durability 1015 with enchantability 15. Weapon(1) spends one durability point per hit. The
     * Tool component has no block rules, so every block mines at the default 1.0 speed, each block
     * broken costs 2 durability, and the false flag keeps it from breaking blocks in creative
     * mode.
     */
    public static final Item MAGIC_BROOM = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("magic_broom"), new MagicBroomItem(new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("magic_broom")))
        .durability(1015)
        .enchantable(15)
        .component(DataComponents.WEAPON, new Weapon(1))
        .component(DataComponents.TOOL, new Tool(List.of(), 1.0f, 2, false))
        .attributes(MagicBroomItem.attributes())));
    /**
     * Identical properties and the same MagicBroomItem class as the magic broom; only the id
     * separates the two.
     */
    public static final Item LANTERN_BROOM = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("lantern_broom"), new MagicBroomItem(new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("lantern_broom")))
        .durability(1015)
        .enchantable(15)
        .component(DataComponents.WEAPON, new Weapon(1))
        .component(DataComponents.TOOL, new Tool(List.of(), 1.0f, 2, false))
        .attributes(MagicBroomItem.attributes())));

    /**
     * The namespace is written out here instead of using SyrevelRelics.id. The tab title key
     * "itemGroup.syrevel-relics.general" follows the same string.
     */
    public static final Identifier ITEM_GROUP_ID = Identifier.fromNamespaceAndPath("syrevel-relics", "general");
    /**
     * Assigned only inside initialize(); any read before that sees null.
     */
    public static CreativeModeTab ITEM_GROUP;
    /**
     * Durability 3000 is declared, but UNBREAKABLE stops it from ever being worn down. Stacks to
     * 1, is fire resistant and has enchantability 22. It uses the same rule-free Tool component as
     * the brooms, costing 2 durability per block, which unbreakable makes moot.
     */
    public static final Item GUNGNIR = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("gungnir"), new GungnirItem(new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("gungnir")))
        .stacksTo(1)
        .durability(3000)
        .fireResistant()
        .enchantable(22)
        .component(DataComponents.TOOL, new Tool(List.of(), 1.0f, 2, false))
        .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
        .attributes(GungnirItem.createAttributeModifiers())));
    /**
     * Same shape as Gungnir except that enchantability is raised to 60; the order of the builder
     * calls makes no difference to the result here.
     */
    public static final Item LAEVATAIN = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("laevatain"), new LaevatainItem(new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("laevatain")))
        .stacksTo(1)
        .durability(3000)
        .fireResistant()
        .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
        .enchantable(60)
        .component(DataComponents.TOOL, new Tool(List.of(), 1.0f, 2, false))
        .attributes(LaevatainItem.createAttributeModifiers())));
    /**
     * The eye items carry their own classes but stack to 64 like ordinary materials.
     */
    public static final Item SKY_EYE = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("sky_eye"), new SkyEyeItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("sky_eye"))).stacksTo(64)));
    public static final Item PHANTOM_EYE = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("phantom_eye"), new PhantomEyeItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("phantom_eye"))).stacksTo(64)));
    /**
     * From here the plain Item class is used, with no behaviour of its own. Stack limits differ
     * per item, and talisman paper, which sets none, keeps the default of 64.
     */
    public static final Item SKY_ESSENCE = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("sky_essence"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("sky_essence"))).stacksTo(64)));
    public static final Item TALISMAN_STRAND = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("talisman_strand"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("talisman_strand"))).stacksTo(16)));
    public static final Item TALISMAN_PAPER = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("talisman_paper"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("talisman_paper")))));

    /**
     * Breakable, with durability 151 and enchantability 60. All of its attack stats come from
     * HakureiGoheiItem.attributes(), its tooltip style id matches its registry path, and the tab
     * uses it as its icon.
     */
    public static final Item HAKUREI_GOHEI = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("hakurei_gohei"), new HakureiGoheiItem(new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("hakurei_gohei")))
        .durability(151)
        .enchantable(60)
        .component(DataComponents.TOOLTIP_STYLE, SyrevelRelics.id("hakurei_gohei"))
        .attributes(HakureiGoheiItem.attributes())
    ));
    /**
     * The modifiers are built inline. Using Item.BASE_ATTACK_DAMAGE_ID and BASE_ATTACK_SPEED_ID
     * makes them count as the item's base stats. With a player's base damage 1.0 and speed 4.0,
     * the tooltip shows 1.0 + 4.0 = 5 damage and 4.0 - 1.2 = 2.8 attacks per second. The reach
     * modifier has its own id and adds 0.25 to entity interaction range, e.g. 3.0 becomes 3.25
     * blocks. All three apply only in the main hand, and Weapon(1) spends one of the 118
     * durability points per hit.
     */
    public static final Item SANAE_GOHEI = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("sanae_gohei"), new SanaeGoheiItem(new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("sanae_gohei")))
        .component(DataComponents.TOOLTIP_STYLE, SyrevelRelics.id("sanae_gohei"))
        .durability(118)
        .component(DataComponents.WEAPON, new Weapon(1))
        .attributes(ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 4.0d, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -1.2d, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(SyrevelRelics.id("sanae_gohei_reach"), 0.25d, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .build())
    ));

    /**
     * Two more plain materials, with small stack limits of 4 and 8 set only by these properties.
     */
    public static final Item SOUL_TALISMAN_STRAND = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("soul_talisman_strand"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("soul_talisman_strand"))).stacksTo(4)));
    public static final Item DARK_LONG_HANDLE = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("dark_long_handle"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("dark_long_handle"))).stacksTo(8)));
    /**
     * Single-stack; its behaviour lives entirely in MobDebugStickItem, and it is listed in the
     * creative tab like any other item.
     */
    public static final Item MOB_AGGRO_DEBUG_STICK =
        Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("mob_aggro_debug_stick"),
        new MobDebugStickItem(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("mob_aggro_debug_stick")))
            .stacksTo(1)));
    /**
     * Unlike the Hakurei gohei, it sets no durability and is UNBREAKABLE. It also stacks to 1, has
     * enchantability 22 and has its own tooltip style.
     */
    public static final Item DARK_HAKUREI_GOHEI = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("dark_hakurei_gohei"), new DarkHakureiGoheiItem(new Item.Properties()
        .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("dark_hakurei_gohei")))
        .stacksTo(1)
        .enchantable(22)
        .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
        .component(DataComponents.TOOLTIP_STYLE, SyrevelRelics.id("dark_hakurei_gohei"))
        .attributes(DarkHakureiGoheiItem.attributes())));
    /**
     * Despite its spawn-egg id, this is a CelestialReleaseItem and binds no entity type through
     * spawnEgg(). It is declared first among the eggs but listed last in the tab.
     */
    public static final Item CELESTIAL_PHANTOM_SPAWN_EGG =
        Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("celestial_phantom_spawn_egg"),
        new CelestialReleaseItem(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("celestial_phantom_spawn_egg")))));

    /**
     * spawnEgg ties each egg to an entity type field of ModEntities. Reading that field here
     * initializes ModEntities first if it has not been initialized already.
     */
    public static final Item CHARGING_PHANTOM_SPAWN_EGG =
        Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("charging_phantom_spawn_egg"),
        new SpawnEggItem(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("charging_phantom_spawn_egg")))
            .spawnEgg(ModEntities.CHARGING_PHANTOM)));
    public static final Item STRAY_PHANTOM_SPAWN_EGG =
        Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("stray_phantom_spawn_egg"),
        new SpawnEggItem(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("stray_phantom_spawn_egg")))
            .spawnEgg(ModEntities.STRAY_PHANTOM)));
    public static final Item B2_PHANTOM_SPAWN_EGG =
        Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("b2_phantom_spawn_egg"),
        new SpawnEggItem(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("b2_phantom_spawn_egg")))
            .spawnEgg(ModEntities.B2_PHANTOM)));

    /**
     * Invoking this static method first runs the field initializers above, so every field item is
     * already registered when the body begins. It has to run during startup while the item
     * registry still accepts entries. Calling it a second time would register every id here again.
     */
    public static void initialize() {
        // The origin netherite tools are written into ModTools' static fields, which stay unset
        // until this line runs; the tab lambda reads them later.
        ModTools.ORIGIN_NETHERITE_SWORD = ModTools.registerSword("origin_netherite_sword", ModTools.ORIGIN_NETHERITE, 2.0f, -2.2f, null);
        ModTools.ORIGIN_NETHERITE_PICKAXE = ModTools.registerPickaxe("origin_netherite_pickaxe", ModTools.ORIGIN_NETHERITE, 0.0f, -2.6f, null);
        ModTools.ORIGIN_NETHERITE_AXE = ModTools.registerAxe("origin_netherite_axe", ModTools.ORIGIN_NETHERITE, 7.0f, -2.9f, null);

        // Each apple pairs food values with a consumable component taken from its own class. Its
        // ITEM_KEY serves both for setId and for registration, and the result is stored back in
        // that class's ITEM field.
        OriginAppleItem.ITEM = Registry.register(BuiltInRegistries.ITEM, OriginAppleItem.ITEM_KEY, new OriginAppleItem.OriginApple(new Item.Properties()
            .setId(OriginAppleItem.ITEM_KEY).stacksTo(64).food(OriginAppleItem.FOOD).component(DataComponents.CONSUMABLE, OriginAppleItem.CONSUMABLE)));

        OriginGoldenAppleItem.ITEM = Registry.register(BuiltInRegistries.ITEM, OriginGoldenAppleItem.ITEM_KEY, new OriginGoldenAppleItem.OriginGoldenApple(new Item.Properties()
            .setId(OriginGoldenAppleItem.ITEM_KEY).stacksTo(64).food(OriginGoldenAppleItem.FOOD).component(DataComponents.CONSUMABLE, OriginGoldenAppleItem.CONSUMABLE)));

        OriginEnchantedGoldenAppleItem.ITEM = Registry.register(BuiltInRegistries.ITEM, OriginEnchantedGoldenAppleItem.ITEM_KEY, new OriginEnchantedGoldenAppleItem.OriginApple(new Item.Properties()
            .setId(OriginEnchantedGoldenAppleItem.ITEM_KEY).stacksTo(64).food(OriginEnchantedGoldenAppleItem.FOOD).component(DataComponents.CONSUMABLE, OriginEnchantedGoldenAppleItem.CONSUMABLE)));

        // The materials below follow the same pattern: register under the class's ITEM_KEY and
        // keep the result in the class's ITEM field.
        EmbersOfHellfireItem.ITEM = Registry.register(BuiltInRegistries.ITEM, EmbersOfHellfireItem.ITEM_KEY, new EmbersOfHellfireItem.EmbersOfHellfire(new Item.Properties()
            .setId(EmbersOfHellfireItem.ITEM_KEY).stacksTo(64)));

        HellfireItem.ITEM = Registry.register(BuiltInRegistries.ITEM, HellfireItem.ITEM_KEY, new HellfireItem.Hellfire(new Item.Properties()
            .setId(HellfireItem.ITEM_KEY).stacksTo(64)));

        TearsOfTangledGrievanceItem.ITEM = Registry.register(BuiltInRegistries.ITEM, TearsOfTangledGrievanceItem.ITEM_KEY, new TearsOfAbsolutePurityItem.TearsOfAbsolutePurity(new Item.Properties()
            .setId(TearsOfTangledGrievanceItem.ITEM_KEY).stacksTo(64)));

        TearsOfAbsolutePurityItem.ITEM = Registry.register(BuiltInRegistries.ITEM, TearsOfAbsolutePurityItem.ITEM_KEY, new TearsOfAbsolutePurityItem.TearsOfAbsolutePurity(new Item.Properties()
            .setId(TearsOfAbsolutePurityItem.ITEM_KEY).stacksTo(64)));

        UnholyCindersItem.ITEM = Registry.register(BuiltInRegistries.ITEM, UnholyCindersItem.ITEM_KEY, new UnholyCindersItem.UnholyCinders(new Item.Properties()
            .setId(UnholyCindersItem.ITEM_KEY).stacksTo(64)));

        LamentOfPurgatoryItem.ITEM = Registry.register(BuiltInRegistries.ITEM, LamentOfPurgatoryItem.ITEM_KEY, new LamentOfPurgatoryItem.LamentOfPurgatory(new Item.Properties()
            .setId(LamentOfPurgatoryItem.ITEM_KEY).stacksTo(64)));

        // Divine essence is the only one of these materials limited to a stack of 1.
        DivineEssenceItem.ITEM = Registry.register(BuiltInRegistries.ITEM, DivineEssenceItem.ITEM_KEY, new DivineEssenceItem.DivineEssence(new Item.Properties()
            .setId(DivineEssenceItem.ITEM_KEY).stacksTo(1)));

        OriginFragmentItem.ITEM = Registry.register(BuiltInRegistries.ITEM, OriginFragmentItem.ITEM_KEY, new OriginFragmentItem.OriginFragment(new Item.Properties()
            .setId(OriginFragmentItem.ITEM_KEY).stacksTo(64)));

        // Kept only in a local, so outside this method the item is reachable only through the tab
        // lambda that captures it, or by looking up its id in the registry.
        Item brokenDivinityTome = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("broken_divinity_tome"),
            new BrokenDivinityTomeItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("broken_divinity_tome")))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()));

        OriginGoldIngotItem.ITEM = Registry.register(BuiltInRegistries.ITEM, OriginGoldIngotItem.ITEM_KEY, new OriginGoldIngotItem.OriginGoldIngot(new Item.Properties()
            .setId(OriginGoldIngotItem.ITEM_KEY).stacksTo(64)));

        // Registration of the upgrade template is left to its own class; the tab later reads
        // OriginNetheriteUpgradeTemplateItem.TEMPLATE.
        OriginNetheriteUpgradeTemplateItem.register();

        // Origin golden armors
        Item originGoldenHelmet = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_golden_helmet"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_golden_helmet"))).humanoidArmor(OriginGoldenArmorMaterial.INSTANCE, ArmorType.HELMET).fireResistant()));
        // Only this armor piece carries GLIDER, which lets the wearer glide as with an elytra
        // while it sits in the chest slot. The other golden pieces and the whole netherite set
        // lack it.
        Item originGoldenChestplate = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_golden_chestplate"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_golden_chestplate"))).humanoidArmor(OriginGoldenArmorMaterial.INSTANCE, ArmorType.CHESTPLATE).fireResistant().component(DataComponents.GLIDER, Unit.INSTANCE)));
        Item originGoldenLeggings = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_golden_leggings"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_golden_leggings"))).humanoidArmor(OriginGoldenArmorMaterial.INSTANCE, ArmorType.LEGGINGS).fireResistant()));
        Item originGoldenBoots = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_golden_boots"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_golden_boots"))).humanoidArmor(OriginGoldenArmorMaterial.INSTANCE, ArmorType.BOOTS).fireResistant()));

        // Origin netherite armors
        Item originNetheriteHelmet = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_netherite_helmet"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_netherite_helmet"))).humanoidArmor(OriginNetheriteArmorMaterial.INSTANCE, ArmorType.HELMET).fireResistant()));
        // The netherite pieces share OriginNetheriteArmorMaterial and fire resistance.
        // humanoidArmor derives slot and protection from the material together with each
        // ArmorType.
        Item originNetheriteChestplate = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_netherite_chestplate"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_netherite_chestplate"))).humanoidArmor(OriginNetheriteArmorMaterial.INSTANCE, ArmorType.CHESTPLATE).fireResistant()));
        Item originNetheriteLeggings = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_netherite_leggings"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_netherite_leggings"))).humanoidArmor(OriginNetheriteArmorMaterial.INSTANCE, ArmorType.LEGGINGS).fireResistant()));
        Item originNetheriteBoots = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("origin_netherite_boots"), new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_netherite_boots"))).humanoidArmor(OriginNetheriteArmorMaterial.INSTANCE, ArmorType.BOOTS).fireResistant()));

        // Origin golden tools
        ModTools.ORIGIN_GOLDEN_SWORD = ModTools.registerSword("origin_golden_sword", ModTools.ORIGIN_GOLDEN, 1.0f, -2.2f, null);
        // The golden tools are the last registrations. Like the netherite tools, they fill
        // ModTools fields that the tab lambda reads.
        ModTools.ORIGIN_GOLDEN_PICKAXE = ModTools.registerPickaxe("origin_golden_pickaxe", ModTools.ORIGIN_GOLDEN, -1.0f, -2.6f, null);
        ModTools.ORIGIN_GOLDEN_AXE = ModTools.registerAxe("origin_golden_axe", ModTools.ORIGIN_GOLDEN, 7.0f, -2.8f, null);

        // The tab is registered under ITEM_GROUP_ID and stored in ITEM_GROUP. The icon supplier
        // and displayItems both run lazily, when the tab is shown or its contents are rebuilt, not
        // at this call. Every field they read must therefore be set by then rather than now.
        ITEM_GROUP = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ITEM_GROUP_ID, FabricCreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syrevel-relics.general"))
            .icon(() -> new ItemStack(HAKUREI_GOHEI))
            .displayItems((context, entries) -> {
                // Entries appear in the order they are accepted. The tab's entry builder throws if
                // the same stack is accepted twice, so each item must be listed exactly once.
                entries.accept(OriginFragmentItem.ITEM);
                entries.accept(OriginGoldIngotItem.ITEM);
                entries.accept(OriginGoldBlock.BLOCK_ITEM);
                entries.accept(OriginAppleItem.ITEM);
                entries.accept(OriginGoldenAppleItem.ITEM);
                entries.accept(OriginEnchantedGoldenAppleItem.ITEM);
                entries.accept(UnholyCindersItem.ITEM);
                entries.accept(EmbersOfHellfireItem.ITEM);
                entries.accept(HellfireItem.ITEM);
                entries.accept(TearsOfTangledGrievanceItem.ITEM);
                entries.accept(TearsOfAbsolutePurityItem.ITEM);
                entries.accept(LamentOfPurgatoryItem.ITEM);
                entries.accept(DivineEssenceItem.ITEM);
                entries.accept(SKY_ESSENCE);
                entries.accept(PHANTOM_EYE);
                entries.accept(SKY_EYE);
                entries.accept(SkyAltarBlocks.ALTAR_ITEM);
                entries.accept(SkyAltarBlocks.CELESTIAL_BELL_ITEM);
                // The local from above; it is never reassigned, so it is effectively final, which
                // is what allows the lambda to capture it.
                entries.accept(brokenDivinityTome);
                entries.accept(OriginNetheriteUpgradeTemplateItem.TEMPLATE);
                // These read ModTools fields at build time, so they pick up whatever initialize()
                // assigned earlier.
                entries.accept(ModTools.ORIGIN_NETHERITE_SWORD);
                entries.accept(ModTools.ORIGIN_NETHERITE_PICKAXE);
                entries.accept(ModTools.ORIGIN_NETHERITE_AXE);
                entries.accept(ModTools.ORIGIN_GOLDEN_SWORD);
                entries.accept(ModTools.ORIGIN_GOLDEN_PICKAXE);
                entries.accept(ModTools.ORIGIN_GOLDEN_AXE);
                // Armor items
                entries.accept(originNetheriteHelmet);
                // Armor is listed netherite first even though the golden set was registered first,
                // because tab order comes only from the accept calls.
                entries.accept(originNetheriteChestplate);
                entries.accept(originNetheriteLeggings);
                entries.accept(originNetheriteBoots);
                entries.accept(originGoldenHelmet);
                entries.accept(originGoldenChestplate);
                entries.accept(originGoldenLeggings);
                entries.accept(originGoldenBoots);
                // Relic items
                entries.accept(GUNGNIR);
                entries.accept(LAEVATAIN);
                // Both Hisou swords are listed, each as its own registry entry, although they
                // share the same properties.
                entries.accept(HISOU_SWORD);
                entries.accept(HISOU_SWORD_REVISED);
                entries.accept(ETERNAL_POCKET_WATCH);
                entries.accept(TALISMAN_STRAND);
                entries.accept(TALISMAN_PAPER);
                entries.accept(HAKUREI_GOHEI);
                entries.accept(SANAE_GOHEI);
                entries.accept(MOB_AGGRO_DEBUG_STICK);
                entries.accept(MAGIC_BROOM);
                entries.accept(LANTERN_BROOM);
                entries.accept(MINI_HAKKERO);
                entries.accept(SOUL_TALISMAN_STRAND);
                entries.accept(DARK_LONG_HANDLE);
                // Dark variant items
                entries.accept(DARK_HAKUREI_GOHEI);
                // Spawn eggs
                entries.accept(CHARGING_PHANTOM_SPAWN_EGG);
                entries.accept(STRAY_PHANTOM_SPAWN_EGG);
                entries.accept(B2_PHANTOM_SPAWN_EGG);
                // The celestial egg, declared first among the eggs, closes the list.
                entries.accept(CELESTIAL_PHANTOM_SPAWN_EGG);
            }).build());
    }
}
