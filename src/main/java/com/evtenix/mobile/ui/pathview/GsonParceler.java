/*
 * Turns state objects into Parcelables by writing them to a JSON string with Gson, and turns them
 * back again. Each object is written as a one-key JSON object: the key is its runtime class name
 * and the value is its Gson encoding, so decode can load that class by reflection before parsing.
 * The string is carried inside the private Wrapper parcelable. IOExceptions and unknown classes
 * are rethrown as unchecked exceptions.
 */
package com.evtenix.mobile.ui.pathview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.evtenix.mobile.ui.flow.StateParceler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/** A simple JSON-based {@link com.evtenix.mobile.ui.flow.StateParceler} implementation, using Gson. */
public class GsonParceler implements StateParceler {
    private final Gson gson;

    public GsonParceler(Gson gson) {
        this.gson = gson;
    }

    @Override public Parcelable wrap(Object instance) {
        try {
            return new Wrapper(encode(instance));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override public Object unwrap(Parcelable parcelable) {
        // Only Wrapper instances made by wrap are accepted; any other Parcelable fails this cast.
        Wrapper wrapper = (Wrapper) parcelable;

        try {
            return decode(wrapper.json);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String encode(Object object) throws IOException {
        StringWriter writer = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(writer);

        try {
            // The runtime class is recorded, not a declared type, so a subclass comes back as
            // itself. A null instance fails here with a NullPointerException.
            Class type = object.getClass();
            jsonWriter.beginObject();
            // For example, an instance of a.b.Foo is written as {"a.b.Foo":{...its fields...}}.
            jsonWriter.name(type.getName());
            gson.toJson(object, type, jsonWriter);
            jsonWriter.endObject();
            return writer.toString();
        } finally {
            jsonWriter.close();
        }
    }

    private Object decode(String json) throws IOException {
        JsonReader jsonReader = new JsonReader(new StringReader(json));

        try {
            jsonReader.beginObject();
            String className = jsonReader.nextName();
            // The recorded class must be loadable in this process, or decoding fails with a
            // RuntimeException.
            Class type = Class.forName(className);
            // Parses the value that follows the class-name key as an instance of that class.
            return gson.fromJson(jsonReader, type);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            jsonReader.close();
        }
    }

    @SuppressWarnings("unused")
    private static class Wrapper implements Parcelable {
        /**
         * The JSON string produced by encode; it is the only thing written to the parcel.
         */
        final String json;

        Wrapper(String json) {
            this.json = json;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json);
        }

        /**
         * The creator Android looks up to rebuild a Wrapper from the string that writeToParcel
         * wrote.
         */
        public static final Parcelable.Creator<Wrapper> CREATOR =
                new Parcelable.Creator<Wrapper>() {
                    @Override public Wrapper createFromParcel(Parcel source) {
                        return new Wrapper(source.readString());
                    }

                    @Override public Wrapper[] newArray(int size) {
                        return new Wrapper[size];
                    }
                };
    }
}
