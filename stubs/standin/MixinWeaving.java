// Stand-in for Mixin's weaving: reads a mixin config and, for each @Inject(at = @At("HEAD")) handler
// of its mixins, lets the targeted stand-in method call that handler first.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps HEAD handlers from a mixin config in a shared map keyed by target class and method name,
 * and head() runs them in order until one cancels; a target runs them only by calling head()
 * itself, unlike Mixin, which rewrites the target's bytecode.
 */
@SuppressWarnings("unchecked")
public class MixinWeaving {
	private static final Map<String, List<Method>> HEAD_HANDLERS = new LinkedHashMap<>();

	/**
	 * Loads the config at this classpath resource; returns the mixin classes applied. Mixin's
	 * annotations are read from the class files with ASM, as Mixin does (@Mixin is not kept at run time).
	 */
	public static List<String> loadConfig(String resource) throws Exception {
		List<String> applied = new ArrayList<>();
		ClassLoader loader = MixinWeaving.class.getClassLoader();
		try (Reader in = new InputStreamReader(loader.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			JsonObject config = JsonParser.parseReader(in).getAsJsonObject();
			String pkg = config.get("package").getAsString();
			for (JsonElement name : config.getAsJsonArray("mixins")) {
				String mixinName = pkg + "." + name.getAsString();
				ClassNode node = new ClassNode();
				try (InputStream bytes = loader.getResourceAsStream(mixinName.replace('.', '/') + ".class")) {
					new ClassReader(bytes).accept(node, 0);
				}
				List<Type> targets = (List<Type>) value(annotation(node.invisibleAnnotations, node.visibleAnnotations, Mixin.class), "value");
				Class<?> mixin = Class.forName(mixinName);
				for (MethodNode method : node.methods) {
					AnnotationNode inject = annotation(method.invisibleAnnotations, method.visibleAnnotations, Inject.class);
					List<AnnotationNode> at = inject == null ? null : (List<AnnotationNode>) value(inject, "at");
					// Only the first @At is read and only HEAD is kept, while Mixin also weaves
					// other injection points.
					if (at == null || !"HEAD".equals(value(at.get(0), "value")))
						continue;
					Method handler = Arrays.stream(mixin.getDeclaredMethods()).filter(m -> m.getName().equals(method.name) && org.objectweb.asm.Type.getMethodDescriptor(m).equals(method.desc)).findFirst().orElseThrow();
					handler.setAccessible(true);
					for (Type target : targets)
						for (Object targetMethod : (List<?>) value(inject, "method"))
							HEAD_HANDLERS.computeIfAbsent(target.getClassName() + "." + targetMethod, k -> new ArrayList<>()).add(handler);
				}
				applied.add(mixinName);
			}
		}
		return applied;
	}

	private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, Class<?> type) {
		for (List<AnnotationNode> annotations : Arrays.asList(invisible, visible))
			if (annotations != null)
				for (AnnotationNode a : annotations)
					if (a.desc.equals(Type.getDescriptor(type)))
						return a;
		return null;
	}

	private static Object value(AnnotationNode annotation, String key) {
		if (annotation != null && annotation.values != null)
			for (int i = 0; i < annotation.values.size(); i += 2)
				if (annotation.values.get(i).equals(key))
					return annotation.values.get(i + 1);
		return null;
	}

	/** Runs the head handlers for the target method; returns the callback, or null when none is woven in. */
	public static <R> CallbackInfoReturnable<R> head(Class<?> target, String method, Object... args) {
		List<Method> handlers = HEAD_HANDLERS.get(target.getName() + "." + method);
		if (handlers == null)
			return null;
		CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, true);
		for (Method handler : handlers) {
			Object[] withCallback = Arrays.copyOf(args, args.length + 1);
			withCallback[args.length] = cir;
			try {
				// The null receiver means only static handlers can run here, whereas Mixin also
				// supports instance handlers.
				handler.invoke(null, withCallback);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Mixin handler " + handler + " failed", e.getCause() != null ? e.getCause() : e);
			}
			if (cir.isCancelled())
				break;
		}
		return cir;
	}
}
