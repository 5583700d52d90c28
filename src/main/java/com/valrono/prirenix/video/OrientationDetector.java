/*
 * Turns raw OrientationEventListener degrees into one of four directions and calls the listener
 * only when the direction differs from the last one reported. Unknown readings and readings
 * outside the bands keep the last direction, so the phone has to come within the band of a new
 * direction before anything is reported. enable and disable start and stop the sensor listening,
 * and the listener may be set or replaced at any time.
 */
package com.valrono.prirenix.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Watches how the phone is held and tells the listener each time it turns to another of the four
 * directions (within 30 degrees of it).
 */
public class OrientationDetector {

    public enum Direction {
        PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }

    public interface OrientationChangeListener {
        /**
         * @param screenOrientation the ActivityInfo.SCREEN_ORIENTATION_* value of the direction
         */
        void onOrientationChanged(int screenOrientation, Direction direction);
    }

    private OrientationEventListener eventListener;
    private OrientationChangeListener listener;
    /**
     * Last direction reported, null until the first reading inside a band; it survives disable and
     * enable, so an unchanged direction is not reported again.
     */
    private Direction direction;

    public OrientationDetector(Context context) {
        eventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                Direction now = toDirection(degrees);
                // Readings in the gaps between bands give null and change nothing.
                if (now != null && now != direction) {
                    direction = now;
                    if (listener != null) {
                        listener.onOrientationChanged(toScreenOrientation(now), now);
                    }
                }
            }
        };
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
        this.listener = listener;
    }

    public void enable() {
        eventListener.enable();
    }

    public void disable() {
        eventListener.disable();
    }

    /** Degrees clockwise from upright, as OrientationEventListener gives them. */
    private static Direction toDirection(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return null;
        }
        // The bands are 60 degrees wide around 0, 90, 180 and 270, with 30-degree gaps between
        // them: 45 gives null, 100 gives REVERSE_LANDSCAPE, and 330 gives PORTRAIT.
        if (degrees <= 30 || degrees >= 330) {
            return Direction.PORTRAIT;
        } else if (degrees >= 60 && degrees <= 120) {
            return Direction.REVERSE_LANDSCAPE;
        } else if (degrees >= 150 && degrees <= 210) {
            return Direction.REVERSE_PORTRAIT;
        } else if (degrees >= 240 && degrees <= 300) {
            return Direction.LANDSCAPE;
        }
        return null;
    }

    private static int toScreenOrientation(Direction direction) {
        switch (direction) {
            case REVERSE_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case REVERSE_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                // Reached only by PORTRAIT.
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
}
