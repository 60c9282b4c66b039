// Stand-in for SimpleFacebook 2.x's utils.Attributes: extra arguments of a requested property.
package com.sromku.simple.fb.utils;

public class Attributes {
    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
