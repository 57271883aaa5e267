// Stand-in for com.leo.simplearcloader.ArcConfiguration (simplearcloader library): the text, style and
// speed of a SimpleArcDialog. Written from this project's callers.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {

    String text = "";
    SimpleArcLoader.STYLE style = SimpleArcLoader.STYLE.SIMPLE_ARC;
    int speed;

    public ArcConfiguration(Context context) {
    }

    public ArcConfiguration(Context context, SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAnimationSpeedWithIndex(int speed) {
        this.speed = speed;
    }
}
