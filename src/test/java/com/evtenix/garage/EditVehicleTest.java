/*
 * Tests vehicle editing end to end: each test signs up a new user, adds vehicles and then moves
 * between the EditVehicle, EditSpec and dashboard screens using the click, waitForScreen and
 * dialog helpers inherited from AppRun. The first test saves a value through every field editor
 * and checks the formatted button text, the stored record and the dashboard figures. The second
 * enters refused values and confirms that the vehicle still has the values it was added with. The
 * third removes vehicles one at a time until the welcome screen appears. The private helpers edit,
 * keyIn and refused each expect EditSpec or EditVehicle to be the current screen, as their
 * comments state.
 */
package com.evtenix.garage;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.AppRun;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.subviews.PagerContainer;
import com.evtenix.mobile.ui.v1.screens.EditSpecScreen;
import com.evtenix.mobile.ui.v1.screens.EditVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.evtenix.mobile.ui.v1.views.CustomTextInputView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Editing a vehicle's details (job 13), EditSpec's checks, and removing a vehicle (15). */
public class EditVehicleTest extends AppRun {
    /**
     * These VINs are the keys for vehicles() lookups and for stored paths of the form
     * "vehicles/<vin>/<child>".
     */
    private static final String HONDA = "1HGCR2F3XFA027534";
    private static final String FORD = "1FADP3F24JL305112";

    /** Each test starts and ends with no vehicle stored (the stand-in database outlives a test). */

    @Test
    public void eachFieldOpensItsEditorAndSaves() {
        signUp("garage-edit@example.com");
        addVehicle(HONDA, "Daily");
        // Adding a vehicle opens a prompt dialog (MileagePromptsTest follows it), and cancelling
        // it skips those steps so the edit button can be reached.
        dialog().cancel();
        click(R.id.editButton);
        waitForScreen(EditVehicleScreen.class);

        // Each of the ten buttons opens the editor for its own field
        Map<Integer, String> editors = new LinkedHashMap<>();
        editors.put(R.id.friendlyNameBtn, "UPDATE VEHICLE");
        editors.put(R.id.licensePlateBtn, "states");
        editors.put(R.id.odometerBtn, "WHAT'S YOUR CURRENT MILEAGE");
        editors.put(R.id.oilChangeMilesBtn, "WHEN WAS YOUR LAST OIL CHANGE?");
        editors.put(R.id.oilChangeDateBtn, "WHEN WAS YOUR LAST OIL CHANGE?");
        editors.put(R.id.oilLifeMilesBtn, "SET YOUR OIL CHANGE REMINDER");
        editors.put(R.id.oilLifeMonthsBtn, "SET YOUR OIL CHANGE REMINDER");
        editors.put(R.id.tireSizeBtn, "SET YOUR TIRE SIZE");
        editors.put(R.id.tirePressureFrontBtn, "SET YOUR TIRE PRESSURE");
        editors.put(R.id.tirePressureRearBtn, "SET YOUR TIRE PRESSURE");
        for (Map.Entry<Integer, String> editor : editors.entrySet()) {
            click(editor.getKey());
            waitForScreen(EditSpecScreen.class);
            // The Integer key is compared with an int resource id, so it is unboxed and the values
            // are compared. The nickname and plate editors are checked by their entry views
            // because they have no titleLabel to check.
            if (editor.getKey() == R.id.friendlyNameBtn) {
                assertEquals(View.VISIBLE, view(R.id.friendlyNameEntryView).getVisibility());
                assertEquals(editor.getValue(), text(R.id.updateSpecBtn));
            } else if (editor.getKey() == R.id.licensePlateBtn) {
                assertEquals(View.VISIBLE, view(R.id.stateSelectionView).getVisibility());
            } else {
                assertEquals(editor.getValue(), text(R.id.titleLabel));
            }
            // The test goes back after each editor so the next key is clicked on EditVehicle.
            click(R.id.backButton);
            waitForScreen(EditVehicleScreen.class);
        }

        // New values, each saved and shown on the way back
        edit(R.id.friendlyNameBtn, R.id.friendlyNameText, "Commuter");
        assertEquals("Commuter", text(R.id.friendlyNameBtn));
        assertEquals("Commuter", text(R.id.friendlyNameLabel));

        click(R.id.licensePlateBtn);
        waitForScreen(EditSpecScreen.class);
        ListView states = view(R.id.stateList);
        // Position 20 is confirmed to be Maryland here, so clicking position 20 in this test and
        // the others selects that state.
        assertEquals("Maryland", states.getAdapter().getItem(20).toString());
        states.performItemClick(null, 20, 20);
        waitFor("the plate number", () -> text(R.id.stateNameLabel).equals("Maryland"));
        run(500);
        // keyIn types through the input connection. Masking with TYPE_MASK_CLASS isolates the
        // input class, which must be plain text so the letters in the plate are accepted. The
        // plate is then shown as the state's abbreviation followed by the number.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyIn(R.id.licenseNumberText, "7XY1234").inputType & InputType.TYPE_MASK_CLASS);
        click(R.id.updateSpecBtn);
        waitForScreen(EditVehicleScreen.class);
        assertEquals("MD 7XY1234", text(R.id.licensePlateBtn));

        edit(R.id.odometerBtn, R.id.milesText, "45210");
        // The odometer is shown with a grouping comma: 45210 becomes "45,210".
        assertEquals("45,210", text(R.id.odometerBtn));

        click(R.id.oilChangeMilesBtn);
        waitForScreen(EditSpecScreen.class);
        // Miles and date are set in the same editor, and one save updates both buttons on
        // EditVehicle.
        this.<CustomTextInputView>view(R.id.milesText).setText("40000");
        this.<CustomTextInputView>view(R.id.dateText).setText("11/02/26");
        click(R.id.updateSpecBtn);
        waitForScreen(EditVehicleScreen.class);
        assertEquals("40,000", text(R.id.oilChangeMilesBtn));
        assertEquals("11/02/26", text(R.id.oilChangeDateBtn));
        click(R.id.oilChangeDateBtn);
        waitForScreen(EditSpecScreen.class);
        // Opening the editor again shows this tip because the saved values came from the user.
        assertEquals("Updated via user. Please make sure the information below is current.", text(R.id.tipLabel));
        click(R.id.backButton);
        waitForScreen(EditVehicleScreen.class);

        click(R.id.oilLifeMonthsBtn);
        waitForScreen(EditSpecScreen.class);
        this.<CustomTextInputView>view(R.id.milesText).setText("7500");
        this.<CustomTextInputView>view(R.id.monthText).setText("12");
        click(R.id.updateSpecBtn);
        waitForScreen(EditVehicleScreen.class);
        // Interval values entered by the user carry "**", and the footer explains that mark.
        assertEquals("7,500**", text(R.id.oilLifeMilesBtn));
        assertEquals("12**", text(R.id.oilLifeMonthsBtn));
        assertEquals("** Information provided by you", text(R.id.footerNote));

        click(R.id.tireSizeBtn);
        waitForScreen(EditSpecScreen.class);
        keyIn(R.id.tireSizeText, "P215/55R17");
        click(R.id.updateSpecBtn);
        waitForScreen(EditVehicleScreen.class);
        assertEquals("P215/55R17", text(R.id.tireSizeBtn));

        // The rear button opens the editor that holds both pressures, so one save sets front and
        // rear.
        click(R.id.tirePressureRearBtn);
        waitForScreen(EditSpecScreen.class);
        this.<CustomTextInputView>view(R.id.frontPressureText).setText("32");
        this.<CustomTextInputView>view(R.id.rearPressureText).setText("30");
        click(R.id.updateSpecBtn);
        waitForScreen(EditVehicleScreen.class);
        assertEquals("32 psi", text(R.id.tirePressureFrontBtn));
        assertEquals("30 psi", text(R.id.tirePressureRearBtn));

        // Changes made elsewhere still reach the app after the saves: the profile, then the
        // vehicle, announced once
        FirebaseDatabase.getInstance().getReference("users").child(BackendHandler.getInstance().getFirebaseHandler()
                .getCurrentUser().getUid()).child("firstName").setValue("Augusta");
        run(500);
        assertEquals("Augusta", BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getFirstName());
        waitFor("the garage reloaded", () -> "Commuter".equals(vehicles().get(HONDA).getFriendlyName()));
        // The counter is registered only after the reload and a further pause, so it counts only
        // what the tireSize write below causes. A one-element array is used because a lambda can
        // only change captured state through an object.
        run(2000);
        int[] updates = {0};
        ObservationCenter.ObserverListener counter = (name, data) -> updates[0]++;
        ObservationCenter.getInstance().addObserver("update_vehicle_observer", counter);
        FirebaseDatabase.getInstance().getReference("vehicles").child(HONDA).child("tireSize").setValue("P225/50R17");
        run(500);
        assertEquals(1, updates[0]);

        // Stored for the vehicle, and on the dashboard: 7,500 miles after the change at 40,000
        assertEquals("MD 7XY1234", stored(HONDA, "licensePlate"));
        // The long literal is boxed to Long, so the test passes only if stored returns a Long.
        assertEquals(45210L, stored(HONDA, "currentMileage"));
        click(R.id.backButton);
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals("Commuter", text(R.id.friendlyNameLabel));
        assertEquals("45,210", text(R.id.odometerLabel));
        // The last change at 40,000 plus the 7,500 interval gives 47,500, and 47,500 - 45,210 =
        // 2,290 miles left.
        assertEquals("2,290 MILES", text(R.id.oilChangeLabel));
    }

    @Test
    public void editSpecRefusesBadValues() {
        signUp("garage-checks@example.com");
        addVehicle(HONDA, "Daily");
        dialog().cancel();
        click(R.id.editButton);
        waitForScreen(EditVehicleScreen.class);

        // A date that is not a day of the calendar, and a zero mileage
        click(R.id.oilChangeDateBtn);
        waitForScreen(EditSpecScreen.class);
        // Month 13 and day 45 do not exist, so the date is refused.
        refused(R.id.dateText, "13/45/26", "Please enter a valid date.");
        refused(R.id.milesText, "0", "Please enter valid miles.");
        click(R.id.backButton);
        waitForScreen(EditVehicleScreen.class);

        // Thirteen months
        click(R.id.oilLifeMonthsBtn);
        waitForScreen(EditSpecScreen.class);
        refused(R.id.monthText, "13", "Please enter 1-12 months.");
        click(R.id.backButton);
        waitForScreen(EditVehicleScreen.class);

        // A plate with a character that is neither letter nor digit
        click(R.id.licensePlateBtn);
        waitForScreen(EditSpecScreen.class);
        this.<ListView>view(R.id.stateList).performItemClick(null, 20, 20);
        waitFor("the plate number", () -> text(R.id.stateNameLabel).equals("Maryland"));
        run(500);
        // The hyphen is neither a letter nor a digit.
        refused(R.id.licenseNumberText, "7XY-123", "Please enter a valid license plate number.");

        // An empty nickname
        click(R.id.backButton3);
        click(R.id.backButton2);
        waitForScreen(EditVehicleScreen.class);
        click(R.id.friendlyNameBtn);
        waitForScreen(EditSpecScreen.class);
        refused(R.id.friendlyNameText, "", "Please enter a valid friendly name.");

        // Every save above was refused, so the vehicle still has the values it was added with.
        Vehicle vehicle = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles().get(HONDA);
        assertEquals("Daily", vehicle.getFriendlyName());
        assertNull(vehicle.getLicensePlate());
        assertEquals(12, vehicle.getOilIntervalMonths());
        assertEquals(30118f, vehicle.getOilChangeMileage(), 0f);
    }

    @Test
    public void removedVehicleLeavesTheGarage() {
        signUp("garage-remove@example.com");
        addVehicle(HONDA, "Daily");
        dialog().cancel();
        addVehicle(FORD, "Hatch");
        dialog().cancel();

        // Asked first; cancelling keeps the vehicle
        click(R.id.editButton);
        waitForScreen(EditVehicleScreen.class);
        click(R.id.deleteVehicleButton);
        assertEquals("PLEASE CONFIRM", dialogText(R.id.titleLabel));
        assertEquals("Hatch will be removed from your Slick account. Any scheduled appointments will be cancelled.",
                dialogText(R.id.descLabel));
        // The secondary button dismisses the dialog without removing anything.
        clickInDialog(R.id.secondaryButton);
        assertTrue(screen() instanceof EditVehicleScreen);
        assertTrue(vehicles().containsKey(FORD));

        // Confirmed: it leaves the user and the store, and the dashboard shows what is left
        click(R.id.deleteVehicleButton);
        clickInDialog(R.id.primaryButton);
        waitForScreen(VehicleDashboardScreen.class);
        assertFalse(vehicles().containsKey(FORD));
        // The vehicle's record stays in the store with an empty owner, while the user's link to it
        // is gone entirely.
        assertEquals("", stored(FORD, "owner"));
        assertNull(stored("users/" + BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getUid(), "vehicles/" + FORD));
        assertEquals("Daily", text(R.id.friendlyNameLabel));
        assertEquals(1, this.<PagerContainer>view(R.id.pager_container).getViewPager().getAdapter().getCount());

        // The last one goes: the welcome screen
        click(R.id.editButton);
        waitForScreen(EditVehicleScreen.class);
        click(R.id.deleteVehicleButton);
        clickInDialog(R.id.primaryButton);
        // Removing the last vehicle leaves the user's map empty and returns to the welcome screen
        // instead of the dashboard.
        waitForScreen(WelcomeScreen.class);
        assertTrue(vehicles().isEmpty());
    }

    /** Opens the field's editor, enters the value and saves; ends back on EditVehicle. */
    private void edit(int button, int input, String value) {
        // The caller must be on EditVehicle; the value is set directly on the input view instead
        // of being typed.
        click(button);
        waitForScreen(EditSpecScreen.class);
        this.<CustomTextInputView>view(input).setText(value);
        click(R.id.updateSpecBtn);
        waitForScreen(EditVehicleScreen.class);
    }

    /** Types the text as the on-screen keyboard does; returns what the field told the keyboard. */
    private EditorInfo keyIn(int input, String text) {
        // onCreateInputConnection fills in this EditorInfo, which lets the caller read the field's
        // input type.
        EditorInfo keyboard = new EditorInfo();
        EditText field = this.<CustomTextInputView>view(input).getEditText();
        // The field is cleared first so the committed text replaces the old value instead of being
        // added to it.
        field.setText("");
        // Committing through the input connection applies the field's input handling as typing
        // would, unlike setText. The 1 places the cursor after the text.
        field.onCreateInputConnection(keyboard).commitText(text, 1);
        return keyboard;
    }

    /** The value is refused with the message under its field, and the editor stays. */
    private void refused(int input, String value, String error) {
        // The target type is inferred from the variable, so the input must be a
        // CustomTextInputView.
        CustomTextInputView field = view(input);
        field.setText(value);
        click(R.id.updateSpecBtn);
        // After a refused save the screen must still be EditSpec, and the message is looked up
        // inside this field, so each field shows its own error.
        run(500);
        assertTrue(screen() instanceof EditSpecScreen);
        TextView message = field.findViewById(R.id.errorLabel);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(error, message.getText().toString());
    }

    private Map<String, Vehicle> vehicles() {
        // The map is keyed by VIN and belongs to the current user, so it reflects additions and
        // removals.
        return BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles();
    }

    /** From the dashboard, where the add button needs no "nearby" answer; ends on the dashboard. */

    private Object stored(String vinOrPath, String child) {
        // A plain VIN is expanded to a vehicle path: stored(FORD, "owner") reads "vehicles/" +
        // FORD + "/owner". An argument containing "/" is used as is, so "users/<uid>" with
        // "vehicles/" + FORD reads "users/<uid>/vehicles/" + FORD.
        return stored((vinOrPath.contains("/") ? vinOrPath : "vehicles/" + vinOrPath) + "/" + child);
    }
}
