package com.takusemba.spotlight.shape;

/**
 * Stand-in for Spotlight's Circle shape: the round hole, of the given radius in pixels, that the
 * overlay leaves around a target.
 */
public class Circle {

    private final float radius;

    public Circle(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
