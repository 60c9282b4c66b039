// Stand-in for SimpleFacebook 2.x's utils.PictureAttributes: the size and shape of a requested
// profile picture. The stand-in's profiles carry a fixed picture URL, so these change nothing.
package com.sromku.simple.fb.utils;

public class PictureAttributes extends Attributes {
    public void setType(PictureType type) {
    }

    public void setHeight(int height) {
    }

    public void setWidth(int width) {
    }

    public enum PictureType {
        SQUARE
    }
}
