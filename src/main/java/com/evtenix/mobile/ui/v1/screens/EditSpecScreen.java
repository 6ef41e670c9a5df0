/*
 * Describes the spec-editing screen, which carries a Vehicle, an integer source id and a JSON
 * payload along with a string tag. Unlike the enum-tagged screens, identity here is the tag string
 * compared with equals, so instances that share a tag but hold different vehicles or payloads are
 * equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

import org.json.JSONObject;

@Layout(R.layout.v1_edit_spec)
@SuppressLint("NewApi")
public class EditSpecScreen  extends Path {

    public static final String STACK_COUNT = "STACK_COUNT";

    /**
     * The constructor always overwrites this, so a null tag argument makes equals and hashCode
     * throw.
     */
    private String screenTag = "DEFAULT";


    private int sourceId;
    private Vehicle vehicle;
    /**
     * Starts as an empty object so getPayload never returns null; the constructor replaces it only
     * when it is given a non-null payload.
     */
    private JSONObject payload=new JSONObject();

    public EditSpecScreen(String tag, Vehicle vehicle, int sourceId, JSONObject payload) {
        this.screenTag = tag;
        this.vehicle = vehicle;
        this.sourceId = sourceId;
        if(payload!=null){
            this.payload = payload;
        }
    }

    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        EditSpecScreen screen = (EditSpecScreen) o;

        return screenTag.equals(screen.screenTag);
    }

    @Override
    public int hashCode() {
        return screenTag.hashCode();
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public int getSourceId() {
        return sourceId;
    }

    public JSONObject getPayload() {
        return payload;
    }


    public String getScreenTag() {
        return screenTag;
    }
}
