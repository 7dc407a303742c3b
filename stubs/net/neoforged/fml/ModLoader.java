// Stand-in for the host (NeoForge): finds the mod's classes on the class path and runs its loading lifecycle.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();

    private ModLoader() {
    }

    public static List<ModContainer> getMods() {
        return List.copyOf(CONTAINERS.values());
    }

    public static Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(CONTAINERS.get(modId));
    }

    /**
     * Loads the mods under the root package for the side: constructs the @Mod classes and registers the
     * @EventBusSubscriber classes meant for it (others are never loaded), then runs the lifecycle.
     * On the client the Minecraft instance must exist.
     */
    public static List<ModContainer> load(Dist dist, String rootPackage) {
        List<Scanned> scanned = scan(rootPackage);
        for (Scanned s : scanned) {
            CONTAINERS.computeIfAbsent(s.modId, id -> new ModContainer(id,
                    BusBuilder.builder().markerType(IModBusEvent.class).build()));
        }
        for (Scanned s : scanned) {
            if (s.annotation.equals(MOD) && s.dists.contains(dist)) {
                construct(s.className, CONTAINERS.get(s.modId), dist);
            }
        }
        for (Scanned s : scanned) {
            if (s.annotation.equals(SUBSCRIBER) && s.dists.contains(dist)) {
                subscribe(s.className, CONTAINERS.get(s.modId).getEventBus(), "MOD".equals(s.bus));
            }
        }
        List<ModContainer> mods = List.copyOf(CONTAINERS.values());
        for (var registry : BuiltInRegistries.ALL) {
            mods.forEach(m -> m.getEventBus().post(new RegisterEvent(registry)));
        }
        mods.forEach(m -> m.getEventBus().post(new RegisterPayloadHandlersEvent()));
        mods.forEach(m -> m.getEventBus().post(new FMLCommonSetupEvent()));
        if (dist == Dist.CLIENT) {
            Minecraft minecraft = Minecraft.getInstance();
            mods.forEach(m -> m.getEventBus().post(new RegisterKeyMappingsEvent(minecraft.options.keyMappings)));
            mods.forEach(m -> m.getEventBus().post(new RegisterClientReloadListenersEvent(minecraft.reloadListeners)));
            minecraft.getResourcePackRepository().addPackFinder(consumer -> consumer.accept(modResourcesPack()));
            mods.forEach(m -> m.getEventBus().post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES,
                    minecraft.getResourcePackRepository()::addPackFinder)));
            minecraft.getResourcePackRepository().reload();
            mods.forEach(m -> m.getEventBus().post(new FMLClientSetupEvent()));
            minecraft.reloadResourcePacks();
        }
        return mods;
    }

    /** The mods' own resources (the class path folder holding META-INF/neoforge.mods.toml): always on, at the bottom. */
    private static Pack modResourcesPack() {
        URL toml = ModLoader.class.getResource("/META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        PackLocationInfo location = new PackLocationInfo("mod_resources", Component.literal("Mod Resources"),
                PackSource.DEFAULT, Optional.empty());
        return new Pack(location, new PathPackResources.PathResourcesSupplier(root), new Pack.Metadata(Component.literal("Mod resources"), 34),
                new PackSelectionConfig(true, Pack.Position.BOTTOM, true));
    }

    private static void construct(String className, ModContainer container, Dist dist) {
        try {
            // The first declared constructor is used, whatever its visibility; NeoForge requires
            // the mod class to have exactly one public constructor.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = constructor.getParameterTypes()[i];
                args[i] = type == IEventBus.class ? container.getEventBus()
                        : type == ModContainer.class ? container
                        : type == Dist.class ? dist
                        : null;
                if (args[i] == null) {
                    throw new IllegalStateException("Cannot inject " + type + " into " + className);
                }
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + className, e);
        }
    }

    /** Each static @SubscribeEvent method goes to the mod bus when its event is a mod-bus event (or bus = MOD). */
    @SuppressWarnings("unchecked")
    private static void subscribe(String className, IEventBus modBus, boolean pinnedToModBus) {
        try {
            for (Method method : Class.forName(className).getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                // A non-static @SubscribeEvent method is skipped silently here, whereas NeoForge's
                // bus rejects it with an exception when a class is registered.
                if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
                IEventBus bus = pinnedToModBus || IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
                method.setAccessible(true);
                bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> invoke(method, event));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private record Scanned(String className, String annotation, String modId, Set<Dist> dists, String bus) {
    }

    /** Reads the annotations of every class under the package from the class files, without loading them. */
    private static List<Scanned> scan(String rootPackage) {
        List<Scanned> found = new ArrayList<>();
        String folder = rootPackage.replace('.', '/');
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(folder))) {
                // Only folder roots work here: a jar URL has no open file system, so Path.of
                // throws, while NeoForge scans mod jars.
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in.readAllBytes(), found);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void read(byte[] classFile, List<Scanned> found) {
        ClassReader reader = new ClassReader(classFile);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) {
                    return null;
                }
                Map<String, Object> values = new LinkedHashMap<>();
                Set<Dist> dists = EnumSet.noneOf(Dist.class);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        values.put(name, value);
                    }

                    @Override
                    public void visitEnum(String name, String enumDescriptor, String value) {
                        values.put(name, value);
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String unused, String enumDescriptor, String value) {
                                dists.add(Dist.valueOf(value));
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        // An @EventBusSubscriber without a modid gets "" here, and with it a
                        // container of its own under that empty id; NeoForge instead takes the mod
                        // of its file when that file holds just one.
                        String modId = (String) values.getOrDefault(descriptor.equals(MOD) ? "value" : "modid", "");
                        found.add(new Scanned(className, descriptor, modId,
                                dists.isEmpty() ? EnumSet.allOf(Dist.class) : dists, (String) values.get("bus")));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
