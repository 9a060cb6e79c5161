/*
 * Points GeckoLib at the shared meimei_crow geometry and animation files for the camera crow
 * entity, and picks its texture for each entity from getTexture().
 */
package com.zalsanor.entity.model;

import com.zalsanor.entity.MeiMeiCrowCameraEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MeiMeiCrowCameraModel extends GeoModel<MeiMeiCrowCameraEntity> {
	@Override
	public ResourceLocation getAnimationResource(MeiMeiCrowCameraEntity entity) {
		return new ResourceLocation("zalsanor", "animations/meimei_crow.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(MeiMeiCrowCameraEntity entity) {
		return new ResourceLocation("zalsanor", "geo/meimei_crow.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(MeiMeiCrowCameraEntity entity) {
		// getTexture() must return a bare path under textures/entities without the .png suffix,
		// since the suffix is appended here.
		return new ResourceLocation("zalsanor", "textures/entities/" + entity.getTexture() + ".png");
	}
}
