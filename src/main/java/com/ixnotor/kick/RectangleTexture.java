/*
 * Loads an image as a texture and models a moving axis-aligned rectangle for it, scaled from a
 * 1080 by 1794 reference screen by the mean of the two axis ratios. `move` steps position from
 * velocity and gravity, and `getRectangle` gives the scaled bounds for collision. `drawShape`
 * fills the same bounds in red with the instance's own `ShapeRenderer`, which `dispose` frees
 * along with the texture.
 */
package com.ixnotor.kick;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

public class RectangleTexture extends Texture {

    private final float DEFAULT_WIDTH = 1080;
    private final float DEFAULT_HEIGHT = 1794;
    private int x_Pos = 0;
    private int y_Pos = 0;
    private float x_velocity = 0;
    private float y_velocity = 0;
    private float gravity = 0;
    private ShapeRenderer shape_renderer = new ShapeRenderer();
    private float x_scale_ratio;
    private float y_scale_ratio;
    private float scale_ratio;

    public RectangleTexture(String internalPath, int x_Position, int y_Position) {
        super(internalPath);
        x_Pos = x_Position;
        y_Pos = y_Position;

        x_scale_ratio = Gdx.graphics.getWidth() / DEFAULT_WIDTH;
        y_scale_ratio = Gdx.graphics.getHeight() / DEFAULT_HEIGHT;
        // Example: a 720 by 1280 screen gives about 0.667 and 0.714, so `scale_ratio` is about
        // 0.690.
        scale_ratio = (x_scale_ratio + y_scale_ratio) / 2;

    }

    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    public int getX_Pos() {
        return x_Pos;
    }

    public void setX_Pos(int x_Pos) {
        this.x_Pos = x_Pos;
    }

    public int getY_Pos() {
        return y_Pos;
    }

    public void setY_Pos(int y_Pos) {
        this.y_Pos = y_Pos;
    }

    public float getYVelocity() {
        return y_velocity;
    }

    public void setYVelocity(float y_velocity) {
        this.y_velocity = y_velocity;
    }

    public float getX_velocity() {
        return x_velocity;
    }

    public void setX_velocity(float x_velocity) {
        this.x_velocity = x_velocity;
    }

    public Rectangle getRectangle() {
        // Unlike `CircleTexture`, the position is the rectangle's lower-left corner itself, with
        // width and height scaled but not truncated to integers.
        return new Rectangle(x_Pos, y_Pos, super.getWidth() * scale_ratio, super.getHeight() * scale_ratio);
    }

    public void drawShape() {
        shape_renderer.begin(ShapeRenderer.ShapeType.Filled);
        shape_renderer.setColor(Color.RED);
        shape_renderer.rect(x_Pos, y_Pos, super.getWidth() * scale_ratio, super.getHeight() * scale_ratio);
        shape_renderer.end();
    }

    /**
     * This uses the opposite sign convention to `CircleTexture`: velocity is added to position and
     * gravity is subtracted from the y velocity, so positive gravity pulls toward smaller y.
     */
    public void move() {
        y_velocity = y_velocity - gravity;
        x_Pos += Math.round(x_velocity);
        y_Pos += Math.round(y_velocity);
    }

    public int getScaledWidth() {
        return (int)(super.getWidth() * scale_ratio);
    }

    public int getScaledHeight() {
        return (int)(super.getHeight() * scale_ratio);
    }

    public float get_scale_ratio() {
        return scale_ratio;
    }

    @Override
    public void dispose() {
        super.dispose();
        shape_renderer.dispose();
    }
}
