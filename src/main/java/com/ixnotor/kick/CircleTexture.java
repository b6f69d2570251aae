/*
 * Loads an image as a texture and models a moving circle around it. `move` steps position,
 * velocity and gravity, and sizes are scaled from a 1080 by 1794 reference screen. `getCircle` and
 * `drawShape` derive the same centre and radius, so collision and drawing agree. `dispose` frees
 * both the texture and the instance's own `ShapeRenderer`.
 */
package com.ixnotor.kick;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;

public class CircleTexture extends Texture {

    private final float DEFAULT_WIDTH = 1080;
    private final float DEFAULT_HEIGHT = 1794;
    private int x_Pos = 0;
    private int y_Pos = 0;
    private float x_velocity = 0;
    private float y_velocity = 0;
    private float gravity = 0;
    private int radius = 0;
    private ShapeRenderer shape_renderer = new ShapeRenderer();
    private float scale_ratio;
    private int scaled_radius;

    public CircleTexture(String internalPath, int x_Position, int y_Position) {
        super(internalPath);
        x_Pos = x_Position;
        y_Pos = y_Position;

        float x_scale_ratio = Gdx.graphics.getWidth() / DEFAULT_WIDTH;
        float y_scale_ratio = Gdx.graphics.getHeight() / DEFAULT_HEIGHT;
        // Example: a 540 by 897 screen gives 0.5 on both axes, so `scale_ratio` is 0.5.
        scale_ratio = (x_scale_ratio + y_scale_ratio) / 2;

        // The larger side sets the radius, so a 200 by 100 image gets radius 100 and, at scale
        // 0.5, scaled radius 50. `radius` itself stays in unscaled texture pixels.
        if (super.getHeight() >= super.getWidth()){
            radius = super.getHeight() / 2;
            scaled_radius = (int)(super.getHeight() * scale_ratio / 2);
        } else {
            radius = super.getWidth() / 2;
            scaled_radius = (int)(super.getWidth() * scale_ratio / 2);
        }

    }

    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    public int getRadius() {
        return radius;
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

    public float getY_velocity() {
        return y_velocity;
    }

    public void setY_velocity(float y_velocity) {
        this.y_velocity = y_velocity;
    }

    public float getX_velocity() {
        return x_velocity;
    }

    public void setX_velocity(float x_velocity) {
        this.x_velocity = x_velocity;
    }

    public Circle getCircle() {
        // The position is treated as the lower-left corner of the scaled image, so the centre sits
        // half the scaled size further along each axis.
        return new Circle(x_Pos + super.getWidth() * scale_ratio / 2, y_Pos + super.getHeight() * scale_ratio / 2, scaled_radius);
    }

    public void drawShape(Color color) {
        shape_renderer.begin(ShapeRenderer.ShapeType.Filled);
        shape_renderer.setColor(color);
        shape_renderer.circle(x_Pos + super.getWidth() * scale_ratio / 2, y_Pos + super.getHeight() * scale_ratio / 2, scaled_radius);
        shape_renderer.end();
    }

    /**
     * Velocity is subtracted from position, so positive velocities move the body toward smaller
     * coordinates. Gravity is added to the y velocity before the step. Velocities below 0.5 in
     * magnitude round to no movement.
     */
    public void move() {
        y_velocity = y_velocity + gravity;
        x_Pos -= Math.round(x_velocity);
        y_Pos -= Math.round(y_velocity);
    }

    public int getScaledWidth() {
        return (int)(super.getWidth() * scale_ratio);
    }

    public int getScaledHeight() {
        return (int)(super.getHeight() * scale_ratio);
    }

    public int getScaledRadius() {
        return scaled_radius;
    }

    public float get_scale_ratio() {return scale_ratio;}

    @Override
    public void dispose() {
        super.dispose();
        shape_renderer.dispose();
    }
}
