package com.zalsanor.procedures;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cursedfate.network.CursedfateModVariables;

/**
 * Client-side procedure that swaps two textures of the "cursedfate" namespace for this mod's
 * images, keeping the original locations so anything drawing them shows the new images.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class AbilityTexturesProcedure {
	private static boolean texturesReplaced = false;
	private static String lastTechnique = "";

	// Swaps the textures for the local player each time its technique becomes BlackBirdManipulation.
	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		Minecraft mc = Minecraft.m_91087_();
		if (event.phase != TickEvent.Phase.END || mc.f_91074_ == null)
			return;
		String technique = mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables()).Technique;
		if (!technique.equals(lastTechnique) && technique.equals("BlackBirdManipulation"))
			execute(mc.f_91073_, mc.f_91074_);
		lastTechnique = technique;
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// Only the client has a texture manager, so server-side calls stop here.
		if (!world.m_5776_())
			return;

		Minecraft mc = Minecraft.m_91087_();
		TextureManager textureManager = mc.m_91097_();

		// Try to replace the textures
		forceReplaceTexture(textureManager, new ResourceLocation("cursedfate", "textures/screens/abilities.png"), new ResourceLocation("zalsanor", "textures/screens/abiltiies.png"));
		// Both swaps repeat on every call; nothing here skips an earlier swap, so each call closes
		// and reloads the textures.
		forceReplaceTexture(textureManager, new ResourceLocation("cursedfate", "textures/screens/customtechicon.png"), new ResourceLocation("zalsanor", "textures/screens/customtechniqueicon.png"));
	}

	// Texture replacement using reflection to access the private texture map
	private static void forceReplaceTexture(TextureManager textureManager, ResourceLocation target, ResourceLocation newTexture) {
		// If the first field name is absent, "byPath" is tried; any other failure, including that
		// second lookup, drops to the API path below.
		try {
			// Try to access the private field 'f_118464_' in TextureManager
			try {
				Field mapField = TextureManager.class.getDeclaredField("f_118464_");
				mapField.setAccessible(true);

				@SuppressWarnings("unchecked")
				Map<ResourceLocation, AbstractTexture> textureMap = (Map<ResourceLocation, AbstractTexture>) mapField.get(textureManager);

				// Remove the original texture from the map
				AbstractTexture oldTexture = textureMap.remove(target);
				// The displaced texture is closed so its resources are released once the map no
				// longer holds it.
				if (oldTexture != null) {
					oldTexture.close(); // Clean up the old texture resource
				}

				// Create and register the custom texture
				SimpleTexture newTex = new SimpleTexture(newTexture);
				textureMap.put(target, newTex);

				// Load the texture
				newTex.m_6704_(Minecraft.m_91087_().m_91098_());

			} catch (NoSuchFieldException e) {
				// Try the unobfuscated field name
				Field mapField = TextureManager.class.getDeclaredField("byPath");
				mapField.setAccessible(true);

				@SuppressWarnings("unchecked")
				Map<ResourceLocation, AbstractTexture> textureMap = (Map<ResourceLocation, AbstractTexture>) mapField.get(textureManager);

				// Same steps as above
				AbstractTexture oldTexture = textureMap.remove(target);
				if (oldTexture != null) {
					oldTexture.close();
				}

				SimpleTexture newTex = new SimpleTexture(newTexture);
				textureMap.put(target, newTex);

				newTex.m_6704_(Minecraft.m_91087_().m_91098_());
			}

		} catch (Exception e) {
			System.err.println("Reflection method failed, trying standard approach...");

			// Fall back to standard API method
			try {
				// Release the existing entry, then register the replacement under the same
				// location through the manager's own methods.
				textureManager.m_118513_(target); // Release texture

				// Register the custom texture
				SimpleTexture newTex = new SimpleTexture(newTexture);
				textureManager.m_118495_(target, newTex);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
