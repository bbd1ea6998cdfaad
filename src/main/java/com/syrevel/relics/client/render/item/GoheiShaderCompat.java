/*
 * Looks up the Iris API by reflection once, at class load and only when a mod with id iris is
 * loaded. A failed lookup is logged and leaves the methods null, so both queries then answer
 * false.
 */
package com.syrevel.relics.client.render.item;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/** Resolves Iris shader-pack state without making shader support a hard dependency. */
public final class GoheiShaderCompat {
	private static final Object api;
	private static Method shadowPass;
	private static Method shaderPackInUse;

	static {
		Object resolved=null;
		if(FabricLoader.getInstance().isModLoaded("iris")){
			try{
				var type=Class.forName("net.irisshaders.iris.api.v0.IrisApi");
				resolved=type.getMethod("getInstance").invoke(null);
				shadowPass=type.getMethod("isRenderingShadowPass");
				shaderPackInUse=type.getMethod("isShaderPackInUse");
			}catch(ReflectiveOperationException | LinkageError e){
				LoggerFactory.getLogger("syrevel-relics").warn("Cannot access Iris shadow-pass API for gohei animation",e);
			}
		}
		api=resolved;
	}

	private GoheiShaderCompat(){}

	public static boolean usesCameraSpaceHands(){return isShaderPackActive();}

	public static boolean isShaderPackActive(){
		if(shaderPackInUse==null)return false;
		// A failed call returns false but keeps the method, so the next call tries again.
		try{return (boolean)shaderPackInUse.invoke(api);}catch(ReflectiveOperationException ignored){return false;}
	}

	public static boolean isShadowPass(){
		if(shadowPass==null)return false;
		// A failed call clears shadowPass, so every later call returns false at once without
		// retrying.
		try{return (boolean)shadowPass.invoke(api);}catch(ReflectiveOperationException e){
			shadowPass=null;
			LoggerFactory.getLogger("syrevel-relics").warn("Iris shadow-pass query failed",e);
			return false;
		}
	}
}
