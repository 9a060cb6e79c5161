package com.zalsanor.entity.model;

import com.zalsanor.entity.AvianEyeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Resources resolve under the zalsanor namespace. The texture file is chosen per
 * entity, so getTexture() must return a bare name without ".png".
 */
public class AvianEyeModel extends GeoModel<AvianEyeEntity> {
	@Override
	public ResourceLocation getAnimationResource(AvianEyeEntity entity) {
		return new ResourceLocation("zalsanor", "animations/meimei_avian_eye.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(AvianEyeEntity entity) {
		return new ResourceLocation("zalsanor", "geo/meimei_avian_eye.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(AvianEyeEntity entity) {
		// For example, getTexture() returning "a" gives textures/entities/a.png.
		return new ResourceLocation("zalsanor", "textures/entities/" + entity.getTexture() + ".png");
	}
}
