/*
 * Lets the player edit a WorldOptions value before a world is created and write it into the parent
 * screen's chunk generator. Each row edits a mutable builder called draft: number rows check their
 * own text and record failures in invalidFields, and refreshValidation merges those failures,
 * cross-field size checks and draft.build() into one error that also sets whether Done is active.
 * Raw text and toggle states are kept in maps that outlive a rebuild, so m_7856_ can recreate
 * every row with the player's unsaved input. apply checks the generator type and the layout, swaps
 * in a generator carrying the chosen options, and remembers a layout it rejected so that layout
 * stays blocked.
 */
package br.com.zalrerix.opworldlike.client;

import br.com.zalrerix.opworldlike.KeepInventoryMode;
import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opworldlike.worldgen.WorldMapLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OnePieceWorldOptionsScreen extends Screen {
    private static final String KEY = "screen.opworldlike.world_options.";
    private static final int VALID_COLOR = 0xE0E0E0;
    private static final int INVALID_COLOR = 0xFF5555;
    private final CreateWorldScreen parent;
    /**
     * Receives every edit that passes its row's checks, while a row with bad text leaves the
     * previous value in place; a successful build of it replaces lastValidOptions.
     */
    private WorldOptions.Builder draft;
    /**
     * Only replaced when draft.build() succeeds, and the rows read their starting values from it,
     * so a failed build leaves the rows showing the last good settings.
     */
    private WorldOptions lastValidOptions;
    /**
     * Kept apart from lastValidOptions so that m_7856_ can show CUSTOM while the draft's layout
     * version has not yet produced a successful build.
     */
    private int draftLayoutVersion;
    /**
     * Raw text per option key, stored even when it is invalid, so a rebuild brings back exactly
     * what was typed; the two size keys hold full sizes, not half sizes.
     */
    private final Map<String, String> inputValues = new LinkedHashMap<>();
    private final Map<String, Boolean> toggleValues = new LinkedHashMap<>();
    /**
     * Insertion order decides which error is shown: refreshValidation takes the first value, and
     * putting a key again keeps its original position.
     */
    private final Map<String, Component> invalidFields = new LinkedHashMap<>();
    private final List<EditBox> inputs = new ArrayList<>();
    private OptionList list;
    private Button doneButton;
    private CycleButton<SizePreset> sizePresetButton;
    private Component validationError;
    /**
     * Options that WorldMapLayout.validate refused in apply; while the draft still builds to an
     * equal value, its error is shown again and Done stays disabled.
     */
    private WorldOptions rejectedLayout;
    private Component rejectedLayoutError;

    public OnePieceWorldOptionsScreen(CreateWorldScreen parent, WorldOptions initial) {
        super(text("title")); this.parent = parent; this.draft = initial.toBuilder(); this.lastValidOptions = initial; this.draftLayoutVersion = initial.layoutVersion();
    }

    /**
     * Rows are created in order and each one validates itself as it is built, which refills
     * invalidFields from inputValues; that is why both collections are cleared first.
     */
    @Override protected void m_7856_() {
        inputs.clear(); invalidFields.clear();
        list = new OptionList(); m_7787_(list);
        // If the draft's layout version no longer matches the last good build, for instance after
        // choosing CUSTOM and then failing to build, the button starts on CUSTOM instead of the
        // preset that the options match.
        sizePresetButton = m_142416_(CycleButton.m_168894_(SizePreset::label)
                .m_168961_(SizePreset.values())
                .m_168948_(draftLayoutVersion != lastValidOptions.layoutVersion() ? SizePreset.CUSTOM : sizePreset(lastValidOptions))
                .m_168936_(f_96543_ / 2 - 155, 42, 310, 20, text("size_preset"), (button, value) -> applySizePreset(value)));
        sizePresetButton.m_257544_(Tooltip.m_257550_(text("size_preset.tooltip")));
        addMapOptions(); addNavigationOptions(); addGameplayOptions(); addConquestOptions();
        // Three 100-wide buttons at centre offsets -155, -50 and +55, leaving 5-pixel gaps and
        // spanning the same 310 pixels as the preset button.
        int y = f_96544_ - 28, w = 100;
        doneButton = m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> apply()).m_252987_(f_96543_ / 2 - 155, y, w, 20).m_253136_());
        m_142416_(Button.m_253074_(text("reset"), button -> resetDefaults()).m_252987_(f_96543_ / 2 - 50, y, w, 20).m_257505_(Tooltip.m_257550_(text("reset.tooltip"))).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130656_, button -> m_7379_()).m_252987_(f_96543_ / 2 + 55, y, w, 20).m_253136_());
        // Run again once every row and button exists, because calls made while rows were being
        // built could not yet reach doneButton.
        refreshValidation();
    }

    private void addMapOptions() {
        list.addOption(new HeadingEntry("section.map"));
        // Bounds are half sizes; dimension doubles them, so this row shows and accepts full widths
        // from 128000 to 256000.
        dimension("world_radius", lastValidOptions.worldRadius(), 64000, 128000, value -> draft.worldRadius(value));
        dimension("world_half_height", lastValidOptions.worldHalfHeight(), 32000, 96000, value -> draft.worldHalfHeight(value));
        integer("world_corner_radius", lastValidOptions.worldCornerRadius(), 0, 96000, value -> draft.worldCornerRadius(value));
        integer("minor_island_count", lastValidOptions.minorIslandCount(), 0, 100, value -> draft.minorIslandCount(value));
        toggle("north_negative", lastValidOptions.northNegative(), value -> draft.northNegative(value));
        toggle("imported_islands", lastValidOptions.importedIslands(), value -> draft.importedIslands(value));
    }

    private void addNavigationOptions() {
        list.addOption(new HeadingEntry("section.navigation"));
        toggle("border_wrapping", lastValidOptions.borderWrapping(), value -> draft.borderWrapping(value));
        toggle("public_island_teleport", lastValidOptions.publicIslandTeleport(), value -> draft.publicIslandTeleport(value));
        toggle("fast_travel_enabled", lastValidOptions.fastTravelEnabled(), value -> draft.fastTravelEnabled(value));
        integer("fast_travel_blue_minutes", lastValidOptions.fastTravelBlueMinutes(), 15, 60, value -> draft.fastTravelBlueMinutes(value));
        integer("fast_travel_paradise_minutes", lastValidOptions.fastTravelParadiseMinutes(), 15, 60, value -> draft.fastTravelParadiseMinutes(value));
        integer("fast_travel_special_minutes", lastValidOptions.fastTravelSpecialMinutes(), 15, 60, value -> draft.fastTravelSpecialMinutes(value));
        integer("fast_travel_new_world_minutes", lastValidOptions.fastTravelNewWorldMinutes(), 15, 60, value -> draft.fastTravelNewWorldMinutes(value));
    }

    private void addGameplayOptions() {
        list.addOption(new HeadingEntry("section.gameplay"));
        list.addOption(new InventoryModeEntry());
        // A row with a label and tooltip but no control, so it changes no setting.
        list.addOption(new HeadingEntry("fruit_lives_native"));
        toggle("hazards_enabled", lastValidOptions.hazardsEnabled(), value -> draft.hazardsEnabled(value));
        integer("boss_spawn_minutes", lastValidOptions.bossSpawnMinutes(), 0, 1440, value -> draft.bossSpawnMinutes(value));
    }

    private void addConquestOptions() {
        list.addOption(new HeadingEntry("section.conquest"));
        toggle("claim_mode", lastValidOptions.claimMode(), value -> draft.claimMode(value));
        integer("dominion_doriki", lastValidOptions.dominionDoriki(), 0, 100000, value -> draft.dominionDoriki(value));
        decimal("first_claim_points", lastValidOptions.firstClaimPoints(), 1, 1_000_000, value -> draft.firstClaimPoints(value));
        decimal("conquest_minimum_points", lastValidOptions.conquestMinimumPoints(), 1, 1_000_000, value -> draft.conquestMinimumPoints(value));
        decimal("conquest_advantage", lastValidOptions.conquestAdvantage(), 1, 10, value -> draft.conquestAdvantage(value));
        integer("review_minutes", lastValidOptions.reviewMinutes(), 1, 1440, value -> draft.reviewMinutes(value));
        integer("weekly_decay_percent", lastValidOptions.weeklyDecayPercent(), 0, 100, value -> draft.weeklyDecayPercent(value));
        list.addOption(new HeadingEntry("section.scoring"));
        decimal("presence_points", lastValidOptions.presencePoints(), 0, 1_000_000, value -> draft.presencePoints(value));
        decimal("block_place_points", lastValidOptions.blockPlacePoints(), 0, 1_000_000, value -> draft.blockPlacePoints(value));
        decimal("monster_kill_points", lastValidOptions.monsterKillPoints(), 0, 1_000_000, value -> draft.monsterKillPoints(value));
        decimal("player_kill_points", lastValidOptions.playerKillPoints(), 0, 1_000_000, value -> draft.playerKillPoints(value));
        list.addOption(new HeadingEntry("section.protection"));
        integer("protection_radius", lastValidOptions.protectionRadius(), 4, 128, value -> draft.protectionRadius(value));
    }

    /**
     * Uses whole-number parsing with a multiple of 1, which skips the alignment check; the parsed
     * double is cast back to int before it reaches the builder.
     */
    private void integer(String key, int value, int min, int max, Consumer<Integer> setter) {
        list.addOption(new NumberEntry(key, value, min, max, true, 1, number -> setter.accept((int) number)));
    }

    // Edited as the full size in blocks (multiple of 32), stored as the half size.
    private void dimension(String key, int halfSize, int minHalfSize, int maxHalfSize, Consumer<Integer> setter) {
        list.addOption(new NumberEntry(key, halfSize * 2, minHalfSize * 2, maxHalfSize * 2, true, 32, number -> setter.accept((int) number / 2)));
    }

    /**
     * Decimal rows also accept a comma as the decimal point, so "2,5" is stored as 2.5.
     */
    private void decimal(String key, double value, double min, double max, DoubleConsumer setter) { list.addOption(new NumberEntry(key, value, min, max, false, 1, setter)); }
    private void toggle(String key, boolean value, Consumer<Boolean> setter) { list.addOption(new ToggleEntry(key, value, setter)); }

    /**
     * CUSTOM only moves the draft to the current default layout version and leaves the sizes as
     * typed, without a rebuild; the other presets copy five layout fields.
     */
    private void applySizePreset(SizePreset preset) {
        if (preset == SizePreset.CUSTOM) {
            draftLayoutVersion = WorldOptions.defaults().layoutVersion();
            draft.layoutVersion(draftLayoutVersion); refreshValidation(); return;
        }
        WorldOptions chosen = preset == SizePreset.RECOMMENDED ? WorldOptions.defaults() : WorldOptions.legacyDefaults();
        draftLayoutVersion = chosen.layoutVersion();
        // The same fields are then written into the text and toggle maps in the doubled form the
        // rows display, and rebuild(0) recreates the rows from those maps.
        draft.layoutVersion(chosen.layoutVersion()).worldRadius(chosen.worldRadius()).worldHalfHeight(chosen.worldHalfHeight()).worldCornerRadius(chosen.worldCornerRadius()).northNegative(chosen.northNegative());
        toggleValues.put("north_negative", chosen.northNegative());
        inputValues.put("world_radius", Integer.toString(chosen.worldRadius() * 2));
        inputValues.put("world_half_height", Integer.toString(chosen.worldHalfHeight() * 2));
        inputValues.put("world_corner_radius", Integer.toString(chosen.worldCornerRadius()));
        refreshValidation(); rebuild(0);
    }

    /**
     * Clearing the text and toggle maps makes every recreated row fall back to the defaults held
     * in lastValidOptions; a remembered rejection is dropped as well.
     */
    private void resetDefaults() {
        lastValidOptions = WorldOptions.defaults();
        draft = lastValidOptions.toBuilder();
        draftLayoutVersion = lastValidOptions.layoutVersion();
        inputValues.clear(); toggleValues.clear(); invalidFields.clear();
        validationError = null; rejectedLayout = null; rejectedLayoutError = null; rebuild(0);
    }

    /**
     * Re-runs m_7856_ after the two calls before it, so every row is rebuilt from inputValues and
     * toggleValues, then applies the given scroll to the new list.
     */
    private void rebuild(double scroll) {
        m_7522_(null); m_169413_(); m_7856_();
        list.m_93410_(scroll);
    }

    /**
     * Precedence: the first per-field error, then the cross-field size check, then a build
     * failure, then a remembered rejection. Building a value that differs from rejectedLayout
     * forgets the rejection, so editing away from a refused layout and back again no longer flags
     * it.
     */
    private void refreshValidation() {
        validationError = invalidFields.isEmpty() ? null : invalidFields.values().iterator().next();
        if (validationError == null) validationError = validateDimensions();
        if (validationError == null) {
            try {
                lastValidOptions = draft.build();
                if (lastValidOptions.equals(rejectedLayout)) validationError = rejectedLayoutError;
                else { rejectedLayout = null; rejectedLayoutError = null; }
            } catch (IllegalArgumentException exception) { validationError = text("error.layout", exception.getMessage()); }
        }
        // Both buttons can still be null on the first pass through m_7856_, because rows call this
        // method before the buttons are created.
        if (doneButton != null) doneButton.f_93623_ = validationError == null;
        // The preset button only follows the options while they are valid, so a broken edit does
        // not change its label.
        if (sizePresetButton != null && validationError == null) sizePresetButton.m_168892_(sizePreset(lastValidOptions));
    }

    /**
     * Returns null until all three size rows have stored text, which means during the first build
     * it only starts checking once the corner row exists. Text that cannot be parsed also returns
     * null, because that row already holds a range error.
     */
    private Component validateDimensions() {
        if (!inputValues.keySet().containsAll(List.of("world_radius", "world_half_height", "world_corner_radius"))) return null;
        try {
            int fullWidth = Integer.parseInt(inputValues.get("world_radius").trim());
            int fullHeight = Integer.parseInt(inputValues.get("world_half_height").trim());
            int corner = Integer.parseInt(inputValues.get("world_corner_radius").trim());
            // Full sizes must be multiples of 32 (two 16-block chunks), so that each half size
            // stays chunk aligned.
            if (fullWidth % 32 != 0 || fullHeight % 32 != 0) return text("error.chunk_alignment");
            if (fullHeight > fullWidth) return text("error.height_exceeds_width");
            // Example: width 128000 and height 64000 allow a corner of up to 32000, so 40000 is
            // refused.
            if (corner > Math.min(fullWidth, fullHeight) / 2) return text("error.corner");
            if (draftLayoutVersion == 1 && fullHeight < 96000) return text("error.historical_height");
            return null;
        } catch (NumberFormatException ignored) { return null; }
    }

    /**
     * Checks again first, so a press can't act on state that changed since Done was last enabled.
     */
    private void apply() {
        refreshValidation();
        if (validationError != null) return;
        WorldOptions chosen = lastValidOptions;
        // The cast inside the callback below relies on this type check of the parent's current
        // generator.
        if (!(parent.m_267748_().m_267573_().f_243796_().m_246737_() instanceof OnePieceChunkGenerator)) {
            validationError = text("error.preset");
            doneButton.f_93623_ = false;
            return;
        }
        try {
            // A refusal here is stored in rejectedLayout, so refreshValidation keeps Done disabled
            // until the options change.
            WorldMapLayout.validate(chosen);
            parent.m_267748_().m_267717_((registries, dimensions) -> {
                OnePieceChunkGenerator generator = (OnePieceChunkGenerator) dimensions.m_246737_();
                return dimensions.m_246747_(registries, generator.withOptions(chosen));
            });
        }
        catch (IllegalArgumentException exception) {
            rejectedLayout = chosen;
            rejectedLayoutError = text("error.layout", exception.getMessage());
            validationError = rejectedLayoutError;
            doneButton.f_93623_ = false;
            return;
        }
        // Reached only after the generator has been replaced; the failure paths stay on this
        // screen.
        f_96541_.m_91152_(parent);
    }

    /**
     * Leaves without applying, so the parent keeps its current generator and the draft is thrown
     * away.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public void m_86600_() { inputs.forEach(EditBox::m_94120_); }

    /**
     * The scroll is read before the super call and set again after it, so the position carries
     * over to whatever list the field holds afterwards.
     */
    @Override public void m_6574_(Minecraft minecraft, int width, int height) {
        double scroll = list == null ? 0.0D : list.m_93517_();
        super.m_6574_(minecraft, width, height);
        list.m_93410_(scroll);
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics); list.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
        graphics.m_280653_(f_96547_, text("subtitle"), f_96543_ / 2, 25, 0xB8C6D5);
        if (validationError != null) {
            // Shows at most two wrapped lines at height−54 and height−44; hovering the band from
            // height−57 to height−30 shows the full message as a tooltip up to 360 pixels wide.
            List<FormattedCharSequence> lines = f_96547_.m_92923_(validationError, Math.max(100, f_96543_ - 24));
            for (int index = 0; index < Math.min(2, lines.size()); index++) graphics.m_280364_(f_96547_, lines.get(index), f_96543_ / 2, f_96544_ - 54 + index * 10, INVALID_COLOR);
            if (mouseY >= f_96544_ - 57 && mouseY < f_96544_ - 30) m_257959_(f_96547_.m_92923_(validationError, Math.min(360, f_96543_ - 24)));
        }
        else graphics.m_280653_(f_96547_, text("world_size", lastValidOptions.worldRadius() * 2, lastValidOptions.worldHalfHeight() * 2), f_96543_ / 2, f_96544_ - 46, 0xB8C6D5);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Every key is prefixed with KEY, so rows only pass the short option name.
     */
    private static Component text(String key, Object... arguments) {
        return Component.m_237110_(KEY + key, arguments);
    }

    /**
     * Avoids trailing zeros and exponent form: 128000.0 becomes 1.28E+5 after stripping and then
     * "128000" as plain text, and 1.50 becomes "1.5".
     */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * RECOMMENDED is checked first, so it wins if the default and legacy layouts happen to be
     * equal.
     */
    private static SizePreset sizePreset(WorldOptions options) {
        if (sameLayout(options, WorldOptions.defaults())) return SizePreset.RECOMMENDED;
        if (sameLayout(options, WorldOptions.legacyDefaults())) return SizePreset.HISTORICAL;
        return SizePreset.CUSTOM;
    }

    /**
     * Compares only the five fields a preset sets; other options don't change which preset is
     * shown.
     */
    private static boolean sameLayout(WorldOptions left, WorldOptions right) {
        return left.layoutVersion() == right.layoutVersion()
                && left.worldRadius() == right.worldRadius()
                && left.worldHalfHeight() == right.worldHalfHeight()
                && left.worldCornerRadius() == right.worldCornerRadius()
                && left.northNegative() == right.northNegative();
    }

    /**
     * Puts a grey range line under the row's description, using the same number formatting as the
     * input, for example "1" to "1000000".
     */
    private static Component tooltipWithRange(Component description, double min, double max) {
        return description.m_6881_().m_130946_("\n").m_7220_(
                text("range", number(min), number(max)).m_6881_().m_130940_(ChatFormatting.GRAY));
    }

    private enum SizePreset {
        RECOMMENDED("preset.recommended"),
        HISTORICAL("preset.historical"),
        CUSTOM("preset.custom");

        private final String labelKey;

        SizePreset(String labelKey) { this.labelKey = labelKey; }

        private Component label() { return text(labelKey); }
    }

    /**
     * Rows are 30 pixels high, placed between y 68 and 62 pixels above the bottom, and no wider
     * than 520 pixels or the screen width minus 44.
     */
    private final class OptionList extends ContainerObjectSelectionList<OptionEntry> {
        private OptionList() { super(OnePieceWorldOptionsScreen.this.f_96541_, OnePieceWorldOptionsScreen.this.f_96543_, OnePieceWorldOptionsScreen.this.f_96544_, 68, OnePieceWorldOptionsScreen.this.f_96544_ - 62, 30); }
        private void addOption(OptionEntry entry) { m_7085_(entry); }
        @Override public int m_5759_() { return Math.min(520, OnePieceWorldOptionsScreen.this.f_96543_ - 44); }
        /**
         * Places the scrollbar 5 pixels to the right of the centred row.
         */
        @Override protected int m_5756_() { return OnePieceWorldOptionsScreen.this.f_96543_ / 2 + m_5759_() / 2 + 5; }
        @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            OptionEntry hovered = m_168795_();
            // Shown every frame that a row is hovered, wrapped to at most 360 pixels.
            if (hovered != null) OnePieceWorldOptionsScreen.this.m_257959_(f_96547_.m_92923_(hovered.tooltip(), Math.min(360, f_93388_ - 24)));
        }
    }

    /**
     * The key is used both as the label's translation key and, with ".tooltip" added, as the
     * tooltip's; widgets serves both as the input children and as the narrated parts.
     */
    private abstract class OptionEntry extends ContainerObjectSelectionList.Entry<OptionEntry> {
        protected final String key;
        protected final Component label;
        protected final List<AbstractWidget> widgets = new ArrayList<>();

        private OptionEntry(String key) { this.key = key; this.label = text(key); }
        protected Component tooltip() { return text(key + ".tooltip"); }

        protected void renderLabel(GuiGraphics graphics, int x, int y, int rowWidth) {
            // Leaves 126 pixels for the 110-wide control and margins, never narrower than 70, and
            // draws at most two lines, in red while the row's key is in invalidFields.
            List<FormattedCharSequence> lines = f_96547_.m_92923_(label, Math.max(70, rowWidth - 126));
            for (int index = 0; index < Math.min(2, lines.size()); index++) {
                graphics.m_280649_(f_96547_, lines.get(index), x, y + 1 + index * 10,
                        invalidFields.containsKey(key) ? INVALID_COLOR : 0xFFFFFF, false);
            }
        }

        @Override public List<? extends GuiEventListener> m_6702_() { return widgets; }
        @Override public List<? extends NarratableEntry> m_142437_() { return widgets; }
    }

    private final class NumberEntry extends OptionEntry {
        private final EditBox input;
        private final double min;
        private final double max;
        private final int multiple;

        /**
         * Text comes from inputValues if this row was edited before a rebuild, otherwise from the
         * formatted value; checking it at the end puts any restored text into the draft and into
         * invalidFields.
         */
        private NumberEntry(String key, double value, double min, double max, boolean integer, int multiple, DoubleConsumer setter) {
            super(key); this.min = min; this.max = max; this.multiple = multiple;
            input = new EditBox(f_96547_, 0, 0, 110, 20, label);
            input.m_94199_(24);
            input.m_94144_(inputValues.getOrDefault(key, number(value)));
            input.m_94151_(raw -> validate(raw, integer, setter));
            widgets.add(input); inputs.add(input);
            validate(input.m_94155_(), integer, setter);
        }

        /**
         * The raw text is stored before parsing, so invalid input also survives a rebuild. On any
         * error the setter is skipped, so the draft keeps its previous value.
         */
        private void validate(String raw, boolean integer, DoubleConsumer setter) {
            inputValues.put(key, raw);
            try {
                double value = integer ? Integer.parseInt(raw.trim()) : Double.parseDouble(raw.trim().replace(',', '.'));
                // Parse failures, non-finite results such as "NaN", and out-of-range values all
                // produce the same range error.
                if (!Double.isFinite(value) || value < min || value > max) throw new NumberFormatException();
                // Example: 128010 entered for width is within range, but 128010 % 32 = 10, so it
                // gets the alignment error instead of being stored.
                if (multiple > 1 && value % multiple != 0) {
                    invalidFields.put(key, text("error.chunk_alignment")); input.m_94202_(INVALID_COLOR); refreshValidation(); return;
                }
                setter.accept(value); invalidFields.remove(key); input.m_94202_(VALID_COLOR);
            } catch (NumberFormatException exception) {
                invalidFields.put(key, text("error.range", label, number(min), number(max)));
                input.m_94202_(INVALID_COLOR);
            }
            refreshValidation();
        }

        @Override protected Component tooltip() { return tooltipWithRange(super.tooltip(), min, max); }

        @Override public void m_6311_(GuiGraphics graphics, int index, int y, int x, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Controls sit at a fixed offset from the right edge and are repositioned every frame,
            // because the row's position changes as the list scrolls.
            renderLabel(graphics, x, y, rowWidth); input.m_252865_(x + rowWidth - 112); input.m_253211_(y); input.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    private final class InventoryModeEntry extends OptionEntry {
        private final CycleButton<KeepInventoryMode> toggle;

        private InventoryModeEntry() {
            super("keep_inventory_mode");
            // The starting choice is parsed from text kept in inputValues, so a rebuild restores
            // it; otherwise the id of the current option is used.
            toggle = CycleButton.<KeepInventoryMode>m_168894_(value -> text("keep_inventory_mode." + value.id()))
                    .m_168961_(KeepInventoryMode.values())
                    .m_168948_(KeepInventoryMode.parse(inputValues.getOrDefault("keep_inventory_mode", lastValidOptions.keepInventoryMode().id())))
                    .m_168929_()
                    .m_168936_(0, 0, 110, 20, label, (button, selected) -> {
                        // The id is stored as text so rebuilds can restore the choice like the
                        // number rows.
                        inputValues.put("keep_inventory_mode", selected.id());
                        draft.keepInventoryMode(selected);
                        refreshValidation();
                    });
            widgets.add(toggle);
        }

        @Override public void m_6311_(GuiGraphics graphics, int index, int y, int x, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            renderLabel(graphics, x, y, rowWidth);
            toggle.m_252865_(x + rowWidth - 112);
            toggle.m_253211_(y);
            toggle.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    private final class ToggleEntry extends OptionEntry {
        private final CycleButton<Boolean> toggle;

        private ToggleEntry(String key, boolean value, Consumer<Boolean> setter) {
            super(key);
            // The starting state is written straight back, so toggleValues holds every toggle and
            // applySizePreset can overwrite one before the next rebuild.
            boolean selectedValue = toggleValues.getOrDefault(key, value);
            toggleValues.put(key, selectedValue);
            toggle = CycleButton.m_168916_(selectedValue).m_168929_()
                    .m_168936_(0, 0, 110, 20, label, (button, selected) -> { toggleValues.put(key, selected); setter.accept(selected); refreshValidation(); });
            widgets.add(toggle);
        }

        @Override public void m_6311_(GuiGraphics graphics, int index, int y, int x, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            renderLabel(graphics, x, y, rowWidth); toggle.m_252865_(x + rowWidth - 112); toggle.m_253211_(y); toggle.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    private final class HeadingEntry extends OptionEntry {
        private HeadingEntry(String key) { super(key); }
        @Override public void m_6311_(GuiGraphics graphics, int index, int y, int x, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            graphics.m_280614_(f_96547_, label.m_6881_().m_130940_(ChatFormatting.BOLD), x, y + 7, 0xFFD36A, false);
            graphics.m_280509_(x, y + 23, x + rowWidth, y + 24, 0x5066717D);
        }
        /**
         * Since there are no widgets to narrate, it reports the label itself as a title.
         */
        @Override public List<? extends NarratableEntry> m_142437_() {
            return List.of(new NarratableEntry() {
                @Override public NarratableEntry.NarrationPriority m_142684_() { return NarratableEntry.NarrationPriority.HOVERED; }
                @Override public void m_142291_(NarrationElementOutput output) { output.m_169146_(NarratedElementType.TITLE, label); }
            });
        }
    }
}
