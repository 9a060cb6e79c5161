/*
 * Binds a renderer factory to each of the four entity types and to the ROSLON_DOMAIN block entity
 * type, and does so only on the client. The binding happens when Forge fires the renderer
 * registration event. Each factory is a constructor reference, so the game creates the renderers
 * itself from the context it supplies. The types are read with get(), which needs their registries
 * filled before this event fires.
 */
package com.zalsanor.init;

import com.zalsanor.client.renderer.AvianEyeRenderer;
import com.zalsanor.client.renderer.MeiMeiCrowCameraRenderer;
import com.zalsanor.client.renderer.MeiMeiCrowDomainRenderer;
import com.zalsanor.client.renderer.MeiMeiCrowRenderer;
import com.zalsanor.client.renderer.RoslonDomainBlockRenderer;
import com.zalsanor.registry.CursedfateRoslonMeimeiBlockEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CursedfateRoslonMeimeiModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(CursedfateRoslonMeimeiModEntities.MEI_MEI_CROW.get(), MeiMeiCrowRenderer::new);
		event.registerEntityRenderer(CursedfateRoslonMeimeiModEntities.MEI_MEI_CROW_CAMERA.get(), MeiMeiCrowCameraRenderer::new);
		event.registerEntityRenderer(CursedfateRoslonMeimeiModEntities.MEI_MEI_CROW_DOMAIN.get(), MeiMeiCrowDomainRenderer::new);
		event.registerEntityRenderer(CursedfateRoslonMeimeiModEntities.AVIAN_EYE.get(), AvianEyeRenderer::new);
		// The block entity type is taken from CursedfateRoslonMeimeiBlockEntities in the registry
		// package, not from one of this package's init classes.
		event.registerBlockEntityRenderer(CursedfateRoslonMeimeiBlockEntities.ROSLON_DOMAIN.get(), RoslonDomainBlockRenderer::new);
	}
}
