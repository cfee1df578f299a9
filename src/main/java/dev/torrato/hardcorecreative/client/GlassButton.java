package dev.torrato.hardcorecreative.client;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A pill button with glass depth, a hover halo, press feedback, and optional item or vector icon.
 *
 * <p>Hover lifts it and brightens its fill with an eased fade; while held it shrinks
 * toward {@link #PRESS_SCALE} around its centre.</p>
 */
final class GlassButton extends AbstractWidget {

    private static final float HOVER_HALF_LIFE = 0.055F;

    private static final float PRESS_HALF_LIFE = 0.03F;

    /** How far an active button shrinks around its centre while the mouse holds it. */
    private static final float PRESS_SCALE = 0.97F;

    private static final int ITEM = 16;

    /** What pressing the button does. */
    private final Runnable onPress;

    /** The accent that colours the fill, the text and the hover glow. */
    private final Tone tone;

    /** {@code true} for a button that stays on until clicked again. */
    private final boolean toggle;
    /** Keeps the label trimmed to the button's width. */
    private final Fit fit = new Fit();

    /** What an icon-only button draws, or {@code null} for one that draws text. */
    private ItemStack icon;

    /** Vector art drawn instead of an item or a label. */
    private Glyph glyph;

    /** What hovering the button shows, or {@code null} for none. */
    private List<Component> tooltip;

    private boolean on;

    /** Whether this button is a tab, drawn with the tab colours when on. */
    private boolean tab;

    /** Whether the left mouse button is held on this button; drives the press shrink. */
    private boolean held;
    private float hover;
    private float press;

    /**
     * @param toggle {@code true} for a button that stays on until clicked again;
     *               {@code false} for a plain action
     */
    GlassButton(int x, int y, int width, int height, Component message, Tone tone,
                boolean toggle, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.tone = tone;
        this.toggle = toggle;
    }

    /** A square button that draws an item instead of text. */
    static GlassButton icon(int x, int y, int size, ItemStack icon, Component tooltip, Tone tone,
            boolean toggle, Runnable onPress) {
        GlassButton button = new GlassButton(x, y, size, size, tooltip, tone, toggle, onPress);
        button.icon = icon;
        button.tooltip = List.of(tooltip);
        return button;
    }

    /** A square button that draws its own item and says what that item is when it is hovered. */
    static GlassButton icon(int x, int y, int size, ItemStack icon, Component name,
            Component description, Tone tone, boolean toggle, Runnable onPress) {
        GlassButton button = icon(x, y, size, icon, name, tone, toggle, onPress);
        button.tooltip = List.of(name, description);
        return button;
    }

    /** Replaces what hovering the button shows. */
    void setTooltip(List<Component> lines) {
        this.tooltip = lines;
    }

    /** Draws what the button stands for, in place of a label. */
    void setIcon(ItemStack icon) {
        this.icon = icon;
    }

    /** Draws vector art in place of a label. */
    void setGlyph(Glyph glyph) {
        this.glyph = glyph;
    }

    /** Sets whether a toggle renders as chosen. */
    void setOn(boolean on) {
        this.on = on;
    }

    /** Marks this button as a tab, drawn with the tab colours when on. */
    GlassButton asTab() {
        this.tab = true;
        return this;
    }

    boolean isOn() {
        return on;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The action runs on press, not on release; held only drives the shrink.
        held = true;
        onPress.run();
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        held = false;
        super.onRelease(event);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Easing is done per frame at paint time, so hover and press fade in and out over time
        // rather than jumping.
        hover = Draw.ease(hover, isHovered && active ? 1 : 0, HOVER_HALF_LIFE);
        press = Draw.ease(press, held && active ? 1 : 0, PRESS_HALF_LIFE);
        // Below 0.01 the press is treated as over and the pose is left alone.
        boolean squeezed = press > 0.01F;
        if (squeezed) {
            // At full press the scale is 1 - 0.03 × 1 = 0.97; at half press it is 0.985.
            float scale = 1 - (1 - PRESS_SCALE) * press;
            float centreX = getX() + getWidth() / 2F;
            float centreY = getY() + getHeight() / 2F;
            graphics.pose().pushMatrix();
            // Translating to the centre, scaling, then translating back shrinks the button around
            // its centre and not its corner.
            graphics.pose().translate(centreX, centreY);
            graphics.pose().scale(scale, scale);
            graphics.pose().translate(-centreX, -centreY);
        }
        draw(graphics);
        if (squeezed) {
            // Each push must be popped within the same frame, or the scale would leak onto later
            // widgets.
            graphics.pose().popMatrix();
        }
        // The tooltip is drawn after the pop, so it is not shrunk with the button.
        if (tooltip != null && isHovered) {
            Tip.show(tooltip, mouseX, mouseY);
        }
    }

    private void draw(GuiGraphicsExtractor graphics) {
        int left = getX();
        int top = getY();
        int right = left + getWidth();
        int bottom = top + getHeight();
        // A toggle only looks lit while it is on and active; a disabled toggle draws as disabled.
        boolean lit = toggle && on && active;
        int fill;
        if (!active) {
            fill = Palette.BUTTON_DISABLED;
        } else if (lit) {
            fill = tab ? Palette.TAB_ACTIVE : Palette.BUTTON_ACTIVE;
        } else {
            fill = tone.fill();
        }
        if (lit && tab) {
            Draw.glow(graphics, left, top, right, bottom,
                    Draw.withAlpha(Palette.SELECTION, 0.22F), 2);
        }
        // Toned buttons glow faintly in their text colour while hovered.
        if (hover > 0.01F && tone != Tone.NEUTRAL) {
            Draw.glow(graphics, left, top, right, bottom, Draw.withAlpha(tone.text(), 0.10F * hover), 3);
        }
        // Lift drops away as the press grows, so a held button looks pushed in.
        Draw.lift(graphics, left, top, right, bottom, hover * (1 - press));
        Draw.rounded(graphics, left, top, right, bottom, fill);
        // Hover and press tint the fill in proportion to how far they have eased in.
        if (hover > 0.01F) {
            Draw.rounded(graphics, left, top, right, bottom, Draw.withAlpha(Palette.BUTTON_HOVER, hover));
        }
        if (press > 0.01F) {
            Draw.rounded(graphics, left, top, right, bottom, Draw.withAlpha(Palette.BUTTON_PRESSED, press));
        }
        if (active) {
            Draw.innerHighlight(graphics, left, top, right);
        }
        int edge = Palette.BUTTON_DISABLED;
        if (lit) {
            edge = tab ? Palette.TAB_ACTIVE_EDGE : Palette.BORDER;
        } else if (active) {
            edge = Palette.BORDER;
        }
        Draw.roundedOutline(graphics, left, top, right, bottom, edge);
        if (lit) {
            // Lit buttons get a selection bar along the bottom: 2 pixels high for tabs, 1
            // otherwise.
            graphics.fill(left + 3, bottom - (tab ? 3 : 2), right - 3, bottom - 1, Palette.SELECTION);
        }
        if (isFocused()) {
            Draw.focusRing(graphics, left, top, right, bottom);
        }
        // An icon takes priority over a glyph, and a glyph over the text label.
        if (icon != null) {
            drawIcon(graphics, left, top);
            return;
        }
        if (glyph != null) {
            glyph.draw(graphics, left, top, right, bottom,
                    active ? tone.text() : Palette.TEXT_DISABLED);
            return;
        }
        int textColour = !active ? Palette.TEXT_DISABLED
                : (toggle && on ? Palette.FOREGROUND : tone.text());
        Font font = ClientTiming.font();
        graphics.centeredText(font, fit.to(font, getMessage(), getWidth() - 8), left + getWidth() / 2,
                top + (getHeight() - 8) / 2, textColour);
    }

    private void drawIcon(GuiGraphicsExtractor graphics, int left, int top) {
        int x = left + (getWidth() - ITEM) / 2;
        int y = top + (getHeight() - ITEM) / 2;
        graphics.item(icon, x, y);
        if (!active) {
            // The translucent dark overlay dims the item of a disabled button.
            graphics.fill(x, y, x + ITEM, y + ITEM, 0xB2101010);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }

    /** What a button draws when its art is vector rather than text. */
    @FunctionalInterface
    interface Glyph {
        /** Draws into the box {@code left},{@code top} to {@code right},{@code bottom} in {@code colour}. */
        void draw(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int colour);
    }

    /** The accent that colours a button's fill and text. */
    enum Tone {
        NEUTRAL(() -> Palette.BUTTON, () -> Palette.FOREGROUND),
        POSITIVE(() -> Palette.TONE_POSITIVE, () -> Palette.AUTHORIZED),
        DESTRUCTIVE(() -> Palette.TONE_DESTRUCTIVE, () -> Palette.DENIED),
        ACCENT(() -> Palette.TONE_ACCENT, () -> Palette.FOREGROUND),
        WARNING(() -> Palette.TONE_WARNING, () -> Palette.OWNER);

        private final IntSupplier fill;
        private final IntSupplier text;

        Tone(IntSupplier fill, IntSupplier text) {
            this.fill = fill;
            this.text = text;
        }

        /** The active fill colour; resolved on each call so theme changes track. */
        int fill() {
            return fill.getAsInt();
        }

        /** The accent text colour. */
        int text() {
            return text.getAsInt();
        }
    }
}
