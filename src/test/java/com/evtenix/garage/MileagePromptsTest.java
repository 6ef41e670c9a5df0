/*
 * Follows the prompts that appear after adding a vehicle. For a vehicle without an odometer
 * reading they ask for the mileage, then the next oil change, then the license plate, with each
 * step saved through EditSpec. The test checks the dashboard, the stored Vehicle fields and the
 * keyboard state after these steps. It then adds a vehicle that has an odometer reading and checks
 * that the first step is the oil change.
 */
package com.evtenix.garage;

import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.evtenix.AppRun;
import com.evtenix.app.R;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.v1.screens.EditSpecScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.views.CustomTextInputView;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mileage prompts after adding a vehicle, through EditSpec's manual steps (job 14). */
public class MileagePromptsTest extends AppRun {
    private static final String HONDA = "1HGCR2F3XFA027534";
    private static final String FORD = "1FADP3F24JL305112";

    /** Each test starts and ends with no vehicle stored (the stand-in database outlives a test). */

    @Test
    public void promptsLeadThroughTheManualSteps() {
        signUp("garage-prompts@example.com");

        // The Ford comes without an odometer reading: the mileage, then the next oil change
        addVehicle(FORD, "Hatch");
        assertEquals("ARE WE THERE YET?", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);
        waitForScreen(EditSpecScreen.class);
        assertEquals("WHAT'S YOUR CURRENT MILEAGE", text(R.id.titleLabel));
        // The save button's label names the step that follows, because this editor continues to
        // the oil change step instead of closing.
        assertEquals("NEXT\nOIL CHANGE EVENTS", text(R.id.updateSpecBtn));
        this.<CustomTextInputView>view(R.id.milesText).setText("12000");
        click(R.id.updateSpecBtn);
        waitFor("the oil change step", () -> text(R.id.titleLabel).equals("WHEN IS YOUR NEXT OIL CHANGE DUE?"));
        run(500);
        this.<CustomTextInputView>view(R.id.milesText).setText("15000");
        this.<CustomTextInputView>view(R.id.dateText).setText("03/15/27");
        // Focus is placed in an input so the test can check that saving hides the soft keyboard.
        shadowOf(controller.get()).setCurrentFocus(this.<CustomTextInputView>view(R.id.milesText).getEditText());
        click(R.id.updateSpecBtn);
        waitForScreen(VehicleDashboardScreen.class);
        // Only the dashboard is left in the history, so the two EditSpec steps cannot be returned
        // to with back.
        assertEquals(1, Flow.get(controller.get()).getHistory().size());
        assertFalse(shadowOf(controller.get().getSystemService(InputMethodManager.class)).isSoftInputVisible());
        assertEquals("12,000", text(R.id.odometerLabel));
        // The next change is due at 15,000 and the odometer reads 12,000, so 3,000 miles are left.
        // Clicking the label switches it to the due date.
        assertEquals("3,000 MILES", text(R.id.oilChangeLabel));
        click(R.id.oilChangeLabel);
        assertEquals("OR BY 03/15", text(R.id.oilChangeLabel));
        Vehicle ford = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles().get(FORD);
        assertEquals(12000f, ford.getCurrentMileage(), 0f);
        assertEquals(Vehicle.VehicleMileageSource.user.ordinal(), ford.getMileageSource());
        assertEquals(15000f, ford.getOilChangeDueMileage(), 0f);
        assertEquals(Util.dateStringToUnixTime("03/15/27", "MM/dd/yy", TimeUnit.MILLISECONDS), ford.getOilChangeDueDate());

        // Then the plate: the state, then the number
        waitFor("the plate prompt", () -> dialog().isShowing());
        assertEquals("ADD LICENSE PLATE", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);
        waitForScreen(EditSpecScreen.class);
        this.<ListView>view(R.id.stateList).performItemClick(null, 20, 20);
        waitFor("the plate number", () -> text(R.id.stateNameLabel).equals("Maryland"));
        run(500);
        this.<CustomTextInputView>view(R.id.licenseNumberText).setText("7XY1234");
        click(R.id.updateSpecBtn);
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals("MD 7XY1234", ford.getLicensePlate());
        assertFalse(dialog().isShowing());

        // The Honda has Carfax's odometer, so the prompt asks only for the next oil change
        addVehicle(HONDA, "Daily");
        assertEquals("ARE WE THERE YET?", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);
        waitForScreen(EditSpecScreen.class);
        // This vehicle already has an odometer reading, so the mileage step is skipped and the
        // first step asks for the next oil change.
        assertEquals("WHEN IS YOUR NEXT OIL CHANGE DUE?", text(R.id.titleLabel));
        assertTrue(view(R.id.dateText).isShown());
    }

    /** From the dashboard, where the add button needs no "nearby" answer; ends on the dashboard. */
}
