// Stand-in for the Pollfish SDK's indicator positions.
package com.pollfish.constants;

public enum Position {
    BOTTOM_LEFT
}
