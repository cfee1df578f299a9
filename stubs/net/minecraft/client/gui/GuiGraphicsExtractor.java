// Stand-in for Minecraft's GuiGraphicsExtractor (the host, not rebuilt here): nothing is painted;
// the text and items of one frame are recorded in screen pixels, through the pose and cut
// by the scissor, so the host can print what a screen shows.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
	private final Pose pose = new Pose();
	/** Scissor areas in screen pixels, innermost first: {left, top, right, bottom}. */
	private final Deque<float[]> scissors = new ArrayDeque<>();
	private final List<Text> texts = new ArrayList<>();
	private final List<Item> items = new ArrayList<>();
	private boolean blurred;

	public Pose pose() {
		return pose;
	}

	public void fill(int left, int top, int right, int bottom, int colour) {
		fillGradient(left, top, right, bottom, colour, colour);
	}

	/**
	 * Empty here, so fills are neither drawn nor recorded; the game draws the gradient.
	 */
	public void fillGradient(int left, int top, int right, int bottom, int topColour, int bottomColour) {
	}

	/** A one-pixel line from {@code left} to {@code right}, both included. */
	public void horizontalLine(int left, int right, int y, int colour) {
		fill(Math.min(left, right), y, Math.max(left, right) + 1, y + 1, colour);
	}

	public void text(Font font, String text, int x, int y, int colour) {
		// Fully transparent text is not drawn.
		if ((colour >>> 24) == 0 || text.isEmpty()) {
			return;
		}
		float[] at = pose.apply(x, y);
		float[] end = pose.apply(x + font.width(text), y + font.lineHeight);
		if (visible(at[0], at[1], end[0], end[1])) {
			texts.add(new Text(at[0], at[1], end[0] - at[0], text, colour));
		}
	}

	public void text(Font font, Component text, int x, int y, int colour) {
		text(font, text.getString(), x, y, colour);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int colour) {
		text(font, text.text(), x, y, colour);
	}

	public void centeredText(Font font, Component text, int centreX, int y, int colour) {
		text(font, text, centreX - font.width(text) / 2, y, colour);
	}

	public void centeredText(Font font, FormattedCharSequence text, int centreX, int y, int colour) {
		text(font, text, centreX - font.width(text) / 2, y, colour);
	}

	/** A 16-pixel item icon with its top left at {@code x}, {@code y}. */
	public void item(ItemStack stack, int x, int y) {
		float[] at = pose.apply(x, y);
		float[] end = pose.apply(x + 16, y + 16);
		if (!stack.isEmpty() && visible(at[0], at[1], end[0], end[1])) {
			items.add(new Item(at[0], at[1], end[0] - at[0], stack));
		}
	}

	/** Cuts what follows to this area, within the area already cut to. */
	public void enableScissor(int left, int top, int right, int bottom) {
		float[] a = pose.apply(left, top);
		float[] b = pose.apply(right, bottom);
		float[] area = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
		float[] outer = scissors.peek();
		if (outer != null) {
			area = new float[] {Math.max(area[0], outer[0]), Math.max(area[1], outer[1]),
					Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
		}
		scissors.push(area);
	}

	public void disableScissor() {
		scissors.pop();
	}

	/** Blurs what lies under the rest of the frame; once a frame. */
	public void blurBeforeThisStratum() {
		if (blurred) {
			throw new IllegalStateException("Can only blur once per frame");
		}
		blurred = true;
	}

	/** The text drawn this frame, in drawing order. */
	public List<Text> texts() {
		return texts;
	}

	public List<Item> items() {
		return items;
	}

	private boolean visible(float left, float top, float right, float bottom) {
		float[] area = scissors.peek();
		return area == null || (Math.min(left, right) < area[2] && Math.max(left, right) > area[0]
				&& Math.min(top, bottom) < area[3] && Math.max(top, bottom) > area[1]);
	}

	/** Text as drawn, in screen pixels. */
	public record Text(float x, float y, float width, String text, int colour) {
	}

	/** An item icon as drawn, in screen pixels. */
	public record Item(float x, float y, float width, ItemStack stack) {
	}

	/** The 2D transform drawing goes through: a scale and an offset, kept on a stack. */
	public static final class Pose {
		private final Deque<float[]> saved = new ArrayDeque<>();
		private float scaleX = 1;
		private float scaleY = 1;
		private float offsetX;
		private float offsetY;

		public void pushMatrix() {
			saved.push(new float[] {scaleX, scaleY, offsetX, offsetY});
		}

		public void popMatrix() {
			float[] last = saved.pop();
			scaleX = last[0];
			scaleY = last[1];
			offsetX = last[2];
			offsetY = last[3];
		}

		public void translate(float x, float y) {
			offsetX += x * scaleX;
			offsetY += y * scaleY;
		}

		public void scale(float x, float y) {
			scaleX *= x;
			scaleY *= y;
		}

		float[] apply(float x, float y) {
			return new float[] {x * scaleX + offsetX, y * scaleY + offsetY};
		}
	}
}
