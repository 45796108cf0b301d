/*
 * Base for builders that turn one JSONObject into a T.
 */
package com.drabedex.android.listenstory.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONBuilder<T> {
    /**
     * Empty by default, so keys are read without a prefix until setRoot is called.
     */
    protected String root = "";

    public void setRoot(String root) {
        this.root = root;
    }

    public abstract T build(JSONObject jsonobject) throws JSONException;
}
