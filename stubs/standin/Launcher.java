// The launcher plays the host's part: it boots the mod as Forge would (finds the @Mod class and the
// @Mod.EventBusSubscriber classes, constructs the mod, runs the registries, attribute creation, common
// setup, renderer and command registration), opens a flat world with one op player, Dev, and reads
// lines from standard input: "/command", "tick [N]", "press jump|sneak", "turn <yaw> <pitch>",
// "ability crow <mode> <damage>", "ability camera", "ability domaincrow <mode> <damage> <mult1> <mult2>
// <domainEntityId>", "describe <ability> <line>", "set <entityId> <key> <value>" and "show".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.VertexCounter;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class Launcher {
	public static final ResourceLocation HOST_ABILITIES = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
	public static final ResourceLocation HOST_TECHNIQUE_ICON = new ResourceLocation("cursedfate", "textures/screens/customtechicon.png");
	public final Minecraft minecraft = new Minecraft();
	public final MinecraftServer server = new MinecraftServer();
	public final ServerLevel level = server.m_129783_();
	public final List<String> registrations = new ArrayList<>();
	public final Map<EntityType<?>, EntityRenderer<Entity>> entityRenderers = new LinkedHashMap<>();
	public final Map<BlockEntityType<?>, BlockEntityRenderer<BlockEntity>> blockEntityRenderers = new LinkedHashMap<>();
	public VertexCounter lastFrame = new VertexCounter();
	public ServerPlayer dev;
	public Class<?> modClass;
	private int fxShown;

	public static void main(String[] args) throws Exception {
		Launcher launcher = boot();
		launcher.registrations.forEach(System.out::println);
		System.out.println("World ready: Dev (id " + launcher.dev.m_19879_() + ") stands at 0.5 1 0.5 facing +Z.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String output = launcher.run(line.trim());
			if (!output.isEmpty())
				System.out.println(output);
		}
	}

	/** Boots the mod found on the classpath and opens the world. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Launcher boot() throws Exception {
		// The game's log4j backend is not here; the API's own simple logger prints instead.
		System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		Launcher l = new Launcher();
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		List<Class<?>> subscribers = new ArrayList<>();
		for (Class<?> c : modClasses()) {
			if (c.isAnnotationPresent(Mod.class))
				l.modClass = c;
			Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
			if (sub != null)
				subscribers.add(c);
		}
		if (l.modClass == null)
			throw new IllegalStateException("No @Mod class found");
		Object mod = l.modClass.getConstructor().newInstance();
		// Every subscriber is registered whatever its Dist list and modid say; Forge registers
		// only those whose list holds the running side and whose modid is the mod's.
		for (Class<?> c : subscribers) {
			Class.forName(c.getName(), true, c.getClassLoader());
			Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
			(sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
		}
		for (String config : mixinConfigs())
			l.registrations.add("mixin config " + config + ": " + MixinWeaving.loadConfig(config));
		Class.forName(net.minecraft.world.level.block.Blocks.class.getName());
		Class.forName(net.minecraft.world.effect.MobEffects.class.getName());
		for (IForgeRegistry<?> registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.SOUND_EVENTS, ForgeRegistries.MOB_EFFECTS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.BLOCK_ENTITY_TYPES)) {
			modBus.post(new RegisterEvent(registry));
			registry.entries().keySet().stream().filter(k -> !k.m_135827_().equals("minecraft")).forEach(k -> l.registrations.add(registry.name() + " " + k));
		}
		EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
		attributes.put(EntityType.f_20501_, Mob.m_21552_().m_22265_());
		modBus.post(attributes);
		DefaultAttributes.SUPPLIERS.forEach((type, supplier) -> l.registrations.add("attributes " + ForgeRegistries.ENTITY_TYPES.getKey(type) + " " + supplier));
		FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
		modBus.post(setup);
		setup.runQueuedWork();
		EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
		modBus.post(renderers);
		renderers.entityRenderers.forEach((type, provider) -> {
			l.entityRenderers.put(type, ((EntityRendererProvider) provider).create(new EntityRendererProvider.Context()));
			l.registrations.add("entity renderer " + ForgeRegistries.ENTITY_TYPES.getKey(type) + " " + l.entityRenderers.get(type).getClass().getSimpleName());
		});
		renderers.blockEntityRenderers.forEach((type, provider) -> {
			l.blockEntityRenderers.put(type, ((BlockEntityRendererProvider) provider).create(new BlockEntityRendererProvider.Context()));
			l.registrations.add("block entity renderer " + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type) + " " + l.blockEntityRenderers.get(type).getClass().getSimpleName());
		});
		GameRules.RULES.keySet().forEach(k -> l.registrations.add("game rule " + k + " = " + l.level.m_46469_().m_46170_((GameRules.Key) k)));
		for (var field : l.modClass.getFields())
			if (field.get(null) instanceof SimpleChannel channel)
				channel.messageTypes().forEach(t -> l.registrations.add("network message " + t.getSimpleName()));
		Commands commands = new Commands();
		MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
		l.server.setCommands(commands);
		commands.m_82094_().getRoot().getChildren().forEach(n -> n.getChildren().forEach(c -> l.registrations.add("command " + n.getName() + " " + c.getName())));
		l.dev = new ServerPlayer(l.level, "Dev");
		l.dev.m_7678_(0.5D, 1.0D, 0.5D, 0.0F, 0.0F);
		l.level.m_7967_(l.dev);
		l.minecraft.f_91073_ = new ClientLevel(l.level);
		l.minecraft.f_91074_ = l.dev;
		l.minecraft.m_91118_(l.dev);
		l.minecraft.m_91097_().m_118495_(HOST_ABILITIES, new SimpleTexture(HOST_ABILITIES));
		l.minecraft.m_91097_().m_118495_(HOST_TECHNIQUE_ICON, new SimpleTexture(HOST_TECHNIQUE_ICON));
		return l;
	}

	/** Empties the world for the next run: only Dev is left, at its start, with nothing on it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void reset() {
		level.entities().removeIf(e -> e != dev);
		level.world().changedBlocks.clear();
		level.blockEntities().clear();
		level.world().sounds.clear();
		server.fx.clear();
		fxShown = 0;
		GameRules.RULES.keySet().forEach(k -> level.m_46469_().m_46170_((GameRules.Key) k).setFromString(String.valueOf(GameRules.RULES.get(k).create()), server));
		new ArrayList<>(dev.m_21221_().keySet()).forEach(dev::m_21195_);
		new ArrayList<>(dev.getPersistentData().m_128431_()).forEach(dev.getPersistentData()::m_128473_);
		dev.m_7678_(0.5D, 1.0D, 0.5D, 0.0F, 0.0F);
		dev.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
		dev.m_21153_(dev.m_21233_());
		dev.chat.clear();
		CursedfateModVariables.PlayerVariables vars = dev.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		vars.Technique = vars.Menu = "";
		vars.AbilityToBind = vars.InnateDamageBoost = 0;
		java.util.Arrays.fill(vars.AbilityNames, "");
		java.util.Arrays.fill(vars.AbilityNumbers, 0);
		minecraft.m_91097_().m_118495_(HOST_ABILITIES, new SimpleTexture(HOST_ABILITIES));
		minecraft.m_91097_().m_118495_(HOST_TECHNIQUE_ICON, new SimpleTexture(HOST_TECHNIQUE_ICON));
		tick();
	}

	/** The classes beside the mod's mods.toml, the mod's own among them. */
	private static List<Class<?>> modClasses() throws Exception {
		URL toml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
		if (toml == null || !toml.getProtocol().equals("file"))
			throw new IllegalStateException("No mod (META-INF/mods.toml) in a classpath folder");
		Path root = new File(toml.toURI()).toPath().getParent().getParent();
		List<Class<?>> classes = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				classes.add(Class.forName(name, false, Launcher.class.getClassLoader()));
			}
		}
		return classes;
	}

	private static List<String> mixinConfigs() throws Exception {
		Path root = new File(Launcher.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).toPath().getParent().getParent();
		try (Stream<Path> files = Files.list(root)) {
			return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".mixins.json")).sorted().toList();
		}
	}

	/** One game tick: the server tick, the client tick and a rendered frame. */
	public void tick() {
		level.tick();
		// Both client tick phases are posted back to back after the server tick, with no client
		// work between them, unlike the game, where START and END enclose the client's own tick.
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
		minecraft.setFrameTime(1.0F);
		Entity camera = minecraft.m_91288_() != null && !minecraft.m_91288_().m_213877_() ? minecraft.m_91288_() : dev;
		minecraft.f_91063_.m_109153_().setup(camera);
		MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1.0F));
		lastFrame = new VertexCounter();
		// Every entity with a renderer is drawn, always at partial tick 1, with no distance or
		// frustum test such as the game's shouldRender makes.
		for (Entity e : new ArrayList<>(level.entities())) {
			EntityRenderer<Entity> renderer = entityRenderers.get(e.m_6095_());
			if (renderer != null)
				renderer.m_7392_(e, e.m_146908_(), 1.0F, new PoseStack(), lastFrame, 0xF000F0);
		}
		for (BlockEntity be : new ArrayList<>(level.blockEntities().values())) {
			BlockEntityRenderer<BlockEntity> renderer = blockEntityRenderers.get(be.m_58903_());
			PoseStack poseStack = new PoseStack();
			if (renderer != null)
				renderer.m_6922_(be, 1.0F, poseStack, lastFrame, 0xF000F0, 0);
			if (!poseStack.clear())
				throw new IllegalStateException("Pose stack not popped by " + renderer);
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 1.0F));
		// Jump and sneak are released at the end of every tick, so a "press" lasts one tick rather
		// than for as long as a key is held, as in the game.
		minecraft.f_91066_.f_92089_.m_7249_(false);
		dev.m_20260_(false);
	}

	/** Runs one input line and returns what it prints. */
	public String run(String line) {
		String[] w = line.split("\\s+");
		try {
			if (line.isEmpty() || line.startsWith("#"))
				return "";
			if (line.startsWith("/")) {
				server.m_129892_().m_230957_(dev.m_20203_(), line);
				return "";
			}
			switch (w[0]) {
			case "tick" -> {
				int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
				for (int i = 0; i < n; i++)
					tick();
				return "";
			}
			case "press" -> {
				if (w[1].equals("jump"))
					minecraft.f_91066_.f_92089_.m_7249_(true);
				else if (w[1].equals("sneak"))
					dev.m_20260_(true);
				else
					return "Unknown key " + w[1] + " (jump or sneak)";
				return "";
			}
			case "turn" -> {
				dev.m_146922_(Float.parseFloat(w[1]));
				dev.m_146926_(Float.parseFloat(w[2]));
				return "";
			}
			case "ability" -> {
				return ability(w);
			}
			case "describe" -> {
				CursedfateModVariables.PlayerVariables vars = dev.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				vars.Menu = "Innate";
				vars.AbilityToBind = Double.parseDouble(w[1]);
				return AbilityReturnDescrisionProcedure.execute(dev, Double.parseDouble(w[2]));
			}
			case "set" -> {
				Entity e = level.m_6815_(Integer.parseInt(w[1]));
				if (e == null)
					return "No entity with id " + w[1];
				String value = line.split("\\s+", 4)[3];
				if (value.equals("true") || value.equals("false"))
					e.getPersistentData().m_128379_(w[2], Boolean.parseBoolean(value));
				else if (value.matches("-?[0-9.]+"))
					e.getPersistentData().m_128347_(w[2], Double.parseDouble(value));
				else
					e.getPersistentData().m_128359_(w[2], value);
				return "";
			}
			case "show" -> {
				return show();
			}
			default -> {
				return "Unknown input: " + line;
			}
			}
		} catch (RuntimeException e) {
			return "Error: " + e;
		}
	}

	private String ability(String[] w) {
		try {
			Entity spawned;
			switch (w[1]) {
			case "crow" -> spawned = (Entity) procedure("MeiMeiCrowSpawnProcedure").invoke(null, dev, Integer.parseInt(w[2]), Double.parseDouble(w[3]));
			case "camera" -> spawned = (Entity) procedure("MeiMeiCrowCameraSpawnProcedure").invoke(null, dev);
			case "domaincrow" -> spawned = (Entity) procedure("MeiMeiCrowDomainSpawnProcedure").invoke(null, dev, level.m_6815_(Integer.parseInt(w[6])), Integer.parseInt(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
			default -> {
				return "Unknown ability " + w[1] + " (crow, camera or domaincrow)";
			}
			}
			return spawned == null ? "Nothing spawned" : "Spawned " + describe(spawned);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
	}

	/** The host's ability keys call the mod's public spawn procedures by name. */
	private Method procedure(String name) throws ClassNotFoundException {
		Class<?> c = Class.forName(modClass.getPackageName() + ".procedures." + name);
		for (Method m : c.getMethods())
			if (m.getName().equals("execute"))
				return m;
		throw new IllegalStateException(name + " has no execute");
	}

	public static String describe(Entity e) {
		StringBuilder s = new StringBuilder(e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + " at " + e.m_20182_());
		if (e instanceof LivingEntity living) {
			s.append(" health ").append(living.m_21223_());
			for (MobEffect effect : living.m_21221_().keySet())
				s.append(" effect ").append(ForgeRegistries.MOB_EFFECTS.getKey(effect)).append("(").append(living.m_21124_(effect).m_19557_()).append(")");
		}
		return s.append(" data ").append(e.getPersistentData()).toString();
	}

	public String show() {
		StringBuilder s = new StringBuilder("Entities:\n");
		for (Entity e : level.entities())
			s.append("  ").append(describe(e)).append('\n');
		CursedfateModVariables.PlayerVariables vars = dev.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		s.append("Dev: technique ").append(vars.Technique).append(", menu ").append(vars.Menu).append(", syncs ").append(vars.syncs).append('\n');
		for (int i = 0; i < 6; i++)
			s.append("  ability ").append(i + 1).append(": ").append(vars.AbilityNames[i]).append(" (").append(vars.AbilityNumbers[i]).append(")\n");
		Entity camera = minecraft.m_91288_();
		s.append("Camera: ").append(camera == null ? "none" : camera.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(camera.m_6095_())).append(", ").append(minecraft.f_91066_.m_92176_()).append('\n');
		level.world().changedBlocks.forEach((pos, state) -> s.append("Block ").append(pos).append(": ").append(state).append('\n'));
		lastFrame.counts.forEach((type, count) -> s.append("Drawn: ").append(count).append(" vertices of ").append(type).append('\n'));
		List<String> fx = server.fx;
		for (int i = fxShown; i < fx.size(); i++)
			s.append("FX: ").append(fx.get(i)).append('\n');
		fxShown = fx.size();
		s.append("Texture ").append(HOST_ABILITIES).append(" holds ").append(minecraft.m_91097_().m_118506_(HOST_ABILITIES)).append('\n');
		s.append("Texture ").append(HOST_TECHNIQUE_ICON).append(" holds ").append(minecraft.m_91097_().m_118506_(HOST_TECHNIQUE_ICON));
		return s.toString();
	}
}
