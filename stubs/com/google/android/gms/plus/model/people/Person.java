// Stand-in for the Google Play services interface com.google.android.gms.plus.model.people.Person (2014 API).
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
