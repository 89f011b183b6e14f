/*
 * Holds one color as four separate channel ints, each 0 to 255. A color can be built from explicit
 * channel values, from a packed Android color int, or from a packed color with a brightness amount
 * subtracted. Static helpers return preset colors or a random opaque color, unpack a single
 * channel from a packed int, or format the channels as text. Only the constructors keep channels
 * in range; the public fields can be set to anything afterwards.
 */
package com.ralrivio.walterabrasiveselector.model.nsobject;

import android.graphics.Color;

import java.util.Random;

/**
 *
 * Class implementation for Objective-C object UIColors.
 *
 * Provides a similar set of method, to limit differences with the original source code.
 */
public class JUIColor {
    public int red;
    public int green;
    public int blue;
    public int alpha;

    /**
     * All four channels keep the int default of 0, which is transparent black until the caller
     * assigns them.
     */
    public JUIColor() { };

    public JUIColor(int red, int green, int blue, int alpha) {
        // Each channel is clamped on its own, so (300, -5, 128, 255) is stored as (255, 0, 128,
        // 255).
        if (red < 0) {
            this.red = 0;
        } else if (red > 255) {
            this.red = 255;
        } else {
            this.red = red;
        }

        if (green < 0) {
            this.green = 0;
        } else if (green > 255) {
            this.green = 255;
        } else {
            this.green = green;
        }

        if (blue < 0) {
            this.blue = 0;
        } else if (blue > 255) {
            this.blue = 255;
        } else {
            this.blue = blue;
        }

        if (alpha < 0) {
            this.alpha = 0;
        } else if (alpha > 255) {
            this.alpha = 255;
        } else {
            this.alpha = alpha;
        }
    }

    public JUIColor(int androidColor) {
        // Color.red and the related calls extract 8-bit fields from the packed ARGB int, so these
        // values are already 0 to 255 and need no clamping.
        this.red = Color.red(androidColor);
        this.green = Color.green(androidColor);
        this.blue = Color.blue(androidColor);
        this.alpha = Color.alpha(androidColor);
    }

    public JUIColor(int androidColor, Float brightnessComponent) {
        // A null brightness counts as 0 and leaves the color unchanged. Alpha is reduced along
        // with the color channels, and the int cast truncates: red 200 with brightness 50.5 gives
        // 149.5, stored as 149.
        float brightness = 0f;

        if (brightnessComponent != null)
            brightness = brightnessComponent;

        // Each channel is clamped to 0..255 after subtracting brightness.
        this.red = (int) Math.max(0, Math.min(Color.red(androidColor) - brightness, 255));
        this.green = (int) Math.max(0, Math.min(Color.green(androidColor) - brightness, 255));
        this.blue = (int) Math.max(0, Math.min(Color.blue(androidColor) - brightness, 255));
        this.alpha = (int) Math.max(0, Math.min(Color.alpha(androidColor) - brightness, 255));
    }


    public static JUIColor randomColor() {
        // Alpha is fixed at 255, so the result is always opaque; each color channel draws from its
        // own new Random.
        JUIColor color = new JUIColor();
        color.red = new Random().nextInt(255);
        color.green = new Random().nextInt(255);
        color.blue = new Random().nextInt(255);
        color.alpha = 255;

        return color;
    }

    public String description() {
        // For redColor() this returns "Color(255, 0, 0, 255)".
        return "Color" + "(" + this.red + ", " + this.green + ", " + this.blue + ", " + this.alpha + ")";
    }

    /**
     * Get the components of an Android color
     */

    public static int getRComponent(int color) {
        return Color.red(color);
    }

    public static int getGComponent(int color) {
        return Color.green(color);
    }

    public static int getBComponent(int color) {
        return Color.blue(color);
    }

    public static int getAComponent(int color) {
        return Color.alpha(color);
    }

    /**
     * The presets go through the clamping constructor with values already in range, and noColor
     * has every channel at 0, which is transparent black.
     */
    public static JUIColor whiteColor() { return new JUIColor(255, 255, 255, 255); };
    public static JUIColor noColor() { return new JUIColor(0, 0, 0, 0); };

    public static JUIColor redColor() { return new JUIColor(255,0,0,255); };
    public static JUIColor greenColor() { return new JUIColor(0,255,0,255); };
    public static JUIColor blueColor() { return new JUIColor(0,0,255,255); };
    public static JUIColor yellowColor() { return new JUIColor(255,255,0,255); };
    public static JUIColor magentaColor() { return new JUIColor(255,0,255,255); };
    public static JUIColor cyanColor() { return new JUIColor(0,255,255,255); };
}
