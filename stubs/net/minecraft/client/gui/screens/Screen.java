// Stand-in for Minecraft's Screen (the host, not rebuilt here): a titled screen with its widgets,
// the focused one and the drag, routing mouse and keys to them as the game does. Fabric's screen
// events are fired where Fabric's own hooks would fire them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
	protected final Component title;
	protected final Minecraft minecraft;
	protected final Font font;
	public int width;
	public int height;
	private final List<GuiEventListener> children = new ArrayList<>();
	private GuiEventListener focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
		this.minecraft = Minecraft.getInstance();
		this.font = minecraft.font;
	}

	public Component getTitle() {
		return title;
	}

	/** Shown at this GUI size: the widgets are built afresh. */
	public final void init(int width, int height) {
		this.width = width;
		this.height = height;
		rebuildWidgets();
	}

	protected void init() {
	}

	protected void rebuildWidgets() {
		// Fabric gives the screen new per-screen events before every init, and fires AFTER_INIT after.
		ScreenEvents.beforeInit(this);
		clearWidgets();
		setFocused(null);
		init();
		ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
	}

	protected <T extends GuiEventListener> T addWidget(T widget) {
		children.add(widget);
		return widget;
	}

	protected void clearWidgets() {
		children.clear();
	}

	public List<? extends GuiEventListener> children() {
		return children;
	}

	/** Moves the focus, taking it off the widget that had it. */
	public void setFocused(GuiEventListener listener) {
		if (focused == listener) {
			return;
		}
		if (focused != null) {
			focused.setFocused(false);
		}
		if (listener != null) {
			listener.setFocused(true);
		}
		focused = listener;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	/** The first widget that takes the press gets the focus, and with the left button the drag. */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (GuiEventListener child : children()) {
			if (child.mouseClicked(event, doubleClick)) {
				setFocused(child);
				if (event.button() == 0) {
					setDragging(true);
				}
				return true;
			}
		}
		return false;
	}

	/** A left release ends the drag and goes to the focused widget. */
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0 && dragging) {
			dragging = false;
			if (focused != null) {
				return focused.mouseReleased(event);
			}
		}
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
	}

	public void mouseMoved(double mouseX, double mouseY) {
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Every widget is offered the scroll; Minecraft gives it only to the one under the mouse.
		for (GuiEventListener child : children()) {
			if (child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
				return true;
			}
		}
		return false;
	}

	/** Escape closes the screen; other keys go to the focused widget. */
	public boolean keyPressed(KeyEvent event) {
		// Escape always closes here; Minecraft checks shouldCloseOnEsc first and also moves focus
		// with Tab and the arrows, which this stub skips.
		if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}

	/** One frame: the background, then the screen. */
	public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
			float partialTick) {
		extractBackground(graphics, mouseX, mouseY, partialTick);
		extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/** Under the screen; this host has no world or panorama to show there. */
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	public void tick() {
	}

	/** Called when another screen takes this one's place. */
	public void removed() {
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	public Component getNarrationMessage() {
		return title;
	}
}
