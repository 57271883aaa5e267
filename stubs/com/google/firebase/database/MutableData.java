// Stand-in for Firebase Realtime Database: the data a transaction works on, written for this
// project from its callers.
package com.google.firebase.database;

public class MutableData {

    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Mapper.toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.convert(node, valueType);
    }

    public void setValue(Object value) {
        node = Mapper.toNode(value);
    }
}
