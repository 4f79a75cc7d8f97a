// Stand-in for Minecraft Forge (FML): the host's mod loading, as FML does it for one @Mod class.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.mcreator.minepiece.MinepieceMod;
import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterPresetEditorsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<String, Object> MODS = new LinkedHashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> CREATIVE_TABS = new LinkedHashMap<>();

    private ModLoader() {
    }

    /**
     * Loads one mod as FML does: constructs the @Mod class with its mod bus, registers the
     * @Mod.EventBusSubscriber classes of its package on their buses, fills the DeferredRegisters,
     * then posts the setup events (client setup, preset editors and creative tabs on a client).
     * Returns the mod instance.
     */
    public static synchronized Object load(Class<?> modClass, Dist dist) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " is not annotated @Mod");
        }
        String modid = mod.value();
        // Each call overwrites the shared dist that DistExecutor checks, so the last load decides
        // the side for every loaded mod; FML sets it once at launch.
        FMLEnvironment.dist = dist;
        if (!MODS.containsKey("minepiece") && modClass != MinepieceMod.class) {
            // MinePiece (which the mod loads after) is part of this host: it is constructed first.
            IEventBus minePieceBus = new EventBus("minepiece");
            MOD_BUSES.put("minepiece", minePieceBus);
            MODS.put("minepiece", construct(MinepieceMod.class, new FMLJavaModLoadingContext(minePieceBus)));
            minePieceBus.post(new RegisterEvent());
        }
        ClasspathModFile file = new ClasspathModFile(modClass);
        ModList.get().add(new ModContainer(modid, version(modid, file, modClass), file));
        IEventBus modBus = new EventBus(modid);
        MOD_BUSES.put(modid, modBus);

        Object instance = construct(modClass, new FMLJavaModLoadingContext(modBus));
        MODS.put(modid, instance);
        for (Class<?> subscriber : subscribers(modClass, file.getFilePath(), modid, dist)) {
            Mod.EventBusSubscriber.Bus bus = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus();
            (bus == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }

        // A single RegisterEvent stands for all registries, and no FMLCommonSetupEvent is posted;
        // FML posts RegisterEvent once per registry and posts common setup to every mod bus before
        // client setup.
        modBus.post(new RegisterEvent());
        if (dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterPresetEditorsEvent(PresetEditor.EDITORS));
        }
        // Only the tab keys found as static fields of CreativeModeTabs get a
        // BuildCreativeModeTabContentsEvent here, whereas Forge also posts it for tabs that mods
        // register.
        for (ResourceKey<CreativeModeTab> tab : creativeTabKeys()) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            CREATIVE_TABS.computeIfAbsent(tab, k -> new ArrayList<>()).addAll(event.getEntries());
        }
        return instance;
    }

    /** Host: the mod bus of a loaded mod, or null. */
    public static synchronized IEventBus modBus(String modid) {
        return MOD_BUSES.get(modid);
    }

    /** Host: the instance of a loaded mod, or null. */
    public static synchronized Object mod(String modid) {
        return MODS.get(modid);
    }

    /** Host: items the mods added to a creative tab. */
    public static synchronized List<Item> creativeTabContents(ResourceKey<CreativeModeTab> tab) {
        return List.copyOf(CREATIVE_TABS.getOrDefault(tab, List.of()));
    }

    private static Object construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            try {
                Constructor<?> withContext = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                withContext.setAccessible(true);
                return withContext.newInstance(context);
            } catch (NoSuchMethodException e) {
                Constructor<?> plain = modClass.getDeclaredConstructor();
                plain.setAccessible(true);
                return plain.newInstance();
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e);
        }
    }

    /** The classes under the mod class's package that carry @Mod.EventBusSubscriber for this mod and dist. */
    private static List<Class<?>> subscribers(Class<?> modClass, Path location, String modid, Dist dist) {
        // Only classes under the mod class's package are scanned, so an @Mod.EventBusSubscriber
        // class elsewhere in the same jar or folder is never registered here, unlike FML, which
        // uses the annotation scan of the whole mod file.
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        List<Class<?>> found = new ArrayList<>();
        for (String entry : classEntries(location, prefix)) {
            String name = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().isEmpty() && !subscriber.modid().equals(modid)
                    || !Arrays.asList(subscriber.value()).contains(dist)) {
                continue;
            }
            found.add(type);
        }
        return found;
    }

    private static List<String> classEntries(Path location, String prefix) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(location)) {
                Path start = location.resolve(prefix);
                if (Files.isDirectory(start)) {
                    try (Stream<Path> walk = Files.walk(start)) {
                        walk.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(location.relativize(p).toString().replace('\\', '/')));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(prefix) && name.endsWith(".class")) {
                            names.add(name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + location, e);
        }
        names.sort(null);
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> creativeTabKeys() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        for (Field field : CreativeModeTabs.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getGenericType() instanceof ParameterizedType type
                    && type.getRawType() == ResourceKey.class && type.getActualTypeArguments()[0] == CreativeModeTab.class) {
                try {
                    field.setAccessible(true);
                    keys.add((ResourceKey<CreativeModeTab>) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return keys;
    }

    /** The version in the mod's META-INF/mods.toml, else the jar manifest's, else FML's "0.0NONE". */
    private static String version(String modid, ClasspathModFile file, Class<?> modClass) {
        Path toml = file.findResource("META-INF", "mods.toml");
        if (Files.isRegularFile(toml)) {
            try (InputStream in = Files.newInputStream(toml)) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Matcher id = Pattern.compile("modId\\s*=\\s*\"" + Pattern.quote(modid) + "\"").matcher(text);
                Matcher m = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"").matcher(text);
                if (id.find() && m.find(id.end()) && !m.group(1).contains("${")) {
                    return m.group(1);
                }
            } catch (IOException ignored) {
                // Falls through to the manifest.
            }
        }
        String manifest = modClass.getPackage() == null ? null : modClass.getPackage().getImplementationVersion();
        return manifest != null ? manifest : "0.0NONE";
    }
}
