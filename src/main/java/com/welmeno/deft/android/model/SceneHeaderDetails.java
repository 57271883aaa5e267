/*
 * Pairs a title with an int image value. The image can be set but not read back here, and both
 * start as null or zero.
 */
package com.welmeno.deft.android.model;

public class SceneHeaderDetails {
    private String title;
    private int img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
