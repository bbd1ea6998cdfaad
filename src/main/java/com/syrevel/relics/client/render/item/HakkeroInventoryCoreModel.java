/*
 * Item model that adds a special-model layer only while the stack is shown in the GUI and is the
 * stack its living owner is using with an active beam; otherwise update adds nothing. The layer
 * passes the beam's visual age to the renderer. Render properties are baked from the mini_hakkero
 * model, which the unbaked form registers as a dependency.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.skill.HakkeroBeam;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

public record HakkeroInventoryCoreModel(HakkeroInventoryCoreRenderer renderer, ModelRenderProperties properties) implements ItemModel {
	private static final Identifier BASE=SyrevelRelics.id("item/mini_hakkero");
	@Override
	public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext context, ClientLevel level, ItemOwner owner, int seed) {
		var user=owner==null?null:owner.asLivingEntity();
		// The stack test compares references, so only the exact stack in use qualifies.
		if(context!=ItemDisplayContext.GUI||user==null||!HakkeroBeam.active(user)||user.getUseItem()!=stack) return;
		// Set before the age check, so the GUI oversize flag is on even while age is 25 or less
		// and no layer is added.
		state.setOversizedInGui(true);
		float age=HakkeroBeam.visualAge(user,Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
		if(age<=25)return;
		state.setAnimated();
		// Adding age to the identity makes each age a distinct render state, so the cached result
		// changes as the beam ages.
		state.appendModelIdentityElement(this); state.appendModelIdentityElement(age);
		var layer=state.newLayer(); layer.setupSpecialModel(renderer,age); layer.setExtents(renderer::bounds); properties.applyToLayer(layer,context);
	}
	public record Unbaked() implements ItemModel.Unbaked {
		public static final MapCodec<Unbaked> CODEC=MapCodec.unit(new Unbaked());
		@Override public MapCodec<Unbaked> type(){return CODEC;}
		@Override public void resolveDependencies(ResolvableModel.Resolver resolver) {resolver.markDependency(BASE);}
		@Override public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
			var model=context.blockModelBaker().getModel(BASE);
			return new HakkeroInventoryCoreModel(new HakkeroInventoryCoreRenderer(),ModelRenderProperties.fromResolvedModel(context.blockModelBaker(),model,model.getTopTextureSlots()));
		}
	}
}
