/*
 * Draws the avian eye entity through GeckoLib, with AvianEyeModel as its model.
 */
package com.zalsanor.client.renderer;

import com.zalsanor.entity.AvianEyeEntity;
import com.zalsanor.entity.model.AvianEyeModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AvianEyeRenderer extends GeoEntityRenderer<AvianEyeEntity> {
	/**
	 * Each renderer builds its own model instance once, when the renderer is made.
	 */
	public AvianEyeRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new AvianEyeModel());
	}
}
