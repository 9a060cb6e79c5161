/*
 * Draws the crow camera entity through GeckoLib, with MeiMeiCrowCameraModel as its model.
 */
package com.zalsanor.client.renderer;

import com.zalsanor.entity.MeiMeiCrowCameraEntity;
import com.zalsanor.entity.model.MeiMeiCrowCameraModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MeiMeiCrowCameraRenderer extends GeoEntityRenderer<MeiMeiCrowCameraEntity> {
	/**
	 * Each renderer builds its own model instance once, when the renderer is made.
	 */
	public MeiMeiCrowCameraRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new MeiMeiCrowCameraModel());
	}
}
