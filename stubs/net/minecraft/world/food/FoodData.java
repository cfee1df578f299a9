// Stand-in for Minecraft's FoodData (the host, not rebuilt here): hunger and saturation.
package net.minecraft.world.food;

public final class FoodData {
	private int foodLevel = 20;
	private float saturation = 5.0F;

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}
}
