package com.evtenix.garage;

import com.evtenix.AppRun;
import com.evtenix.mobile.backend.BackendHandler;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AddVehicleTest extends AppRun {
    @Test
    public void typedVinEndsOnDashboard() {
        signUp("vin.typed@example.com");
        addVehicle("1HGCR2F3XFA027534", "Daily");
        assertTrue(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles().containsKey("1HGCR2F3XFA027534"));
    }
}
