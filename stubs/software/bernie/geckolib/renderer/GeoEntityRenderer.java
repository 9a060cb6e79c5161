// Stand-in for GeckoLib's GeoEntityRenderer: per frame, loads the model's files (failing loudly) and runs the controllers; draws nothing.
package software.bernie.geckolib.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
	private static final ResourceManager RESOURCES = new ResourceManager();
	private static final Map<ResourceLocation, JsonObject> GEO = new ConcurrentHashMap<>();
	private static final Map<ResourceLocation, Map<String, Animation>> ANIMATIONS = new ConcurrentHashMap<>();
	private static final Set<ResourceLocation> TEXTURES = ConcurrentHashMap.newKeySet();
	protected final GeoModel<T> model;

	public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
		super(context);
		this.model = model;
	}

	@Override
	public ResourceLocation m_5478_(T entity) {
		return model.getTextureResource(entity);
	}

	@Override
	public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// Each file is read the first time an entity needs it and then kept for the whole run;
		// GeckoLib instead loads all its files when resources reload.
		GEO.computeIfAbsent(model.getModelResource(entity), GeoEntityRenderer::readJson);
		ResourceLocation animationFile = model.getAnimationResource(entity);
		Map<String, Animation> animations = ANIMATIONS.computeIfAbsent(animationFile, GeoEntityRenderer::readAnimations);
		ResourceLocation texture = m_5478_(entity);
		if (!TEXTURES.contains(texture)) {
			try {
				open(texture).close();
			} catch (IOException e) {
				throw new IllegalStateException("Could not read " + texture, e);
			}
			TEXTURES.add(texture);
		}
		for (AnimationController<?> controller : entity.getAnimatableInstanceCache().getManager().getAnimationControllers().values())
			controller.process(animations, animationFile.toString());
		super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
	}

	/** Each entry of "animations", with its "loop" flag (true only when set to true) and "animation_length" (0 when absent). */
	private static Map<String, Animation> readAnimations(ResourceLocation location) {
		JsonElement all = readJson(location).get("animations");
		if (all == null || !all.isJsonObject())
			throw new IllegalStateException("No animations in " + location);
		Map<String, Animation> animations = new HashMap<>();
		for (Map.Entry<String, JsonElement> entry : all.getAsJsonObject().entrySet()) {
			JsonObject animation = entry.getValue().getAsJsonObject();
			JsonElement loop = animation.get("loop"), length = animation.get("animation_length");
			boolean loops = loop != null && loop.isJsonPrimitive() && loop.getAsJsonPrimitive().isBoolean() && loop.getAsBoolean();
			// An absent length becomes 0, which ends the animation after a single tick, whereas
			// GeckoLib works the length out from the keyframes; a "loop" string such as
			// hold_on_last_frame counts as not looping here.
			animations.put(entry.getKey(), new Animation(entry.getKey(), loops, length == null ? 0.0D : length.getAsDouble()));
		}
		return animations;
	}

	private static JsonObject readJson(ResourceLocation location) {
		try (InputStream in = open(location)) {
			JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			if (!json.isJsonObject())
				throw new IllegalStateException("Not a JSON object: " + location);
			return json.getAsJsonObject();
		} catch (IOException | JsonParseException e) {
			throw new IllegalStateException("Could not read " + location, e);
		}
	}

	private static InputStream open(ResourceLocation location) {
		try {
			return RESOURCES.open(location);
		} catch (IOException e) {
			throw new IllegalStateException("Missing GeckoLib resource " + location, e);
		}
	}
}
