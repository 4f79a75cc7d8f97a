/*
 * Checks the create-world screen's preset editor from end to end, driving it only through the
 * widgets it shows. Each test builds a fresh CreateWorldScreen around a generator, opens the
 * editor and types into fields or presses buttons found by their label text. It then asserts which
 * screen is current and which generator the parent's creation state now holds. The preset's
 * generator is decoded once and shared by all tests. Tests compare against it by identity, so
 * assertSame shows whether Done replaced the generator or left it alone.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opworldlike.client.OnePieceWorldOptionsScreen;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;

import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.gui.screens.worldselection.WorldDimensions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 31: the One Piece preset's editor, opened from the create-world screen, edits, validates and
 * stores the world options in the generator the world is then created with.
 */
class ClientWorldCreationTest {
    /**
     * Text colour the tests expect on a field whose text fails validation, compared with the
     * field's getTextColor.
     */
    private static final int INVALID = 0xFF5555;
    /**
     * Set once before any test runs and never reassigned, so every test starts from the same
     * generator object and can use identity to detect replacement.
     */
    private static ChunkGenerator presetGenerator;

    /** The generator the preset decodes to, taken from a world the start created from the preset. */
    @BeforeAll
    static void decodePresetGenerator() {
        // The run is closed as soon as the generator is read; only the generator object outlives
        // it, and the screens in the tests are built without a running world.
        try (GameRun run = GameRun.create(null)) {
            presetGenerator = run.overworld().m_7726_().m_8481_();
        }
    }

    @Test
    void editorOpensFromCreateWorldAndDoneStoresTheOptionsTheWorldStartsWith() {
        CreateWorldScreen parent = createWorld(presetGenerator);
        Screen screen = openEditor(parent);
        assertInstanceOf(OnePieceWorldOptionsScreen.class, screen);

        field(screen, "Minor islands").m_94144_("40");
        field(screen, "Conquest advantage").m_94144_("1,5");
        // The keep-inventory control is picked out by the type of its current value rather than by
        // a label, taking the first CycleButton whose value is a KeepInventoryMode.
        CycleButton<?> keepInventory = widgets(screen).filter(CycleButton.class::isInstance).map(w -> (CycleButton<?>) w)
                .filter(w -> w.getValue() instanceof KeepInventoryMode).findFirst().orElseThrow();
        keepInventory.onPress();
        // Done is found by the string of CommonComponents.f_130655_, the same component the tests
        // use everywhere to name Done.
        button(screen, CommonComponents.f_130655_.getString()).onPress();

        assertSame(parent, Minecraft.m_91087_().f_91080_);
        WorldOptions stored = ((OnePieceChunkGenerator) generator(parent)).worldOptions();
        assertEquals(40, stored.minorIslandCount());
        // The text "1,5" is stored as 1.5, so the conquest-advantage field accepts a comma as the
        // decimal separator.
        assertEquals(1.5D, stored.conquestAdvantage());
        assertEquals(keepInventory.getValue(), stored.keepInventoryMode());
        assertNotEquals(KeepInventoryMode.FALSE, stored.keepInventoryMode());
        // A field left untouched keeps the preset's value: the world radius passes through Done
        // unchanged.
        assertEquals(((OnePieceChunkGenerator) presetGenerator).worldOptions().worldRadius(), stored.worldRadius());

        // Round trip: the stored options are serialised to JSON and a new run is started from that
        // text, which must decode to options equal to the stored ones.
        try (GameRun run = GameRun.create(stored.toJson().toString())) {
            assertEquals(stored, ((OnePieceChunkGenerator) run.overworld().m_7726_().m_8481_()).worldOptions());
        }
    }

    @Test
    void badInputMarksTheFieldAndDisablesDoneUntilCorrected() {
        CreateWorldScreen parent = createWorld(presetGenerator);
        Screen screen = openEditor(parent);
        Button done = button(screen, CommonComponents.f_130655_.getString());
        EditBox islands = field(screen, "Minor islands");
        EditBox width = field(screen, "East-west size");
        EditBox height = field(screen, "North-south size");

        // Out of range: the field turns red, Done is off and pressing it anyway stores nothing.
        islands.m_94144_("101");
        assertEquals(INVALID, islands.getTextColor());
        assertFalse(done.f_93623_);
        done.onPress();
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        // Pressing a disabled Done leaves the very same generator object in the parent.
        assertSame(presetGenerator, generator(parent));
        // Validation runs again on each text change: 30 is in range, so the colour clears and Done
        // comes back on.
        islands.m_94144_("30");
        assertTrue(done.f_93623_);
        assertNotEquals(INVALID, islands.getTextColor());

        // Not a multiple of 32 blocks.
        width.m_94144_("128016");
        assertEquals(INVALID, width.getTextColor());
        assertFalse(done.f_93623_);
        width.m_94144_("128000");
        assertTrue(done.f_93623_);

        // Each field in range, but north-south larger than east-west: only Done is refused.
        height.m_94144_("160000");
        assertNotEquals(INVALID, height.getTextColor());
        assertFalse(done.f_93623_);
        width.m_94144_("192000");
        assertTrue(done.f_93623_);
    }

    @Test
    void cancelKeepsTheGeneratorAndResetRestoresTheDefaults() {
        CreateWorldScreen parent = createWorld(presetGenerator);
        Screen screen = openEditor(parent);
        field(screen, "Minor islands").m_94144_("40");
        // Cancel, found by the string of f_130656_, discards the typed 40 and returns to the
        // parent with its generator object unchanged.
        button(screen, CommonComponents.f_130656_.getString()).onPress();
        assertSame(parent, Minecraft.m_91087_().f_91080_);
        assertSame(presetGenerator, generator(parent));

        // Reopening builds a new editor from the unchanged generator, so the earlier edits are
        // gone.
        screen = openEditor(parent);
        field(screen, "Minor islands").m_94144_("40");
        field(screen, "Protection radius").m_94144_("500");
        // Reset overwrites both edited fields. Done then stores exactly WorldOptions.defaults(),
        // not the preset's own values.
        button(screen, "Reset").onPress();
        assertEquals(Integer.toString(WorldOptions.defaults().minorIslandCount()), field(screen, "Minor islands").m_94155_());
        Button done = button(screen, CommonComponents.f_130655_.getString());
        assertTrue(done.f_93623_);
        done.onPress();
        assertEquals(WorldOptions.defaults(), ((OnePieceChunkGenerator) generator(parent)).worldOptions());
    }

    @Test
    void optionsAreOnlyEditedAndStoredOnTheOnePieceGenerator() {
        // A vanilla noise generator for the overworld settings, used as the non-preset case.
        ChunkGenerator vanilla = NoiseBasedChunkGenerator.host(new ResourceLocation("minecraft", "overworld"));
        CreateWorldScreen other = createWorld(vanilla);
        // With a generator that is not an OnePieceChunkGenerator, openEditor leaves the
        // create-world screen current: no editor opens.
        assertSame(other, openEditor(other));

        // The preset was switched away while the screen was open: Done refuses and stays.
        CreateWorldScreen parent = createWorld(presetGenerator);
        Screen screen = openEditor(parent);
        // The parent's generator is replaced with the vanilla one while the editor is still open.
        // Done then stays on the editor, turns itself off and leaves the vanilla generator in
        // place.
        parent.m_267748_().m_267717_((registries, dimensions) -> dimensions.m_246747_(registries, vanilla));
        Button done = button(screen, CommonComponents.f_130655_.getString());
        done.onPress();
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        assertFalse(done.f_93623_);
        assertSame(vanilla, generator(parent));
    }

    private static CreateWorldScreen createWorld(ChunkGenerator generator) {
        // The state pairs the preset key "one_piece" with the given generator; the context's
        // second argument is null.
        WorldCreationUiState state = new WorldCreationUiState(
                ResourceKey.m_135785_(Registries.f_256729_, OmpWorld.id("one_piece")),
                new WorldCreationContext(new WorldDimensions(generator), null));
        CreateWorldScreen screen = new CreateWorldScreen(state);
        // The screen is made current so openEditor can read whichever screen the editor switched
        // to.
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }

    /** Presses the create-world screen's "Customize" and returns the screen it opened. */
    private static Screen openEditor(CreateWorldScreen parent) {
        // If no editor opens, the current screen is still the parent, and that is what comes back.
        parent.openPresetEditor();
        return Minecraft.m_91087_().f_91080_;
    }

    private static ChunkGenerator generator(CreateWorldScreen parent) {
        // Read fresh on each call, so it reflects whatever Done stored into the parent's state.
        return parent.m_267748_().m_267573_().f_243796_().m_246737_();
    }

    private static Stream<AbstractWidget> widgets(Screen screen) {
        // A ContainerObjectSelectionList child is replaced by the listeners reached through its
        // entries, while any other child is kept as it is. Only AbstractWidget instances remain,
        // so controls placed inside list rows are searched along with the screen's direct
        // children.
        return screen.children().stream()
                .flatMap(child -> child instanceof ContainerObjectSelectionList<?> list
                        ? list.m_6702_().stream().flatMap(entry -> entry.m_6702_().stream().map(GuiEventListener.class::cast))
                        : Stream.of(child))
                .filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast);
    }

    private static EditBox field(Screen screen, String label) {
        // The whole message string must match exactly. The first match wins, and orElseThrow fails
        // the test when no widget carries the label.
        return widgets(screen).filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .filter(box -> box.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    private static Button button(Screen screen, String label) {
        return widgets(screen).filter(Button.class::isInstance).map(Button.class::cast)
                .filter(button -> button.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }
}
