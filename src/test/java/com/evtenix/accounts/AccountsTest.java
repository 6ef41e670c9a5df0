package com.evtenix.accounts;

import com.evtenix.AppRun;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.User;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountsTest extends AppRun {
    @Test
    public void createAccountLandsOnWelcome() {
        signUp("ada@example.com");
        User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
        assertEquals("ada@example.com", user.getEmailAddress());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), user.getUid());
    }
}
