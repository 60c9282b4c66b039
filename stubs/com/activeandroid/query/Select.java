// Stand-in for ActiveAndroid 3.1's query.Select: starts a SELECT of the given columns (all by
// default).
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    private final String mColumns;

    public Select() {
        this("*");
    }

    public Select(String columns) {
        mColumns = columns;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, "SELECT " + mColumns + " FROM ");
    }
}
