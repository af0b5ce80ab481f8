/*
 * Mutable sample of one stroke point, holding its position plus velocity, pressure, angle, tilt
 * and further per-point values, all as public fields.
 */
package com.velvevo.smoothdrawer.tools;

public final class LinePoint {
    public float x;
    public float y;
    public float velocity;
    public float pressure;
    public int angle;
    public float R;
    public float tilt;

    public float vx;
    public float vy;

    public LinePoint(){
    }

    public LinePoint(LinePoint v) {
        x = v.x;
        y = v.y;
        velocity = v.velocity;
        pressure = v.pressure;
        angle = v.angle;
        R = v.R;
        tilt = v.tilt;

        vx = v.vx;
        vy = v.vy;
    }

    /**
     * Takes the position from x and y and copies every other field from v, which must not be null.
     */
    public LinePoint(float x, float y, LinePoint v) {
        this.x = x;
        this.y = y;
        velocity = v.velocity;
        pressure = v.pressure;
        angle = v.angle;
        R = v.R;
        tilt = v.tilt;

        vx = v.vx;
        vy = v.vy;
    }


}
