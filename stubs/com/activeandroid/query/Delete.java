// Stand-in for ActiveAndroid 3.1's query.Delete: starts a DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, null);
    }
}
