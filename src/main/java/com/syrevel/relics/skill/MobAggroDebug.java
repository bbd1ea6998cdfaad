/*
 * Implements a debug stick with three modes stored in the stack's custom data. In aggro mode,
 * hitting a mob toggles it in a per-player scoreboard team, and using the stick on another living
 * entity sends that whole team after it. In time mode, using the stick toggles the server's tick
 * freeze. In kill mode, hitting an entity kills it if the player has admin permission. Directed
 * attacks live in ORDERS, and a targeted mob may get a CounterOrder in COUNTER_ORDERS so it fights
 * back against the nearest group member. On each normally running server tick every order's target
 * is reapplied, orders whose mob or target became invalid are dropped, counter targets are
 * reassigned, and server shutdown empties all three maps.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.CelestialPhantomPartEntity;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.mixin.DebugStickHealthAccessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.ServerTickRateManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.scores.PlayerTeam;

public final class MobAggroDebug
{
	/**
	 * Prefix for translation keys; message() appends a suffix such as "killed" or "frozen".
	 */
	private static final String MESSAGE="item.syrevel-relics.mob_aggro_debug_stick.";

	/**
	 * Custom-data key holding a Mode id; the legacy boolean key below is still read by mode() and
	 * removed on the next mode switch.
	 */
	private static final String MODE="debug_mode";
	private static final String LEGACY_TIME_MODE="time_stop_mode";
	/**
	 * Damage type used as the source of kill-mode executions.
	 */
	public static final ResourceKey<DamageType> EXECUTION=ResourceKey.create(
			Registries.DAMAGE_TYPE,
			SyrevelRelics.id("debug_execution"));

	/**
	 * Each grouped mob maps to the Order it took; all members sent together share one Order
	 * instance, which validCounter compares by identity.
	 */
	private static final Map<Mob,Order> ORDERS=new HashMap<>();
	/**
	 * Keyed by the targeted mob that is fighting back.
	 */
	private static final Map<Mob,CounterOrder> COUNTER_ORDERS=new HashMap<>();
	/**
	 * Tick count of each player's last mode switch for the five-tick debounce; weak keys let
	 * player objects that are no longer referenced be collected.
	 */
	private static final Map<ServerPlayer,Integer> LAST_SWITCH=new WeakHashMap<>();

	/// @param target the entity the group was directed at
	private record Order(LivingEntity target)
	{
	}

	/// @param attack the order whose members this mob fights back against
	/// @param target the member of that order this mob currently attacks
	private record CounterOrder(Order attack,Mob target)
	{
	}

	/**
	 * Each id is both the value stored under MODE and the prefix of its "<id>_mode" message key.
	 */
	private enum Mode
	{
		AGGRO("aggro"),
		TIME("time"),
		KILL("kill");

		final String id;

		Mode(String id)
		{
			this.id=id;
		}
	}

	private MobAggroDebug()
	{
	}

	public static void initialize()
	{
		// Left click: anything but the stick passes through to the normal attack; time mode fails
		// so the swing does nothing; on the server kill mode executes the hit and aggro mode
		// toggles group membership.
		AttackEntityCallback.EVENT.register((player,level,hand,hit,result)->{
			ItemStack stack=player.getItemInHand(hand);
			if(player.isSpectator()||!stack.is(ModItems.MOB_AGGRO_DEBUG_STICK))
				return InteractionResult.PASS;
			Mode mode=mode(stack);
			if(mode==Mode.TIME)
				return InteractionResult.FAIL;
			if(player instanceof ServerPlayer serverPlayer)
			{
				if(mode==Mode.KILL)
					execute(serverPlayer,hit);
				else
					select(serverPlayer,subject(hit));
			}
			return InteractionResult.SUCCESS;
		});

		// Right click on an entity: time mode toggles the freeze, kill mode passes so the normal
		// interaction proceeds, aggro mode sends the group at the clicked entity.
		UseEntityCallback.EVENT.register((player,level,hand,hit,result)->{
			ItemStack stack=player.getItemInHand(hand);
			if(player.isSpectator()||!stack.is(ModItems.MOB_AGGRO_DEBUG_STICK))
				return InteractionResult.PASS;
			Mode mode=mode(stack);
			if(mode==Mode.TIME)
				return toggleTime(player,hand);
			if(mode==Mode.KILL)
				return InteractionResult.PASS;

			if(player instanceof ServerPlayer serverPlayer)
				direct(serverPlayer,subject(hit));
			return InteractionResult.CONSUME;
		});

		// A right click on a block in time mode toggles the freeze too; toggleTime's CONSUME is
		// reported as SUCCESS while PASS stays PASS.
		UseBlockCallback.EVENT.register((player,level,hand,hit)->{
			if(!timeMode(player.getItemInHand(hand)))
				return InteractionResult.PASS;
			InteractionResult result=toggleTime(player,hand);
			return result==InteractionResult.PASS?InteractionResult.PASS:InteractionResult.SUCCESS;
		});

		ServerTickEvents.END_SERVER_TICK.register(server->{
			// Nothing is reapplied on ticks where the tick rate manager does not run the game
			// normally, as during a freeze.
			if(!server.tickRateManager().runsNormally())
				return;
			Iterator<Map.Entry<Mob,Order>> iterator=ORDERS.entrySet().iterator();
			while(iterator.hasNext())
			{
				Map.Entry<Mob,Order> entry=iterator.next();
				Mob mob=entry.getKey();
				Order order=entry.getValue();
				if(valid(mob,order.target))
					apply(mob,order.target);
				else
				{
					// Removing through the iterator before clear keeps the map iteration valid;
					// clear only touches the mob.
					iterator.remove();
					clear(mob,order.target);
				}
			}
			// Counter orders run after ORDERS has been pruned, so findCounterTarget only sees
			// members still holding a live order.
			tickCounterOrders();
		});

		ServerLifecycleEvents.SERVER_STOPPED.register(server->{
			ORDERS.clear();
			COUNTER_ORDERS.clear();
			LAST_SWITCH.clear();
		});
	}

	public static boolean holding(Player player)
	{
		return player.getMainHandItem().is(ModItems.MOB_AGGRO_DEBUG_STICK)||
				player.getOffhandItem().is(ModItems.MOB_AGGRO_DEBUG_STICK);
	}

	public static boolean timeMode(ItemStack stack)
	{
		return stack.is(ModItems.MOB_AGGRO_DEBUG_STICK)&&mode(stack)==Mode.TIME;
	}

	public static boolean killMode(ItemStack stack)
	{
		return stack.is(ModItems.MOB_AGGRO_DEBUG_STICK)&&mode(stack)==Mode.KILL;
	}

	/**
	 * An unknown or missing mode falls back to the legacy boolean, so a stick with no custom data
	 * is in aggro mode.
	 */
	private static Mode mode(ItemStack stack)
	{
		CompoundTag tag=stack.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY)
				.copyTag();
		return switch(tag.getStringOr(MODE,""))
		{
			case "aggro" -> Mode.AGGRO;
			case "time" -> Mode.TIME;
			case "kill" -> Mode.KILL;
			default -> tag.getBooleanOr(LEGACY_TIME_MODE,false)?Mode.TIME:Mode.AGGRO;
		};
	}

	/// Advances aggro → time → kill → aggro. Kill is skipped without level-admin permission.
	public static void toggleMode(ServerPlayer player)
	{
		if(!player.isAlive()||player.isSpectator()||player.isUsingItem()||
				!holding(player))
			return;
		// Switches within five ticks of the previous one are ignored; the default of -100 lets the
		// first switch through, e.g. at tickCount 3 the gap is 103.
		if(player.tickCount-LAST_SWITCH.getOrDefault(player,-100)<5)
			return;
		LAST_SWITCH.put(player,player.tickCount);
		// When both hands hold the stick, the main hand's stack is switched.
		ItemStack stack=player.getMainHandItem().is(ModItems.MOB_AGGRO_DEBUG_STICK)?
				player.getMainHandItem():player.getOffhandItem();
		Mode next=switch(mode(stack))
		{
			case AGGRO -> Mode.TIME;
			// Without admin permission time mode goes straight back to aggro.
			case TIME -> canExecute(player)?Mode.KILL:Mode.AGGRO;
			case KILL -> Mode.AGGRO;
		};
		// Writing the id and dropping the legacy key means mode() reads MODE from then on.
		CustomData.update(DataComponents.CUSTOM_DATA,stack,tag->{
			tag.putString(MODE,next.id);
			tag.remove(LEGACY_TIME_MODE);
		});
		// Sends the changed stack to the client.
		player.containerMenu.broadcastChanges();
		message(player,next.id+"_mode");
	}

	/**
	 * A player already using an item gets CONSUME without a toggle; only the server side changes
	 * the tick state.
	 */
	public static InteractionResult toggleTime(Player player,InteractionHand hand)
	{
		if(!player.isAlive()||player.isSpectator())
			return InteractionResult.PASS;
		if(player.isUsingItem())
			return InteractionResult.CONSUME;
		player.startUsingItem(hand);
		if(player instanceof ServerPlayer serverPlayer)
		{
			// Freezing first ends any running sprint or step.
			ServerTickRateManager ticks=serverPlayer.level().getServer().tickRateManager();
			// freeze is true when the server is currently running, so each call flips the frozen
			// state.
			boolean freeze=!ticks.isFrozen();
			if(freeze)
			{
				if(ticks.isSprinting())
					ticks.stopSprinting();
				if(ticks.isSteppingForward())
					ticks.stopStepping();
			}
			ticks.setFrozen(freeze);
			message(serverPlayer,freeze?"frozen":"unfrozen");
		}
		return InteractionResult.CONSUME;
	}

	/// Whether the mob holds a directed or counter order against the given target.
	public static boolean isDirectedTarget(Mob mob,LivingEntity target)
	{
		// ORDERS is checked first, and a mob found there is not looked up in the counter map.
		Order order=ORDERS.get(mob);
		if(order!=null)
			return order.target==target;
		CounterOrder counter=COUNTER_ORDERS.get(mob);
		return counter!=null&&counter.target==target;
	}

	private static Entity subject(Entity hit)
	{
		if(hit instanceof CelestialPhantomPartEntity part)
			return part.owner();
		// Body parts resolve to the entity that owns them.
		if(hit instanceof EnderDragonPart part)
			return part.parentMob;
		return hit;
	}

	private static boolean canExecute(ServerPlayer player)
	{
		// Uses the same admin permission level that commands check.
		return Commands.LEVEL_ADMINS.check(player.permissions());
	}

	private static void execute(ServerPlayer player,Entity hit)
	{
		if(!player.isAlive())
			return;
		if(!canExecute(player))
		{
			message(player,"kill_permission");
			return;
		}
		Entity target=subject(hit);
		// Range, pickability and line-of-sight are checked on the hit part rather than the
		// resolved owner; players cannot kill themselves, and dead or spectating targets are
		// ignored.
		if(target==null||target==player||!target.isAlive()||target.isSpectator()||
				hit.level()!=player.level()||!hit.isPickable()||
				!player.isWithinEntityInteractionRange(hit,0)||
				!player.hasLineOfSight(hit))
			return;

		ServerLevel world=player.level();
		if(target instanceof LivingEntity living)
		{
			// getOrThrow throws if the execution damage type is missing from the registry.
			Holder.Reference<DamageType> type=world.registryAccess()
					.lookupOrThrow(Registries.DAMAGE_TYPE)
					.getOrThrow(MobAggroDebug.EXECUTION);
			DamageSource source=new DamageSource(type,player);
			// The health before the kill is recorded as the damage amount so the combat tracker
			// sees a hit for the full remaining health.
			float lastHealth=living.getHealth();
			// Drop health to zero, forcing the synced value if setHealth was intercepted,
			// then run the ordinary death routine.
			living.setHealth(0);
			if(living.getHealth()>0)
				living.getEntityData().set(
						DebugStickHealthAccessor.syrevel$healthAccessor(),
						0.0F);
			if(!living.isRemoved())
			{
				// Credits the player as the last attacker for 100 ticks before the death routine
				// runs.
				living.setLastHurtByPlayer(player,100);
				living.getCombatTracker().recordDamage(source,lastHealth);
				living.die(source);
			}
			// Fall back to a plain kill if the entity survived.
			if(living.isAlive())
				living.kill(world);
		}
		else
			target.kill(world);

		// A target that survived every path is removed outright, except players.
		if(target.isAlive()&&!(target instanceof ServerPlayer))
			target.remove(Entity.RemovalReason.KILLED);
		message(player,target.isAlive()?"kill_failed":"killed",target.getName());
	}

	private static String teamName(ServerPlayer player)
	{
		// One team per player, named by the player's UUID, so each player has a separate group.
		return "syrevel_aggro_"+player.getStringUUID();
	}

	private static void select(ServerPlayer player,Entity hit)
	{
		if(!(hit instanceof Mob mob)||!mob.isAlive())
		{
			message(player,"select_mob");
			return;
		}

		ServerScoreboard scoreboard=player.level().getScoreboard();
		PlayerTeam team=scoreboard.getPlayerTeam(teamName(player));
		// Hitting a mob already in this player's team takes the remove branch instead of adding
		// it.
		if(team!=null&&mob.getTeam()==team)
		{
			// Hitting a grouped mob again removes it from the group.
			scoreboard.removePlayerFromTeam(mob.getScoreboardName(),team);
			Order order=ORDERS.remove(mob);
			if(order!=null)
				clear(mob,order.target);
			// count is the remaining group size; the team is deleted once its last mob leaves.
			int count=team.getPlayers().size();
			if(count==0)
				scoreboard.removePlayerTeam(team);
			message(player,"removed",mob.getName(),count);
			return;
		}

		if(team==null)
		{
			team=scoreboard.addPlayerTeam(teamName(player));
			team.setDisplayName(Component.translatable(MESSAGE+"team",player.getName()));
			// Members share a team and so count as allied; friendly fire is turned off for the
			// team as well.
			team.setAllowFriendlyFire(false);
		}
		// A mob still carrying an order from an earlier group drops it before joining.
		Order old=ORDERS.remove(mob);
		if(old!=null)
			clear(mob,old.target);
		scoreboard.addPlayerToTeam(mob.getScoreboardName(),team);
		message(player,"selected",mob.getName(),team.getPlayers().size());
	}

	private static void direct(ServerPlayer player,Entity hit)
	{
		if(!(hit instanceof LivingEntity target)||!target.isAlive()||target.isSpectator())
		{
			message(player,"select_target");
			return;
		}
		ServerLevel world=player.level();
		PlayerTeam team=world.getScoreboard().getPlayerTeam(teamName(player));
		if(team==null||team.getPlayers().isEmpty())
		{
			message(player,"empty");
			return;
		}
		// A member of the group cannot be the target, since members cannot be sent at each other.
		if(target.getTeam()==team)
		{
			message(player,"allied");
			return;
		}

		Order attack=new Order(target);
		int count=0;
		// Team entries are scoreboard names, which for non-player entities are UUID strings;
		// entries that do not parse are skipped.
		for(String id:team.getPlayers())
		{
			UUID uuid;
			try
			{
				uuid=UUID.fromString(id);
			}
			catch(IllegalArgumentException ignored)
			{
				continue;
			}
			// Only members loaded in the player's level that can validly attack the target take
			// the order; the rest are skipped.
			if(world.getEntity(uuid) instanceof Mob mob&&valid(mob,target))
			{
				// A member that was counter-attacking drops that so it holds only the new order.
				CounterOrder counter=COUNTER_ORDERS.remove(mob);
				if(counter!=null)
					clear(mob,counter.target);
				ORDERS.put(mob,attack);
				apply(mob,target);
				count++;
			}
		}
		if(count==0)
		{
			// The group is disbanded only once at least one member took the order.
			message(player,"no_eligible",target.getName());
			return;
		}
		world.getScoreboard().removePlayerTeam(team);
		// A mob target fights back against the nearest member it can validly attack, replacing any
		// order of its own.
		if(target instanceof Mob opponent)
		{
			Mob member=findCounterTarget(opponent,attack);
			if(member!=null)
			{
				Order old=ORDERS.remove(opponent);
				if(old!=null)
					clear(opponent,old.target);
				CounterOrder oldCounter=COUNTER_ORDERS.put(opponent,
						new CounterOrder(attack,member));
				// The old counter target is cleared only when it differs, since apply sets the new
				// one right after.
				if(oldCounter!=null&&oldCounter.target!=member)
					clear(opponent,oldCounter.target);
				apply(opponent,member);
				message(player,"directed_mutual",target.getName(),count);
				return;
			}
		}
		message(player,"directed",target.getName(),count);
	}

	/**
	 * An opponent whose current member is no longer valid is cleared and retargeted at the nearest
	 * remaining member of the same order; with none left the counter order ends.
	 */
	private static void tickCounterOrders()
	{
		Iterator<Map.Entry<Mob,CounterOrder>> iterator=
				COUNTER_ORDERS.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<Mob,CounterOrder> entry=iterator.next();
			Mob opponent=entry.getKey();
			CounterOrder order=entry.getValue();
			Mob member=order.target;
			if(!validCounter(opponent,member,order.attack))
			{
				clear(opponent,member);
				member=findCounterTarget(opponent,order.attack);
				if(member==null)
				{
					iterator.remove();
					continue;
				}
				// setValue replaces the entry in place, which iteration allows.
				entry.setValue(new CounterOrder(order.attack,member));
			}
			apply(opponent,member);
		}
	}

	/**
	 * Nearest by squared distance among mobs whose order is this exact Order; ties keep the first
	 * one found, and null means none qualifies.
	 */
	private static Mob findCounterTarget(Mob opponent,Order attack)
	{
		Mob closest=null;
		double distance=Double.POSITIVE_INFINITY;
		for(Mob member:ORDERS.keySet())
		{
			if(!validCounter(opponent,member,attack))
				continue;
			double candidate=opponent.distanceToSqr(member);
			if(candidate<distance)
			{
				closest=member;
				distance=candidate;
			}
		}
		return closest;
	}

	private static boolean validCounter(Mob opponent,Mob member,Order attack)
	{
		// Identity ties the member to this particular directed attack, and validity must hold both
		// ways.
		return ORDERS.get(member)==attack&&valid(member,opponent)&&valid(opponent,member);
	}

	private static boolean valid(Mob mob,LivingEntity target)
	{
		// isAlliedTo excludes teammates, and canAttack applies the mob's own targeting rules.
		return mob!=target&&mob.isAlive()&&target.isAlive()&&mob.level()==target.level()&&
				!target.isSpectator()&&!mob.isAlliedTo(target)&&mob.canAttack(target);
	}

	/**
	 * Sets the mob's target, its brain's ATTACK_TARGET memory when that module is registered, and
	 * a neutral mob's anger, writing each only when it differs, so reapplying every tick leaves a
	 * set target alone.
	 */
	private static void apply(Mob mob,LivingEntity target)
	{
		if(mob.getTarget()!=target)
			mob.setTarget(target);
		Brain<?> brain=mob.getBrain();
		if(brain.checkMemory(MemoryModuleType.ATTACK_TARGET,MemoryStatus.REGISTERED)&&
				brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null)!=target)
			brain.setMemory(MemoryModuleType.ATTACK_TARGET,target);
		if(mob instanceof NeutralMob neutral)
		{
			EntityReference<LivingEntity> anger=neutral.getPersistentAngerTarget();
			if(anger==null||!anger.matches(target)||!neutral.isAngry())
			{
				neutral.setPersistentAngerTarget(EntityReference.of(target));
				neutral.startPersistentAngerTimer();
			}
		}
	}

	/**
	 * Undoes apply only where the mob still points at this target, so a target the mob chose on
	 * its own is kept.
	 */
	private static void clear(Mob mob,LivingEntity target)
	{
		if(mob.getTarget()==target)
			mob.setTarget(null);
		Brain<?> brain=mob.getBrain();
		if(brain.checkMemory(MemoryModuleType.ATTACK_TARGET,MemoryStatus.REGISTERED)&&
				brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null)==target)
			brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
		if(mob instanceof NeutralMob neutral&&neutral.getPersistentAngerTarget()!=null&&
				neutral.getPersistentAngerTarget().matches(target))
		{
			neutral.setPersistentAngerTarget(null);
			neutral.setPersistentAngerEndTime(-1);
		}
	}

	private static void message(ServerPlayer player,String key,Object... args)
	{
		// Sent as an overlay message rather than to chat.
		player.sendOverlayMessage(Component.translatable(MESSAGE+key,args));
	}
}
